/*
 * Carries a remark keyed by hid: free text in content, a numeric rate with its rateDes text, owner
 * details and two timestamps. Every field but updateTime has a setter, so updateTime can only be
 * filled inside the class or by reflection.
 */
package com.dw.btime.dto.litclass;

import java.util.Date;
import java.io.Serializable;

public class HomeWorkRemarkData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long hid;

    public Long getHid() {
        return hid;
    }

    public void setHid(Long hid) {
        this.hid = hid;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * rate and rateDes are stored separately; setting one does not change the other, so they stay
     * consistent only if callers set both.
     */
    private Integer rate;

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    private String rateDes;

    public String getRateDes() {
        return rateDes;
    }

    public void setRateDes(String rateDes) {
        this.rateDes = rateDes;
    }

    /**
     * createTime and updateTime hold Date references as given, without copying, so mutating a
     * returned Date alters this object.
     */
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    private Long owner;

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    private String ownerName;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    private String ownerAvatar;

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }
}
