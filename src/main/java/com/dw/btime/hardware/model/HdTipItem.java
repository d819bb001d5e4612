/*
 * Row item carrying one tip string, set by the constructor and replaceable through setTip.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdTipItem extends BaseItem {
    private String tip;

    public HdTipItem(int type, String tip) {
        super(type);
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
