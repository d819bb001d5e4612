/*
 * List item that carries only a section header title; update replaces it, null included.
 */
package com.dw.btime.im.view;

import com.dw.btime.view.BaseItem;

public class IMContactTitleItem extends BaseItem {

    public String title;

    public IMContactTitleItem(int itemType, String title) {
        super(itemType);
        this.title = title;
    }

    public void update(String temp) {
        title = temp;
    }
}
