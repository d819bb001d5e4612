package com.dw.btime.dto.mall;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class MallCouponItemListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<MallCouponItem> list;

    public List<MallCouponItem> getList() {
        return list;
    }

    private String sellerList;

    public String getSellerList() {
        return sellerList;
    }
}
