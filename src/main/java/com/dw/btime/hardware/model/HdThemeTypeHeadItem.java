/*
 * Header row holding a title and a subhead in public fields, both set by the constructor.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdThemeTypeHeadItem extends BaseItem {
    public String title;
    public String subhead;

    public HdThemeTypeHeadItem(int type, String title, String subhead) {
        super(type);
        this.title = title;
        this.subhead = subhead;
    }


}
