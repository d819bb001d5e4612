/*
 * Serializable set of per-coupon figures: a mid, limit, condition, receive and used values, old
 * and new uid pairs, a preReceive Integer and a message. Every field is read and written straight
 * through its accessor, with no checks or defaults.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallCouponDetailInfo implements Serializable {

    private Long mid;
    private Long limit;
    private Long condition;
    private Long receive;
    private Long uid;
    /**
     * uid and newuid, like usedid and newusedid below, sit side by side; nothing here updates one
     * when the other changes.
     */
    private Long newuid;
    private Long used;
    private Long usedid;
    private Long newusedid;
    /**
     * The field starts with a capital letter, yet getMessage and setMessage still expose a bean
     * property named message.
     */
    private String Message;
    private Integer preReceive;

    public Integer getPreReceive() {
        return preReceive;
    }
    public void setPreReceive(Integer preReceive) {
        this.preReceive = preReceive;
    }
    public String getMessage() {
        return Message;
    }
    /**
     * The parameter differs from the field only in case, so the plain assignment reaches the field
     * without this.
     */
    public void setMessage(String message) {
        Message = message;
    }
    public Long getMid() {
        return mid;
    }
    public void setMid(Long mid) {
        this.mid = mid;
    }
    public Long getLimit() {
        return limit;
    }
    public void setLimit(Long limit) {
        this.limit = limit;
    }
    public Long getCondition() {
        return condition;
    }
    public void setCondition(Long condition) {
        this.condition = condition;
    }
    public Long getReceive() {
        return receive;
    }
    public void setReceive(Long receive) {
        this.receive = receive;
    }
    public Long getUid() {
        return uid;
    }
    public void setUid(Long uid) {
        this.uid = uid;
    }
    public Long getNewuid() {
        return newuid;
    }
    public void setNewuid(Long newuid) {
        this.newuid = newuid;
    }
    public Long getUsed() {
        return used;
    }
    public void setUsed(Long used) {
        this.used = used;
    }
    public Long getUsedid() {
        return usedid;
    }
    public void setUsedid(Long usedid) {
        this.usedid = usedid;
    }
    public Long getNewusedid() {
        return newusedid;
    }
    public void setNewusedid(Long newusedid) {
        this.newusedid = newusedid;
    }
    
    
}
