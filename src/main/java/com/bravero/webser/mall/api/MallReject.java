/*
 * Bundles a rejection's user message and its MallRejectGoods lines with a numeric rid, an oid and
 * an imported MallOrder. The fields rid and order have only getters and oid only a setter, so none
 * of these three can be both set and read through this class alone.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.MallOrder;
import java.util.List;
import java.io.Serializable;

public class MallReject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer rid;

    public Integer getRid() {
        return rid;
    }

    private String userMessage;

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    private List<MallRejectGoods> list;

    public List<MallRejectGoods> getList() {
        return list;
    }

    public void setList(List<MallRejectGoods> list) {
        this.list = list;
    }

    private Long oid;

    public void setOid(Long oid) {
        this.oid = oid;
    }

    private MallOrder order;

    public MallOrder getOrder() {
        return order;
    }
}
