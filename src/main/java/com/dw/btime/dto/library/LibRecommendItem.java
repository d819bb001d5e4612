/*
 * Carries one recommended library entry as four strings: url, icon, title and logTrackInfo. Each
 * has only a getter, so other Java code can read these values but cannot assign them.
 */
package com.dw.btime.dto.library;

import java.io.Serializable;

public class LibRecommendItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    private String title;

    public String getTitle() {
        return title;
    }
}
