/*
 * Read-only tool entry made of five strings: logTrackInfo, title, icon, url and des. It has the
 * same shape as HDHomeToolsItem, except that the description is named des rather than desc.
 */
package com.dw.btime.dto.hardware.audio;

import java.io.Serializable;

public class HDTools implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String des;

    public String getDes() {
        return des;
    }
}
