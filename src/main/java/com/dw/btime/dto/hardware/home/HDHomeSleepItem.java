/*
 * One sleep entry holding a logTrackInfo, a url, a title, a buttonTitle, two description texts, a
 * type code and a background, all read-only.
 */
package com.dw.btime.dto.hardware.home;

import java.io.Serializable;

public class HDHomeSleepItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String buttonTitle;

    public String getButtonTitle() {
        return buttonTitle;
    }

    /**
     * turnOffDesc and turnOnDesc are two separate description strings; nothing here chooses
     * between them.
     */
    private String turnOffDesc;

    public String getTurnOffDesc() {
        return turnOffDesc;
    }

    private String turnOnDesc;

    public String getTurnOnDesc() {
        return turnOnDesc;
    }

    /**
     * type is a nullable Integer, so unboxing it when it was never set throws
     * NullPointerException.
     */
    private Integer type;

    public Integer getType() {
        return type;
    }

    private String background;

    public String getBackground() {
        return background;
    }
}
