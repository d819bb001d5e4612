/*
 * Response that pairs an EventTopic and a MallItemData item with the caller's state for it:
 * applied, paid and free flags, an oid and a trailQuantity. Each flag is a boxed Boolean set on
 * its own, so the class allows any mix of values, including null. Nothing here derives one flag
 * from another.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.event.api.EventTopic;
import com.bravero.webser.mall.api.MallItemData;

public class SaleTrailHomeRes extends CommonRes {

    private EventTopic               topic;

    private MallItemData                  item;

    /**
     * Can be null as well as true or false. Unboxing it unchecked throws NullPointerException, as
     * with paid and free.
     */
    private Boolean                  applied;

    private Boolean                  paid;

    private Boolean                  free;

    /**
     * A Long, so it stays null until setOid is called rather than defaulting to zero.
     */
    private Long                     oid;
    
    /**
     * An Integer, so an unset quantity (null) and a quantity of zero are different values here.
     */
    private Integer                 trailQuantity;
    
    /**
     * Its place after the instance fields has no effect. Changing the value breaks deserialization
     * of instances serialized earlier.
     */
    private static final long         serialVersionUID = 8252525943070772963L;

    public EventTopic getTopic() {
        return topic;
    }

    public void setTopic(EventTopic topic) {
        this.topic = topic;
    }

    public MallItemData getItem() {
        return item;
    }

    public void setItem(MallItemData item) {
        this.item = item;
    }

    public Boolean getApplied() {
        return applied;
    }

    public void setApplied(Boolean applied) {
        this.applied = applied;
    }

    public Boolean getPaid() {
        return paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public Boolean getFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }

    public Integer getTrailQuantity() {
        return trailQuantity;
    }

    public void setTrailQuantity(Integer trailQuantity) {
        this.trailQuantity = trailQuantity;
    }

}
