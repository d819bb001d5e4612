/*
 * Row for an int value with a selection flag; the one-argument constructor leaves value at 0 and
 * select false, while the other sets both at once.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdVolumeItem extends BaseItem {
    private int value;
    private boolean select;

    public HdVolumeItem(int type) {
        super(type);
    }

    public HdVolumeItem(int type, int value, boolean select) {
        super(type);
        this.value = value;
        this.select = select;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
