/*
 * Response type that carries one AdMeadStatus alongside the members inherited from CommonRes,
 * through a plain getter and setter.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AdMeadStatusRes extends CommonRes {

    private AdMeadStatus adMeadStatus;

    public AdMeadStatus getAdMeadStatus() {
        return adMeadStatus;
    }

    public void setAdMeadStatus(AdMeadStatus adMeadStatus) {
        this.adMeadStatus = adMeadStatus;
    }
}
