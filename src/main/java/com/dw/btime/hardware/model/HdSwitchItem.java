/*
 * Row item carrying one on/off flag, set at construction and changed through setOn.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdSwitchItem extends BaseItem {
    private boolean on;

    public HdSwitchItem(int type, boolean on) {
        super(type);
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
