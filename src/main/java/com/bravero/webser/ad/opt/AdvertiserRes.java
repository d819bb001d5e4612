/*
 * Carries one Advertiser on top of the members inherited from CommonRes, through a plain getter
 * and setter.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AdvertiserRes extends CommonRes {

    private Advertiser advertiser;

    public Advertiser getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(Advertiser advertiser) {
        this.advertiser = advertiser;
    }
}
