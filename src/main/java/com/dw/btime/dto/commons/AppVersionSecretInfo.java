/*
 * Read-only record of an app version: appid, numeric version code, version string with its
 * description, and a checkResult string; every field is a reference type that may be null.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class AppVersionSecretInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer appid;

    public Integer getAppid() {
        return appid;
    }

    private Integer versionCode;

    public Integer getVersionCode() {
        return versionCode;
    }

    private String version;

    public String getVersion() {
        return version;
    }

    private String versionDesc;

    public String getVersionDesc() {
        return versionDesc;
    }

    private String checkResult;

    public String getCheckResult() {
        return checkResult;
    }
}
