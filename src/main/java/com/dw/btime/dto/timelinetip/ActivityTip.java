/*
 * Describes a timeline activity tip: a begin and an end time, a description, a button title, a
 * thumbnail and a target url, plus log tracking info and a list of AdTrackApi entries. All values
 * are read through getters only, and nothing here checks that beginTime comes before endTime.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.ad.AdTrackApi;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class ActivityTip implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date beginTime;

    public Date getBeginTime() {
        return beginTime;
    }

    private Date endTime;

    public Date getEndTime() {
        return endTime;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String btnTitle;

    public String getBtnTitle() {
        return btnTitle;
    }

    private String thumb;

    public String getThumb() {
        return thumb;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }
}
