/*
 * Serializable timeline point given as separate year, month and day Integers plus a tid. Nothing
 * here validates them, so month and day ranges are not checked.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantTimeline implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer year;

    public Integer getYear() {
        return year;
    }

    private Integer month;

    public Integer getMonth() {
        return month;
    }

    private Integer day;

    public Integer getDay() {
        return day;
    }

    private Integer tid;

    public Integer getTid() {
        return tid;
    }
}
