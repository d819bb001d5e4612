/*
 * Carries one AdTrackApi on top of the members inherited from CommonRes, through a plain getter
 * and setter.
 */
package com.bravero.webser.ad.opt;

import com.dw.btime.dto.ad.AdTrackApi;
import com.bravero.webser.commons.api.CommonRes;

public class AdTrackApiRes extends CommonRes {

    private AdTrackApi adTrackApi;

    public AdTrackApi getAdTrackApi() {
        return adTrackApi;
    }

    public void setAdTrackApi(AdTrackApi adTrackApi) {
        this.adTrackApi = adTrackApi;
    }
}
