/*
 * Response for order remarks: a list of SellerOrderRemark plus a Long total.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * <p>Title:sellerOrderRemarkRes</p>
 * <p>Description: 获取订单备注信息  </p>
 */
public class SellerOrderRemarkRes extends CommonRes {
    
    /*
     * 订单备注信息
     */
    private List<SellerOrderRemark> remarks;

    /**
     * 总数
     */
    private Long total;
    
    
    public List<SellerOrderRemark> getRemarks() {
        return remarks;
    }

    public void setRemarks(List<SellerOrderRemark> remarks) {
        this.remarks = remarks;
    }

    /**
     * Set separately from remarks; nothing here makes it match the list size, and it is null
     * unless set.
     */
    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
