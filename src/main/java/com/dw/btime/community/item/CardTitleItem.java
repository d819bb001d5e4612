/*
 * List item for a card title, holding the title text and a bottom padding value given at
 * construction.
 */
package com.dw.btime.community.item;

import com.dw.btime.view.BaseItem;

public class CardTitleItem extends BaseItem {

    private int paddingBottom;
    private String title;

    /**
     * This constructor leaves the title null and the padding at 0; setTitle can fill in the title
     * later, but the padding has no setter.
     */
    public CardTitleItem(int type) {
        super(type);
    }

    public CardTitleItem(int type, String title, int paddingBottom) {
        super(type);
        this.title = title;
        this.paddingBottom = paddingBottom;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
