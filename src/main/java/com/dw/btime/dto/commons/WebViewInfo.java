/*
 * Read-only pair of a url and a logTrackInfo string for one web view entry.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class WebViewInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
