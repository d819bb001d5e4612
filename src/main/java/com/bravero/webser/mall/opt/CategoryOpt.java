/*
 * Serializable value holder with the Long fields pid, id, cid and buyerId, the Boolean flags
 * isParent and isSet, a Text object plus the des, tags and pointDes strings, and the Integers
 * status, order, level and firstlevel. The accessors store and return values unchanged, and
 * nothing ties pid to id or checks level against firstlevel.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.bbstory.api.Text;
import java.io.Serializable;

public class CategoryOpt implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pid;

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    /**
     * Typed as Boolean rather than boolean, so the getter is getIsParent and bean tools read the
     * property as isParent; null means unset.
     */
    private Boolean isParent;

    public Boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(Boolean isParent) {
        this.isParent = isParent;
    }

    /**
     * The Text reference itself is stored, and the getter hands back that same instance, so
     * changes made through it show up in this object.
     */
    private Text text;

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private String tags;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * order is only a plain Integer property; nothing in this class sorts or renumbers by it.
     */
    private Integer order;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    private Long buyerId;

    public Long getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(Long buyerId) {
        this.buyerId = buyerId;
    }

    private Integer level;

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    private String pointDes;

    public String getPointDes() {
        return pointDes;
    }

    public void setPointDes(String pointDes) {
        this.pointDes = pointDes;
    }

    private Integer firstlevel;

    public Integer getFirstlevel() {
        return firstlevel;
    }

    public void setFirstlevel(Integer firstlevel) {
        this.firstlevel = firstlevel;
    }

    /**
     * Like isParent, this is a Boolean wrapper that stays null until it is set.
     */
    private Boolean isSet;

    public Boolean getIsSet() {
        return isSet;
    }

    public void setIsSet(Boolean isSet) {
        this.isSet = isSet;
    }
}
