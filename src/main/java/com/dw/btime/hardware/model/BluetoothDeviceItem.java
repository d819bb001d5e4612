/*
 * List item for a Bluetooth device, holding its name, address and RSSI signal strength plus a
 * top-divider display flag.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class BluetoothDeviceItem extends BaseItem {
    private String name;
    private String address;
    /**
     * Signal strength is stored as passed in, with no range check.
     */
    private int rssi;
    private boolean topDivider;

    public BluetoothDeviceItem(int type, String name, String address,
                               int rssi) {
        super(type);
        update(name, address, rssi);
    }

    /**
     * The constructor goes through this as well, so a device seen again can be refreshed in place.
     * The top-divider flag is left untouched.
     */
    public void update(String name, String address, int rssi) {
        this.rssi = rssi;
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isTopDivider() {
        return topDivider;
    }

    public void setTopDivider(boolean topDivider) {
        this.topDivider = topDivider;
    }
}
