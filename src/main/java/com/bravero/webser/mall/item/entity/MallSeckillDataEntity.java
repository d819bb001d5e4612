/*
 * Holds the timing and offer details of one seckill session: start and end times, units sold, an
 * offer text, a reminder flag, the session id and the session type. It can be built empty or
 * copied in part from a MallSeckillEntity.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 秒杀活动详情优惠信息实体
 *
 */
public class MallSeckillDataEntity implements Serializable {
    private Date seckillStart; //秒杀开始时间

    private Date seckillEnd; //秒杀结束时间

    private Integer totalQuantity; //商品卖出总数量

    private String saleInfo; //优惠信息

    /**
     * withRemind is a boxed Boolean, so it has three states: true, false and null when never set.
     * Code that tests it directly in an if statement will throw on null.
     */
    private Boolean withRemind; //是否带买家秒杀提醒

    private Long schItemId; //秒杀场次id

    private Integer type; //场次活动类型 0-普通-1-预热

    /**
     * Leaves every field null, for callers or frameworks that fill the object through setters.
     */
    public MallSeckillDataEntity(){}

    /**
     * Copies five fields (start, end, total quantity, session id and type) from the given entity.
     * saleInfo and withRemind are not taken from it and stay null until set. A null argument
     * throws NullPointerException at the first getter call.
     */
    public MallSeckillDataEntity(MallSeckillEntity mallSeckillEntity){
        this.seckillStart = mallSeckillEntity.getSeckillStart();
        this.seckillEnd = mallSeckillEntity.getSeckillEnd();
        this.totalQuantity = mallSeckillEntity.getTotalQuantity();
        this.schItemId = mallSeckillEntity.getSchItemId();
        this.type = mallSeckillEntity.getType();
    }

    public Date getSeckillStart() {
        return seckillStart;
    }

    public void setSeckillStart(Date seckillStart) {
        this.seckillStart = seckillStart;
    }

    public Date getSeckillEnd() {
        return seckillEnd;
    }

    public void setSeckillEnd(Date seckillEnd) {
        this.seckillEnd = seckillEnd;
    }

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getSaleInfo() {
        return saleInfo;
    }

    public void setSaleInfo(String saleInfo) {
        this.saleInfo = saleInfo;
    }

    public Boolean getWithRemind() {
        return withRemind;
    }

    public void setWithRemind(Boolean withRemind) {
        this.withRemind = withRemind;
    }

    public Long getSchItemId() {
        return schItemId;
    }

    public void setSchItemId(Long schItemId) {
        this.schItemId = schItemId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
