/*
 * Response body that extends CommonRes with a coupon model under data, a MallCouponItem and an
 * Integer status, each set independently.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

public class MallCouponDetailRes  extends CommonRes{
    private MallCouponModel data;
    public MallCouponModel getData() {
        return data;
    }
    public void setData(MallCouponModel data) {
        this.data = data;
    }

    private MallCouponItem item;
    public MallCouponItem getItem() {
        return item;
    }
    public void setItem(MallCouponItem item) {
        this.item = item;
    }
    
    /**
     * Integer status may be null; nothing here ties it to the model's own status field.
     */
    private Integer status;
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
}
