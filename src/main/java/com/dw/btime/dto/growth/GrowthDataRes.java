/*
 * Response that adds one Activity, from the litclass API library, to what CommonRes carries; it
 * has a getter only.
 */
package com.dw.btime.dto.growth;

import com.bravero.webser.litclass.api.Activity;
import com.bravero.webser.commons.api.CommonRes;

public class GrowthDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }
}
