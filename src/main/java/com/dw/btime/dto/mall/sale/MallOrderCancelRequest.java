/*
 * Cancel request that carries an order oid and a remark. Both fields have setters only, with no
 * getters in this class.
 */
package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

public class MallOrderCancelRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long oid;

    public void setOid(Long oid) {
        this.oid = oid;
    }

    private String remark;

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
