/*
 * Wraps a MallCouponModel with a receive flag. Only receive can be changed, through setReceive.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.mall.MallCouponModel;
import java.io.Serializable;

public class SaleCouponData implements Serializable {

    private static final long serialVersionUID = 1L;

    private MallCouponModel model;

    public MallCouponModel getModel() {
        return model;
    }

    private Boolean receive;

    /**
     * Returns the boxed Boolean, so null is possible, and unboxing a null throws.
     */
    public Boolean isReceive() {
        return receive;
    }

    public void setReceive(Boolean receive) {
        this.receive = receive;
    }
}
