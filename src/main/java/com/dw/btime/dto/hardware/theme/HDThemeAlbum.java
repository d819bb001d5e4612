/*
 * Serializable album summary made of five strings: title, desc, cover, url and logTrackInfo. No
 * setters are declared, so the values are read only through getters, and each getter returns null
 * when its field is unset.
 */
package com.dw.btime.dto.hardware.theme;

import java.io.Serializable;

public class HDThemeAlbum implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    private String cover;

    public String getCover() {
        return cover;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
