package com.dw.btime.module.uiframe;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in creation order; LifeProcessorActivity adds and removes them.
 */
public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();

    static synchronized void push(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity created last that is still alive, or null when none is.
     */
    public static synchronized Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }
}
