/*
 * Holds a device's identity and platform details: machine code, MAC address, version strings, and
 * memory and storage values. Each field has one getter and one setter that store and return the
 * value as is, with no parsing or validation.
 */
package com.bravero.webser.litclass.api.zhaMachine;

/**
 * 设备的基本信息
 */
public class DeviceBasicInfo {
    //设备的机器码
    private Long deviceID;
    //设备的Mac地址
    private String macAddr;
    //api版本
    private String apiVersion;
    //android版本
    private String androidVersion;
    //运行内存
    private String runningMemory;
    //内部存储
    private String internalStorageMemory;
    //固件版本
    private String firmwareVerison;
    //格式化的内核版本
    private String formattedKernelVersion;
    //android显示版本
    private String androidDisplay;

    //设备的机器码
    public Long getDeviceID() {
        return deviceID;
    }

    //设备机器码
    public void setDeviceID(Long deviceID) {
        // deviceID is the only numeric field; every other detail here is a String.
        this.deviceID = deviceID;
    }

    //获取设备的macaddress
    public String getMacAddr() {
        return macAddr;
    }

    //设置设备的macaddress
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    //api版本
    public String getApiVersion() {
        return apiVersion;
    }

    //api版本
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    //android的版本
    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getRunningMemory() {
        // Memory and storage sizes are text, so any unit or format is whatever was set, and
        // comparing them needs parsing first.
        return runningMemory;
    }

    public void setRunningMemory(String runningMemory) {
        this.runningMemory = runningMemory;
    }

    public String getInternalStorageMemory() {
        return internalStorageMemory;
    }

    public void setInternalStorageMemory(String internalStorageMemory) {
        this.internalStorageMemory = internalStorageMemory;
    }

    public String getFirmwareVerison() {
        return firmwareVerison;
    }

    public void setFirmwareVerison(String firmwareVerison) {
        // Under JavaBeans naming the property is firmwareVerison, spelled as in the accessors, so
        // renaming them changes the property name that bean-based mapping sees.
        this.firmwareVerison = firmwareVerison;
    }

    public String getFormattedKernelVersion() {
        return formattedKernelVersion;
    }

    public void setFormattedKernelVersion(String formattedKernelVersion) {
        this.formattedKernelVersion = formattedKernelVersion;
    }

    public String getAndroidDisplay() {
        return androidDisplay;
    }

    public void setAndroidDisplay(String androidDisplay) {
        this.androidDisplay = androidDisplay;
    }
}
