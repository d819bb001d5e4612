/*
 * Response extending CommonRes that describes an app version check: whether a newer version
 * exists, its numeric code and name, a download url with a signature string, an encryptionCode,
 * and the des text, title and button text for an update prompt, plus forceShowDialog and canCancel
 * values.
 */
package com.dw.btime.dto.commons;

import com.bravero.webser.commons.api.CommonRes;

public class AppVersionRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integer, so callers must handle null before comparing it.
     */
    private Integer forceShowDialog;

    public Integer getForceShowDialog() {
        return forceShowDialog;
    }

    private Integer canCancel;

    public Integer getCanCancel() {
        return canCancel;
    }

    /**
     * The getter uses the is prefix but returns a wrapper Boolean that can be null, so a plain if
     * on its result can throw.
     */
    private Boolean newVersion;

    public Boolean isNewVersion() {
        return newVersion;
    }

    private Integer versionCode;

    public Integer getVersionCode() {
        return versionCode;
    }

    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    private String downloadUrlSign;

    public String getDownloadUrlSign() {
        return downloadUrlSign;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String version;

    public String getVersion() {
        return version;
    }

    private String encryptionCode;

    public String getEncryptionCode() {
        return encryptionCode;
    }

    private String updateTitle;

    public String getUpdateTitle() {
        return updateTitle;
    }

    private String updateButtonText;

    public String getUpdateButtonText() {
        return updateButtonText;
    }

}
