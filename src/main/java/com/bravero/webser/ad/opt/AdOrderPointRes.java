/*
 * Carries a single AdOrderPoint on top of the members inherited from CommonRes, through a plain
 * getter and setter.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AdOrderPointRes extends CommonRes {
    private static final long serialVersionUID = 1L;

    private AdOrderPoint adOrderPoint;

    public AdOrderPoint getAdOrderPoint() {
        return adOrderPoint;
    }

    public void setAdOrderPoint(AdOrderPoint adOrderPoint) {
        this.adOrderPoint = adOrderPoint;
    }

}
