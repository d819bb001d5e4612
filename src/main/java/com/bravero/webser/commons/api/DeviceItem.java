/*
 * Serializable holder for one device model string; the field stays null until setDeviceModel is
 * called.
 */
package com.bravero.webser.commons.api;

import java.io.Serializable;

public class DeviceItem implements Serializable {
    private String deviceModel;

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
