/*
 * Serializable user message record. It holds a message id (mid), an owner uid, a group gid and
 * groupType, a msgType, a style, a local value, a status, a creation date, an updateTime, a
 * tracking string and a data string. Most fields have setters, but status, updateTime and
 * logTrackInfo are read-only here. InteractionGroup holds lists of these.
 */
package com.dw.btime.dto.msg.model;

import java.util.Date;
import java.io.Serializable;

public class UserMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A plain String. This class does not parse it, so any structure inside data is left to the
     * code that reads it.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private Integer msgType;

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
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

    /**
     * createDate is a Date while updateTime is a Long. They are stored independently, and this
     * class keeps no relation between them.
     */
    private Date createDate;

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    private Long updateTime;

    public Long getUpdateTime() {
        return updateTime;
    }

    private Long gid;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    private Integer groupType;

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    /**
     * A nullable Integer with both a getter and a setter here, whereas MsgData exposes only a
     * setter for its own local field.
     */
    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    private Integer style;

    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
