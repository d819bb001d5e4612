/*
 * Serializable feed entry made of five strings with getters only: url, tracking info, title, a
 * read string and an icon.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostTagFeedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * Stored as a String rather than a number, so no arithmetic can be done on it without parsing
     * first.
     */
    private String readString;

    public String getReadString() {
        return readString;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }
}
