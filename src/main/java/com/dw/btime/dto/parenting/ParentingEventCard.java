/*
 * Extends ParentingBaseCard with display titles, texts, a picture, an avatars list, a post count,
 * a start and end Date, a button title, a superscript, a tracking list, pid and planType. No field
 * has a setter, so instances reflect exactly what was deserialized.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.ad.AdTrackApi;
import java.util.Date;
import java.util.List;

public class ParentingEventCard extends ParentingBaseCard {

    private static final long serialVersionUID = 1L;

    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private Long aid;

    public Long getAid() {
        return aid;
    }

    private String displayTitle;

    public String getDisplayTitle() {
        return displayTitle;
    }

    private String desUrl;

    public String getDesUrl() {
        return desUrl;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    private List<String> avatars;

    public List<String> getAvatars() {
        return avatars;
    }

    /**
     * postNum is boxed, so null means no count was supplied, which is not the same as zero.
     */
    private Integer postNum;

    public Integer getPostNum() {
        return postNum;
    }

    /**
     * getStartTime and getEndTime return the stored Date objects themselves. Date is mutable, so
     * calling setTime on a returned value changes this card.
     */
    private Date startTime;

    public Date getStartTime() {
        return startTime;
    }

    private Date endTime;

    public Date getEndTime() {
        return endTime;
    }

    private String btnTitle;

    public String getBtnTitle() {
        return btnTitle;
    }

    private String superscript;

    public String getSuperscript() {
        return superscript;
    }

    private Long pid;

    public Long getPid() {
        return pid;
    }

    private Integer planType;

    public Integer getPlanType() {
        return planType;
    }
}
