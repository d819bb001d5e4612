/*
 * Extends EventTopic with extra values held alongside it: tag and page-config strings, organizer
 * and location ids, engagement counters and rates, editor content and a top flag. The class adds
 * only getters and setters, so every added field is null until set and nothing links the counters
 * to the rates. The counter and rate fields share names and types with EventDataExportUnit, so
 * moving values between the two means calling each getter and setter pair, since neither class has
 * a conversion method.
 */
package com.bravero.webser.event.opt;

import com.bravero.webser.event.api.EventTopic;

public class EventTopicData extends EventTopic {

    /**
     * Kept as a plain string; nothing here parses it, so malformed content is stored and returned
     * unchanged.
     */
    private String tagsJson;

    private String pgConfigInternalJson;

    private Long organizerId;

    private Long locationId;

    private Integer likeNum;

    private Integer sharePV;

    private Integer viewPV;

    private Integer clickPV;

    private Integer participateNum;

    private Double participateRate;

    private Double clickRate;

    private String editorValue;

    /**
     * Boxed Boolean, so it has three states: true, false and null when never set; unboxing null
     * into boolean would throw NullPointerException.
     */
    private Boolean topStatus;

    public String getTagsJson() {
        return tagsJson;
    }

    public void setTagsJson(String tagsJson) {
        this.tagsJson = tagsJson;
    }

    public Long getOrganizerId() {
        return organizerId;
    }

    public void setOrganizerId(Long organizerId) {
        this.organizerId = organizerId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Integer getSharePV() {
        return sharePV;
    }

    public void setSharePV(Integer sharePV) {
        this.sharePV = sharePV;
    }

    public Integer getViewPV() {
        return viewPV;
    }

    public void setViewPV(Integer viewPV) {
        this.viewPV = viewPV;
    }

    public Integer getClickPV() {
        return clickPV;
    }

    public void setClickPV(Integer clickPV) {
        this.clickPV = clickPV;
    }

    public Integer getParticipateNum() {
        return participateNum;
    }

    public void setParticipateNum(Integer participateNum) {
        this.participateNum = participateNum;
    }

    public Double getParticipateRate() {
        return participateRate;
    }

    public void setParticipateRate(Double participateRate) {
        this.participateRate = participateRate;
    }

    public Double getClickRate() {
        return clickRate;
    }

    public void setClickRate(Double clickRate) {
        this.clickRate = clickRate;
    }

    public String getEditorValue() {
        return editorValue;
    }

    public void setEditorValue(String editorValue) {
        this.editorValue = editorValue;
    }

    public Boolean getTopStatus() {
        return topStatus;
    }

    public void setTopStatus(Boolean topStatus) {
        this.topStatus = topStatus;
    }

    public String getPgConfigInternalJson() {
        return pgConfigInternalJson;
    }

    public void setPgConfigInternalJson(String pgConfigInternalJson) {
        this.pgConfigInternalJson = pgConfigInternalJson;
    }
}
