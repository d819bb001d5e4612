/*
 * Groups the two kinds of timeline tip, a BBStoryTip and an ActivityTip; either may be null, and
 * only getters are offered.
 */
package com.dw.btime.dto.timelinetip;

import java.io.Serializable;

public class TimeLineTipInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private BBStoryTip bbStoryTip;

    public BBStoryTip getBbStoryTip() {
        return bbStoryTip;
    }

    private ActivityTip activityTip;

    public ActivityTip getActivityTip() {
        return activityTip;
    }
}
