/*
 * Response that adds an Activity and a PregnantWeight to the fields inherited from CommonRes; both
 * are read through getters only and may be null.
 */
package com.dw.btime.dto.pregnant;

import com.bravero.webser.litclass.api.Activity;
import com.bravero.webser.commons.api.CommonRes;

public class PregnantWeightRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    private PregnantWeight weight;

    public PregnantWeight getWeight() {
        return weight;
    }
}
