/*
 * Serializable record tying a coupon to several Long ids (gid, id, cpid, oid, mid), an add time, a
 * pay time, a discount and the full MallCouponModel. Each field is declared next to its own
 * accessors and holds whatever was last set.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.Date;

public class MallCouponData  implements Serializable {
    private Long gid;
    public Long getGid() {
        return gid;
    }
    public void setGid(Long gid) {
        this.gid = gid;
    }
    
    private Long id;
    public void setId(Long id) {
        this.id = id;
    }
    public Long getId() {
        return id;
    }
    
    private Long cpid;
    public void setCpid(Long cpid) {
        this.cpid = cpid;
    }
    public Long getCpid() {
        return cpid;
    }
    
    private Long oid;
    public void setOid(Long oid) {
        this.oid = oid;
    }
    public Long getOid() {
        return oid;
    }
    
    private Date addTime;
    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }
    public Date getAddTime() {
        return addTime;
    }
    
    /**
     * The embedded model has its own mid; nothing here keeps it equal to the mid field below.
     */
    private MallCouponModel model;
    public void setModel(MallCouponModel model) {
        this.model = model;
    }
    public MallCouponModel getModel() {
        return model;
    }
    
    private Long mid;
    public void setMid(Long mid) {
        this.mid = mid;
    }
    public Long getMid() {
        return mid;
    }
    
    /**
     * Discount is a Long, like the model's fee and condition, so amounts are whole units with no
     * fraction.
     */
    private Long discount;
    public void setDiscount(Long discount) {
        this.discount = discount;
    }
    public Long getDiscount() {
        return discount;
    }
    
    private Date payTime;
    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }
    public Date getPayTime() {
        return payTime;
    }
}
