/*
 * Wraps several OrderInfo documents under a single orderInfoList root element, so a batch can be
 * marshalled in one pass.
 */
package com.bravero.webser.mall.opt.zjport;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="orderInfoList")
public class OrderInfoList {

    private List<OrderInfo> orderInfos;

    public List<OrderInfo> getOrderInfos() {
        return orderInfos;
    }
    /**
     * Each list entry becomes a repeated orderInfo element directly under the root, with no extra
     * wrapper element. A null list gives an empty root element.
     */
    @XmlElement(name = "orderInfo")
    public void setOrderInfos(List<OrderInfo> orderInfos) {
        this.orderInfos = orderInfos;
    }
}
