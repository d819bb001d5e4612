/*
 * Response body that extends CommonRes with one MallCouponModel under data, null until set.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

public class MallCouponModelRes   extends CommonRes{
    private MallCouponModel data;

    public void setData(MallCouponModel data) {
        this.data = data;
    }

    public MallCouponModel getData() {
        return data;
    }
}
