/*
 * One tool entry on a home card, made of five read-only strings: icon, logTrackInfo, title, desc
 * and url. HDTools holds the same data but names the description des.
 */
package com.dw.btime.dto.hardware.home;

import java.io.Serializable;

public class HDHomeToolsItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String icon;

    public String getIcon() {
        return icon;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
