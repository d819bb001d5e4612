/*
 * Holds whether a divider row shows its top image and its bottom image; Custom20pxDiv.setInfo
 * reads both flags.
 */
package com.dw.btime.view;

public class Custom20PxItem extends BaseItem {
    public boolean top;
    public boolean bottom;

    public Custom20PxItem(int itemType, boolean top, boolean bottom) {
        super(itemType);
        this.top = top;
        this.bottom = bottom;
    }
}
