/*
 * Groups warning entries: a WarningItemInfo list under activityInfos plus one separate
 * WarningItemInfo under babyRelativeInfo; either may be null.
 */
package com.dw.btime.dto.cancellation;

import java.util.List;
import java.io.Serializable;

public class WarningInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WarningItemInfo> activityInfos;

    public List<WarningItemInfo> getActivityInfos() {
        return activityInfos;
    }

    private WarningItemInfo babyRelativeInfo;

    public WarningItemInfo getBabyRelativeInfo() {
        return babyRelativeInfo;
    }
}
