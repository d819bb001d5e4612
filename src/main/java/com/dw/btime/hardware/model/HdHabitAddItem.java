/*
 * Row item that holds a single custom count. The constructor sets it through update, and update
 * and setCustomCount both overwrite it the same way.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdHabitAddItem extends BaseItem {
    private int customCount;
    public HdHabitAddItem(int type, int customCount) {
        super(type);
        update(customCount);
    }

    public void update(int customCount){
        this.customCount = customCount;
    }

    public int getCustomCount() {
        return customCount;
    }

    public void setCustomCount(int customCount) {
        this.customCount = customCount;
    }
}
