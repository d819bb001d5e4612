/*
 * Mutable, serializable group of UserMsg entries. Every field (groupType, title, unreadCount and
 * msgList) has a getter and a setter, so the group can be assembled step by step. unreadCount is
 * stored separately and is not computed from msgList here.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.model.UserMsg;
import java.util.List;
import java.io.Serializable;

public class InteractionGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer groupType;

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A boxed Integer that stays null until setUnreadCount is called. Callers that add up counts
     * must treat null as absent.
     */
    private Integer unreadCount;

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    private List<UserMsg> msgList;

    public List<UserMsg> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<UserMsg> msgList) {
        this.msgList = msgList;
    }
}
