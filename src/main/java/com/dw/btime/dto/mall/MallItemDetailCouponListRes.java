package com.dw.btime.dto.mall;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

/**
 * Response with a title and a list of MallItemDetailCoupon beside CommonRes. Both are read-only
 * here and null when absent.
 */
public class MallItemDetailCouponListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private List<MallItemDetailCoupon> coupons;

    public List<MallItemDetailCoupon> getCoupons() {
        return coupons;
    }
}
