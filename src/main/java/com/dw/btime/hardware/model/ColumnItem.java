/*
 * List item carrying only a row type for the adapter and a title string to display.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class ColumnItem extends BaseItem {
    String title;

    public ColumnItem(int itemType, String title) {
        super(itemType);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
