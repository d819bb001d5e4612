/*
 * Recycler list item that carries the list row type for BaseItem and a title string that can be
 * replaced through update.
 */
package com.dw.btime.goodidea.answer;

import com.dw.btime.view.BaseItem;

public class CommentTitleItem extends BaseItem {

    public String title;

    public CommentTitleItem(int type, String title) {
        super(type);
        this.title = title;
    }

    public void update(String title) {
        this.title = title;
    }
}
