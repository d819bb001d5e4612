/*
 * Response object that adds one MallCouponBack, under the name fullBack, to CommonRes.
 * Serializable is also declared directly on this class.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.io.Serializable;

public class MallCouponBackRes extends CommonRes implements Serializable{
    private static final long serialVersionUID = 7304620315012347274L;
	private MallCouponBack fullBack;

    public MallCouponBack getFullBack() {
        return fullBack;
    }

    public void setFullBack(MallCouponBack fullBack) {
        this.fullBack = fullBack;
    }
}
