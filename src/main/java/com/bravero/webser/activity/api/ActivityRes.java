/*
 * Response that adds one Activity to the shared CommonRes status fields. The Activity has a getter
 * but no setter here.
 */
package com.bravero.webser.activity.api;

import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.commons.api.CommonRes;

public class ActivityRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }
}
