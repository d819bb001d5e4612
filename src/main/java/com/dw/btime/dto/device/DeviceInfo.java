/*
 * Serializable snapshot of device data: screen sizes, model, version, OS, channel, identifiers,
 * brand, type, user agent, orientation, network and address strings. Only model and userAgent have
 * getters; every other field has just a setter, so code outside this class can fill them but
 * cannot read them back through it.
 */
package com.dw.btime.dto.device;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * When serialized by field name, as Gson does by default, these keys appear as DW, DH and OS
     * exactly, so renaming a field changes its key.
     */
    private Integer DW;

    public void setDW(Integer DW) {
        this.DW = DW;
    }

    private Integer DH;

    public void setDH(Integer DH) {
        this.DH = DH;
    }

    private String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    private String version;

    public void setVersion(String version) {
        this.version = version;
    }

    private String OS;

    public void setOS(String OS) {
        this.OS = OS;
    }

    private Integer channel;

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    /**
     * androidId, imeiCode and macAddress are stored as plain strings with no check on format or
     * emptiness.
     */
    private String androidId;

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    private String imeiCode;

    public void setImeiCode(String imeiCode) {
        this.imeiCode = imeiCode;
    }

    private String brand;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * screenWidth and screenHeight are set independently of DW and DH; no method here copies one
     * pair into the other.
     */
    private Integer screenWidth;

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    private Integer screenHeight;

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * pixelRatio is an Integer, so a fractional ratio cannot be stored; the caller has to round
     * before setting it.
     */
    private Integer pixelRatio;

    public void setPixelRatio(Integer pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    private Integer deviceType;

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    private String userAgent;

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    private Integer orientation;

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    private Integer network;

    public void setNetwork(Integer network) {
        this.network = network;
    }

    private String macAddress;

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    private String ipHost;

    public void setIpHost(String ipHost) {
        this.ipHost = ipHost;
    }

    private String netOperator;

    public void setNetOperator(String netOperator) {
        this.netOperator = netOperator;
    }
}
