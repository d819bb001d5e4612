/*
 * Response object that adds a single BuyerItemTrail to the fields inherited from CommonRes. The
 * trail stays null until a setter fills it.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

public class BuyerItemTrailRes extends CommonRes{
    private BuyerItemTrail buyerItemTrail;

    public BuyerItemTrail getBuyerItemTrail() {
        return buyerItemTrail;
    }

    public void setBuyerItemTrail(BuyerItemTrail buyerItemTrail) {
        this.buyerItemTrail = buyerItemTrail;
    }
}
