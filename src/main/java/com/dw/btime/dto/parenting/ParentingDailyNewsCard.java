package com.dw.btime.dto.parenting;

import java.util.List;
import java.io.Serializable;

public class ParentingDailyNewsCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ParentingDailyNewsItem> items;

    public List<ParentingDailyNewsItem> getItems() {
        return items;
    }

    private Boolean showTimeline;

    public Boolean getShowTimeline() {
        return showTimeline;
    }

    private Long puId;

    public Long getPuId() {
        return puId;
    }

    private Long planId;

    public Long getPlanId() {
        return planId;
    }
}
