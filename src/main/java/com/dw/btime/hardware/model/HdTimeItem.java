/*
 * Row for a minute count with select and divider flags; the constructor stores the time through
 * update, which does the same as setTime.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdTimeItem extends BaseItem {
    public static final int S_ALEAY_PLAY_TIME = 10000;
    private int time; //单位 分钟
    private boolean select;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean divider;

    public HdTimeItem(int type, int time) {
        super(type);
        update(time);
    }

    public void update(int time){
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }
}
