/*
 * Carries one AdPlan on top of the members inherited from CommonRes.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AdPlanRes extends CommonRes {
    private AdPlan adPlan;

    public AdPlan getAdPlan() {
        return adPlan;
    }

    public void setAdPlan(AdPlan adPlan) {
        this.adPlan = adPlan;
    }
}
