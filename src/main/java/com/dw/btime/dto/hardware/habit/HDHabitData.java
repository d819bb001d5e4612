/*
 * Bundles a week number, that week's HDHabit entries and one HDTheme. It has the same
 * week-plus-theme shape as HDDailyListenData, but holds habits instead of audio.
 */
package com.dw.btime.dto.hardware.habit;

import com.dw.btime.dto.hardware.audio.HDTheme;
import java.util.List;
import java.io.Serializable;

public class HDHabitData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer week;

    public Integer getWeek() {
        return week;
    }

    private List<HDHabit> list;

    public List<HDHabit> getList() {
        return list;
    }

    private HDTheme theme;

    public HDTheme getTheme() {
        return theme;
    }
}
