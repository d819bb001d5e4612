/*
 * Describes one entry with ids, a title, url, style, photo list, tracking list, recoString,
 * planType and other text fields. read is the only field with a setter, so it is the one value
 * callers can change after loading; every other field stays as deserialized.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.ad.AdTrackApi;
import java.util.List;
import java.io.Serializable;

public class ParentingDailyNewsItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long dnId;

    public Long getDnId() {
        return dnId;
    }

    /**
     * read is an Integer rather than a Boolean, so callers compare it against a numeric value and
     * must handle null before unboxing.
     */
    private Integer read;

    public Integer getRead() {
        return read;
    }

    public void setRead(Integer read) {
        this.read = read;
    }

    private Long aid;

    public Long getAid() {
        return aid;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private String recoString;

    public String getRecoString() {
        return recoString;
    }

    private Integer planType;

    public Integer getPlanType() {
        return planType;
    }

    private Long pid;

    public Long getPid() {
        return pid;
    }

    private Long dubboId;

    public Long getDubboId() {
        return dubboId;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Integer style;

    public Integer getStyle() {
        return style;
    }

    private String attendCountStr;

    public String getAttendCountStr() {
        return attendCountStr;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String suffix;

    public String getSuffix() {
        return suffix;
    }

    /**
     * photoList and trackApiList are returned as the stored references, and either may be null.
     */
    private List<String> photoList;

    public List<String> getPhotoList() {
        return photoList;
    }
}
