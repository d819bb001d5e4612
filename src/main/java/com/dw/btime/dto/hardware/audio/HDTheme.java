/*
 * Read-only description of a theme: an id, a title, a suggestion, a picture, status and type
 * codes, a field string, start and end month and day bounds, a description, a label and a
 * logTrackInfo. HDDailyListenData and HDHabitData each hold one theme next to their week number.
 * All values are boxed and may be null.
 */
package com.dw.btime.dto.hardware.audio;

import java.io.Serializable;

public class HDTheme implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String suggestion;

    public String getSuggestion() {
        return suggestion;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String field;

    public String getField() {
        return field;
    }

    /**
     * startMonth, endMonth, startDay and endDay are separate nullable Integers; nothing here
     * checks that a start comes before its end.
     */
    private Integer startMonth;

    public Integer getStartMonth() {
        return startMonth;
    }

    private Integer endMonth;

    public Integer getEndMonth() {
        return endMonth;
    }

    private Integer startDay;

    public Integer getStartDay() {
        return startDay;
    }

    private Integer endDay;

    public Integer getEndDay() {
        return endDay;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String label;

    public String getLabel() {
        return label;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
