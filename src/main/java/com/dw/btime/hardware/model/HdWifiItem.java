/*
 * Row holding a Wi-Fi SSID and a selection flag; both start unset and are filled only through
 * setters.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdWifiItem extends BaseItem {
    private String ssid;
    private boolean select;

    public HdWifiItem(int type) {
        super(type);
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
