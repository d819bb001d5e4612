package com.dw.btime.dto.mall;

import java.util.ArrayList;
import com.bravero.webser.commons.api.CommonRes;

/**
 * Response with two separate lists, coupon items and MallSeller entries, beside CommonRes. The
 * lists are independent fields, and either may be null.
 */
public class MallCouponItemListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private ArrayList<MallCouponItem> list;

    public ArrayList<MallCouponItem> getList() {
        return list;
    }

    private ArrayList<MallSeller> sellerList;

    public ArrayList<MallSeller> getSellerList() {
        return sellerList;
    }
}
