/*
 * Serializable description of a message group. It holds the identifiers gid, bid and cid, a
 * groupType, name, des, avatar, status, updateTime, an editable flag, a tracking string and a list
 * of MsgGroupMenu trees. Only status has a setter, so it is the one field that can change after
 * the object is filled.
 */
package com.dw.btime.dto.msg;

import java.util.List;
import java.io.Serializable;

public class UserMsgGroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean editable;

    public Boolean getEditable() {
        return editable;
    }

    /**
     * Each entry may itself hold child menus, reached through MsgGroupMenu.getList.
     */
    private List<MsgGroupMenu> groupMenuList;

    public List<MsgGroupMenu> getGroupMenuList() {
        return groupMenuList;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long gid;

    public Long getGid() {
        return gid;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private Integer groupType;

    public Integer getGroupType() {
        return groupType;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String des;

    public String getDes() {
        return des;
    }

    /**
     * updateTime is a Long rather than a Date like the dates elsewhere in these packages, and this
     * class states no unit for it.
     */
    private Long updateTime;

    public Long getUpdateTime() {
        return updateTime;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
