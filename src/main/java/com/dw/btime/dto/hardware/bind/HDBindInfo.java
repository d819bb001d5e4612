/*
 * Read-only record tying a device, named by deviceId, deviceSn and productId, to the ids id, uid,
 * hdUid and bid. It also holds a status code, an update time, a UserData from the user API
 * library, a nameSuffix and a logTrackInfo. HDBindInfoDetailRes returns a list of these.
 */
package com.dw.btime.dto.hardware.bind;

import com.bravero.webser.user.api.UserData;
import java.io.Serializable;

public class HDBindInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    private Long hdUid;

    public Long getHdUid() {
        return hdUid;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    private String productId;

    public String getProductId() {
        return productId;
    }

    private String deviceSn;

    public String getDeviceSn() {
        return deviceSn;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    /**
     * updateTime is held as a Long rather than a Date, unlike the time fields in FileData and
     * GrowthData.
     */
    private Long updateTime;

    public Long getUpdateTime() {
        return updateTime;
    }

    private UserData hdUserData;

    public UserData getHdUserData() {
        return hdUserData;
    }

    private String nameSuffix;

    public String getNameSuffix() {
        return nameSuffix;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
