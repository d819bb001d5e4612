/*
 * Holds one comment row: its commentid, oid, numIId and gid values, a prop string, the author uid,
 * a status, create and update times, a withPhoto string, data, remark, rate, top and reply. Fields
 * are independent read-write properties with no validation, so neither the rate range nor the
 * order of the two times is enforced here.
 */
package com.bravero.webser.mall.item.entity;

import java.util.Date;
import java.io.Serializable;

public class MallCommentEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long commentid;

    public Long getCommentid() {
        return commentid;
    }

    public void setCommentid(Long commentid) {
        this.commentid = commentid;
    }

    private Long oid;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    private Long numIId;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    private Long gid;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    private String prop;

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Both Date getters return the stored instances, so mutating a returned Date changes the
     * entity; no setter here refreshes updateTime when other fields change.
     */
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * A String rather than a Boolean, so any yes-or-no meaning it carries is encoded in text that
     * this class does not interpret.
     */
    private String withPhoto;

    public String getWithPhoto() {
        return withPhoto;
    }

    public void setWithPhoto(String withPhoto) {
        this.withPhoto = withPhoto;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Boxed Integer with no range check; null means the rate was never set, and callers that unbox
     * it must handle that case.
     */
    private Integer rate;

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    private Integer top;

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    private String reply;

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
