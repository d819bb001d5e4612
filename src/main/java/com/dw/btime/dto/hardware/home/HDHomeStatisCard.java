/*
 * Holds a logTrackInfo and two play durations as nullable Longs, one for last week and one named
 * yestoday. The unit is not fixed by this class.
 */
package com.dw.btime.dto.hardware.home;

import java.io.Serializable;

public class HDHomeStatisCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long lastWeekPlayDuration;

    public Long getLastWeekPlayDuration() {
        return lastWeekPlayDuration;
    }

    private Long yestodayPlayDuration;

    public Long getYestodayPlayDuration() {
        return yestodayPlayDuration;
    }
}
