/*
 * Serializable pair of an AdOrder and its AdOrderTargetInfo, so both travel together; serializing
 * it succeeds only if both referenced objects are serializable too.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;

public class AdOrderOpt implements Serializable {
    private static final long serialVersionUID = 1L;

    private AdOrder adOrder;

    private AdOrderTargetInfo adOrderTargetInfo;

    public AdOrder getAdOrder() { return adOrder; }

    public void setAdOrder(AdOrder adOrder) { this.adOrder = adOrder; }

    public AdOrderTargetInfo getAdOrderTargetInfo() { return adOrderTargetInfo; }

    public void setAdOrderTargetInfo(AdOrderTargetInfo adOrderTargetInfo) { this.adOrderTargetInfo = adOrderTargetInfo; }

}
