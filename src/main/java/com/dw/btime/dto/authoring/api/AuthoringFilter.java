/*
 * Serializable filter description with an ftId, a property file string, a default intensity, a
 * filterAlgId, a title, a thumbnail and log track info. Only defaultIntensity has a setter, so it
 * is the one value callers can override through this class.
 */
package com.dw.btime.dto.authoring.api;

import java.io.Serializable;

public class AuthoringFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ftId;

    public Long getFtId() {
        return ftId;
    }

    private String propertyFile;

    public String getPropertyFile() {
        return propertyFile;
    }

    private Integer defaultIntensity;

    public Integer getDefaultIntensity() {
        return defaultIntensity;
    }

    public void setDefaultIntensity(Integer defaultIntensity) {
        this.defaultIntensity = defaultIntensity;
    }

    private Long filterAlgId;

    public Long getFilterAlgId() {
        return filterAlgId;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
