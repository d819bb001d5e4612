package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingEvaluationCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long puId;

    public Long getPuId() {
        return puId;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    private Integer completed;

    public Integer getCompleted() {
        return completed;
    }

    public void setCompleted(Integer completed) {
        this.completed = completed;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String content;

    public String getContent() {
        return content;
    }

    private String completedContent;

    public String getCompletedContent() {
        return completedContent;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private Boolean showTimeline;

    public Boolean getShowTimeline() {
        return showTimeline;
    }
}
