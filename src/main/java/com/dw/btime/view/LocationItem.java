/*
 * Holds one location list row: locType decides click handling, while the constructor's type
 * becomes the row's view type.
 */
package com.dw.btime.view;

import com.amap.api.services.core.LatLonPoint;

public class LocationItem extends BaseItem {
    public int locType;
    public String title;
    public int start = -1;
    public int end = -1;
    public boolean selected;
    public String address;
    public String distance;
    public String poiId;
    public LatLonPoint lp;

    public LocationItem(int type) {
        super(type);
    }
}
