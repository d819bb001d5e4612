/*
 * Extends CommonRes with one read-only list of Activity results. Its getter is named getActivitys,
 * so the bean property name is activitys.
 */
package com.dw.btime.dto.litclass;

import com.bravero.webser.litclass.api.Activity;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ActivitySearchRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Activity> activitys;

    public List<Activity> getActivitys() {
        return activitys;
    }
}
