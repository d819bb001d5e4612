/*
 * Carries a task's id, type, details, des, logTrackInfo, gender, beans and a startWeek/endWeek
 * pair as nullable boxed or String values. Status is the only field with a setter, so it is the
 * one value callers can change after the object is filled.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class ParentTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer taskId;

    public Integer getTaskId() {
        return taskId;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    /**
     * Stores status as given with no range check; passing null clears it, and a later unboxing of
     * the null to int throws NullPointerException.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String details;

    public String getDetails() {
        return details;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private Integer startWeek;

    public Integer getStartWeek() {
        return startWeek;
    }

    private Integer endWeek;

    public Integer getEndWeek() {
        return endWeek;
    }

    private String gender;

    public String getGender() {
        return gender;
    }

    private Integer beans;

    public Integer getBeans() {
        return beans;
    }
}
