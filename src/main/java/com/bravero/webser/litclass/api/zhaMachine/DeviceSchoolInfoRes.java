/*
 * Response that extends CommonRes with a single DeviceSchoolInfo, set and read through one setter
 * and getter pair, and null until set.
 */
package com.bravero.webser.litclass.api.zhaMachine;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 应答：设备获取所在的学校信息
 */
public class DeviceSchoolInfoRes extends CommonRes {
    //设备所在的学校信息
    private DeviceSchoolInfo deviceInfo;

    public DeviceSchoolInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceSchoolInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
