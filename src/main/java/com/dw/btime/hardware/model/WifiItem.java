/*
 * Describes a network by name, level, state and capabilities, all kept as strings, and orders
 * items by their level read as an integer.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class WifiItem extends BaseItem implements Comparable<WifiItem> {
    private String wifiName;
    private String level;
    private String state;
    private String capabilities;//加密算法 [WPA2-PSK-CCMP][ESS]为加密wifi

    public WifiItem(int type) {
        super(type);
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public int compareTo(WifiItem o) {
        // Sorts by numeric level in ascending order: "-70" against "-40" gives -30, so "-70" sorts
        // first. A null or non-numeric level throws NumberFormatException.
        return Integer.parseInt(getLevel()) - Integer.parseInt(o.getLevel());
    }


}
