/*
 * Serializable attachment for a message, with a title, url, picture and tracking string. MsgData
 * holds a list of these.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;

public class MsgAttach implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read-only and nullable; this class assigns no default value.
     */
    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }
}
