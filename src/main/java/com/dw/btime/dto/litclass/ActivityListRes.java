/*
 * Extends CommonRes with a list of Activity objects alongside a LitClass and an ActivityTip. Only
 * the activity list can be replaced through a setter.
 */
package com.dw.btime.dto.litclass;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.timelinetip.ActivityTip;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ActivityListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Activity> activities;

    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through this
     * response.
     */
    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    private LitClass litClass;

    public LitClass getLitClass() {
        return litClass;
    }

    private ActivityTip tip;

    public ActivityTip getTip() {
        return tip;
    }
}
