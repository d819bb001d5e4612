/*
 * Pairs one imported MallGoods item with a status, a reason and a quantity; item has both
 * accessors, status and reason have only getters, and num has only a setter.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.MallGoods;
import java.io.Serializable;

public class MallRejectGoods implements Serializable {

    private static final long serialVersionUID = 1L;

    private MallGoods item;

    public MallGoods getItem() {
        return item;
    }

    public void setItem(MallGoods item) {
        this.item = item;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String reason;

    public String getReason() {
        return reason;
    }

    private Integer num;

    public void setNum(Integer num) {
        this.num = num;
    }
}
