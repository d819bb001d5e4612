/*
 * Links one item, by numIId, to one tag id, with an order value for placing the item in that tag's
 * sequence. The class is a plain bean with no behaviour.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

/**
 * 商品及对应标签实体
 *
 */

public class MallTagItemEntity implements Serializable {

    private Long numIId;

    /**
     * tagid and order are boxed Integers and are null until set. Unboxing them to sort or compare
     * will throw on an unset value.
     */
    private Integer tagid;

    //排列顺序
    private Integer order;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Integer getTagid() {
        return tagid;
    }

    public void setTagid(Integer tagid) {
        this.tagid = tagid;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
