/*
 * Holds the message text and drawable resource id shown by an empty-state row. Both start unset,
 * as null and 0.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdEmptyItem extends BaseItem {
    /**
     * These are two named kinds of empty state, and nothing in this class reads them.
     */
    public static final int S_TYPE_NO_DATA=0;
    public static final int S_TYPE_NO_BABY=1;
    private String content;
    private int drawResId;

    public HdEmptyItem(int type) {
        super(type);
    }


    public void updateContent(String content) {
        this.content = content;
    }


    public String getContent() {
        return content;
    }

    public int getDrawResId() {
        return drawResId;
    }

    public void setDrawResId(int drawResId) {
        this.drawResId = drawResId;
    }
}
