/*
 * One tool's Integer tid, title, url, icon and logTrackInfo, plus a list of AdTrackApi entries;
 * each has a getter only and is null until deserialized.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.ad.AdTrackApi;
import java.util.List;
import java.io.Serializable;

public class ParentingTool implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer tid;

    public Integer getTid() {
        return tid;
    }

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

    private String icon;

    public String getIcon() {
        return icon;
    }

    /**
     * The getter returns the stored list itself, so adding to or clearing it changes this object.
     */
    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }
}
