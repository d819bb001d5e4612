/*
 * Pairs the members inherited from CommonRes with a single AdMultitypeHotKeyOpt, exposed by a
 * plain getter and setter.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AdMultitypeHotKeyOptRes extends CommonRes {
    private AdMultitypeHotKeyOpt adMultitypeHotKeyOpt;

    public AdMultitypeHotKeyOpt getAdMultitypeHotKeyOpt() { return adMultitypeHotKeyOpt; }

    public void setAdMultitypeHotKeyOpt(AdMultitypeHotKeyOpt adMultitypeHotKeyOpt) { this.adMultitypeHotKeyOpt = adMultitypeHotKeyOpt; }
}
