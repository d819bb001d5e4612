/*
 * Serializable record of one milestone status option: the axis and milestone it belongs to with
 * the milestone title, the option's id and title, integer type and special values, and three day
 * counts. All fields are Integer or String wrappers with plain getters and setters, so any of them
 * may be null and none is checked or derived.
 */
package com.bravero.webser.parentassist.opt;

import java.io.Serializable;

public class AssistantMilestoneStatusOptionDetail implements Serializable{

    /**
     * Explicit serialization version; altering it stops older serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = -7936714173407209822L;


    private Integer axisId;

    private String msTitle;

    private Integer msId;

    private String optionTitle;

    private Integer optionId;

    private Integer type;

    private Integer special;

    /**
     * statisDay is a separate value, not computed from the start and end days.
     */
    private Integer statisDay;

    /**
     * No check ties startTotalDay to endTotalDay, so a start after the end is stored as given.
     */
    private Integer startTotalDay;

    private Integer endTotalDay;

    public Integer getAxisId() {
        return axisId;
    }

    public void setAxisId(Integer axisId) {
        this.axisId = axisId;
    }

    public String getMsTitle() {
        return msTitle;
    }

    public void setMsTitle(String msTitle) {
        this.msTitle = msTitle;
    }

    public Integer getMsId() {
        return msId;
    }

    public void setMsId(Integer msId) {
        this.msId = msId;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSpecial() {
        return special;
    }

    public void setSpecial(Integer special) {
        this.special = special;
    }

    public Integer getStatisDay() {
        return statisDay;
    }

    public void setStatisDay(Integer statisDay) {
        this.statisDay = statisDay;
    }

    public Integer getStartTotalDay() {
        return startTotalDay;
    }

    public void setStartTotalDay(Integer startTotalDay) {
        this.startTotalDay = startTotalDay;
    }

    public Integer getEndTotalDay() {
        return endTotalDay;
    }

    public void setEndTotalDay(Integer endTotalDay) {
        this.endTotalDay = endTotalDay;
    }
}
