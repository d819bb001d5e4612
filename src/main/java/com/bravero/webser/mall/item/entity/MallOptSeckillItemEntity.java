/*
 * Describes one item's place in a seckill event: the item id and title, the event and session ids,
 * its display position, units sold and focus count. It is a plain mutable bean with paired getters
 * and setters and no behaviour.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

/**
 * 商品秒杀优惠信息实体
 *
 */
public class MallOptSeckillItemEntity implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing
     * or retyping a field changes that value, and earlier serialized copies can then no longer be
     * read.
     */
    private Long numIId;//商品数字id

    private String title;//商品标题

    private Integer secid;//秒杀活动id

    /**
     * order is a boxed Integer and is null until set. Sorting or comparing code that unboxes it
     * will throw NullPointerException on an unset value.
     */
    private Integer order;//商品位置

    /**
     * schItemId names the seckill session. MallSeckillDataEntity carries a field of the same name,
     * which can be used to match the two.
     */
    private Long schItemId;//秒杀活动场次Id

    private Integer totalQuantity;//商品卖出总数量

    private Long siSeq; // 商品SEQ

    private Integer focusNum; // 商品读数

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSecid() {
        return secid;
    }

    public void setSecid(Integer secid) {
        this.secid = secid;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Long getSchItemId() {
        return schItemId;
    }

    public void setSchItemId(Long schItemId) {
        this.schItemId = schItemId;
    }

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public Long getSiSeq() {
        return siSeq;
    }

    public void setSiSeq(Long siSeq) {
        this.siSeq = siSeq;
    }

    public Integer getFocusNum() {
        return focusNum;
    }

    public void setFocusNum(Integer focusNum) {
        this.focusNum = focusNum;
    }
}
