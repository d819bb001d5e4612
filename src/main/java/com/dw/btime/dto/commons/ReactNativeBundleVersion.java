/*
 * Read-only description of one React Native bundle: an rid value and an rnVersion number, the page
 * name, a download url with an md5 string, an h5url, an os value and an update time.
 */
package com.dw.btime.dto.commons;

import java.util.Date;
import java.io.Serializable;

public class ReactNativeBundleVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer rid;

    public Integer getRid() {
        return rid;
    }

    private Integer rnVersion;

    public Integer getRnVersion() {
        return rnVersion;
    }

    /**
     * Holds a mutable Date whose reference the getter hands out directly, so a caller changing
     * that Date changes this object.
     */
    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    private String pageName;

    public String getPageName() {
        return pageName;
    }

    private String md5;

    public String getMd5() {
        return md5;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String h5url;

    public String getH5url() {
        return h5url;
    }

    private Integer os;

    public Integer getOs() {
        return os;
    }
}
