/*
 * Serializable message pairing a class activity with a quick like. It uses the class module's own
 * Activity and QuickLike types, not the general activity DTOs used by MsgActivityQuickLike.
 */
package com.bravero.webser.msg.api;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.QuickLike;

import java.io.Serializable;

public class MsgLitClassActivityQuickLike implements Serializable {
    /**
     * This Activity comes from the class module's API package. A general activity DTO cannot be
     * assigned to this field.
     */
    private Activity activity;
    private QuickLike quickLike;

    public QuickLike getQuickLike() {
        return quickLike;
    }

    public void setQuickLike(QuickLike quickLike) {
        this.quickLike = quickLike;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
