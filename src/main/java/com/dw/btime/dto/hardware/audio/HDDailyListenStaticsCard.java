/*
 * Card holding two play-duration totals, one for last week and one for yesterday, with no unit
 * fixed here. Both are boxed Long and stay null until set, so unboxing an unset total throws
 * NullPointerException.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.hardware.base.HDBaseObj;

public class HDDailyListenStaticsCard extends HDBaseObj {
    private Long lastWeekPlayDuration;
    private Long yestodayPlayDuration;

    public Long getLastWeekPlayDuration() {
        return lastWeekPlayDuration;
    }

    public void setLastWeekPlayDuration(Long lastWeekPlayDuration) {
        this.lastWeekPlayDuration = lastWeekPlayDuration;
    }

    public Long getYestodayPlayDuration() {
        return yestodayPlayDuration;
    }

    public void setYestodayPlayDuration(Long yestodayPlayDuration) {
        this.yestodayPlayDuration = yestodayPlayDuration;
    }
}
