/*
 * Serializable news attachment with a url, title, picture, tracking string and a list of
 * AdTrackApi entries, each field read-only.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.ad.AdTrackApi;
import java.util.List;
import java.io.Serializable;

public class NewsAttach implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * Null when no entries were provided, so iterate only after a null check. The list is returned
     * without copying.
     */
    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }
}
