/*
 * A BaseItem that also holds a logTrackInfo string.
 */
package com.dw.btime.view;

public class BaseLogItem extends BaseItem {
    public BaseLogItem(int itemType) {
        super(itemType);
    }

    public String logTrackInfo;
}
