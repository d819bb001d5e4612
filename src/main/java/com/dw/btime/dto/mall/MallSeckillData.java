/*
 * Mutable bean for a seckill sale: start and end dates, total quantity, sale text, a remind flag,
 * a schedule item id, a type code and a seckill price. All fields except secKillPrice have
 * setters, so secKillPrice can only be read here. Nothing checks that seckillStart comes before
 * seckillEnd.
 */
package com.dw.btime.dto.mall;

import java.util.Date;
import java.io.Serializable;

public class MallSeckillData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date seckillStart;

    public Date getSeckillStart() {
        return seckillStart;
    }

    /**
     * Stores the caller's Date instance itself, so changing that instance afterwards moves the
     * start time too.
     */
    public void setSeckillStart(Date seckillStart) {
        this.seckillStart = seckillStart;
    }

    private Date seckillEnd;

    public Date getSeckillEnd() {
        return seckillEnd;
    }

    public void setSeckillEnd(Date seckillEnd) {
        this.seckillEnd = seckillEnd;
    }

    private Integer totalQuantity;

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    private String saleInfo;

    public String getSaleInfo() {
        return saleInfo;
    }

    public void setSaleInfo(String saleInfo) {
        this.saleInfo = saleInfo;
    }

    /**
     * Boxed Boolean: unboxing a null value into boolean throws NullPointerException.
     */
    private Boolean withRemind;

    public Boolean getWithRemind() {
        return withRemind;
    }

    public void setWithRemind(Boolean withRemind) {
        this.withRemind = withRemind;
    }

    private Long schItemId;

    public Long getSchItemId() {
        return schItemId;
    }

    public void setSchItemId(Long schItemId) {
        this.schItemId = schItemId;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private Long secKillPrice;

    public Long getSecKillPrice() {
        return secKillPrice;
    }
}
