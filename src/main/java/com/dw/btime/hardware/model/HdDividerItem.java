/*
 * Describes a divider row with a height and an optional color resource. The height can be one of
 * the S_HEIGHT_ constants or any int, and the color is set through the chainable withColorRes.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdDividerItem extends BaseItem {
    /**
     * Each constant's value equals the number in its name.
     */
    public static final int S_HEIGHT_1 = 1;
    public static final int S_HEIGHT_2 = 2;
    public static final int S_HEIGHT_3 = 3;
    public static final int S_HEIGHT_6 = 6;

    public static final int S_HEIGHT_10 = 10;


    public static final int S_HEIGHT_14 = 14;
    public static final int S_HEIGHT_15 = 15;
    public static final int S_HEIGHT_18 =18;
    public static final int S_HEIGHT_20 = 20;
    public static final int S_HEIGHT_22 = 22;
    public static final int S_HEIGHT_36 = 36;
    public static final int S_HEIGHT_48 = 48;
    public static final int S_HEIGHT_56 = 56;

    /**
     * This stays 0, the default for an unset int field, until withColorRes is called.
     */
    private int colorRes;
    private int height;

    public HdDividerItem(int type,  int height) {
        super(type);
        this.height = height;
    }

    /**
     * Returns this so the call can be chained onto the constructor, e.g. new HdDividerItem(t,
     * S_HEIGHT_10).withColorRes(res).
     */
    public HdDividerItem withColorRes(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
