/*
 * Wraps one AdOrderOpt on top of CommonRes; the fixed serialVersionUID keeps its serialized form
 * stable across recompiles.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AdOrderOptRes extends CommonRes {
    private static final long serialVersionUID = 1L;

    private AdOrderOpt adOrderOpt;

    public AdOrderOpt getAdOrderOpt() { return adOrderOpt; }

    public void setAdOrderOpt(AdOrderOpt adOrderOpt) { this.adOrderOpt = adOrderOpt; }
}
