/*
 * Base data for an ad item, extended by AdFlow: a start and end time, the ids aid and pid, type,
 * status and plan type, a title, a width and height, and a list of AdTrackApi entries. Every field
 * has only a getter, so values cannot be changed through this class.
 */
package com.dw.btime.dto.ad;

import com.bravero.webser.base.BaseObject;
import java.util.Date;
import java.util.List;

public class AdBaseItem extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Both times are Date references and may be null; this class does not check that the start
     * comes before the end.
     */
    private Date startTime;

    public Date getStartTime() {
        return startTime;
    }

    private Date endTime;

    public Date getEndTime() {
        return endTime;
    }

    private Long aid;

    public Long getAid() {
        return aid;
    }

    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Long pid;

    public Long getPid() {
        return pid;
    }

    private Integer width;

    public Integer getWidth() {
        return width;
    }

    private Integer height;

    public Integer getHeight() {
        return height;
    }

    private Integer planType;

    public Integer getPlanType() {
        return planType;
    }
}
