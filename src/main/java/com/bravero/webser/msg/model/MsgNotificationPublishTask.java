/*
 * Holds one notification publish job as a plain serializable bean: a JSON payload, the sending
 * user and app, targeting flags and an optional list of recipient user IDs. Every field is a boxed
 * type, so a field never set reads as null rather than false or zero, and code reading all or
 * needPush has to handle that third state.
 */
package com.bravero.webser.msg.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgNotificationPublishTask implements Serializable {
    private String data;

    private Integer sender;

    private Integer appid;

    private String oldNotiID;

    private Boolean all;

    private Boolean needPush;

    private Integer clientType;

    /**
     * Declared as the concrete ArrayList rather than List. The setter stores the caller's list as
     * is and the getter hands back that same object, so changes made on either side are shared.
     */
    private ArrayList<Long> uidList;

    /**
     * 推送信息的JSON
     */
    public String getData() {
        return data;
    }

    /**
     * 推送信息的JSON
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * 推送发送者的用户ID
     */
    public Integer getSender() {
        return sender;
    }

    /**
     * 推送发送者的用户ID
     */
    public void setSender(Integer sender) {
        this.sender = sender;
    }

    /**
     * 推送发送者的应用ID
     */
    public Integer getAppid() {
        return appid;
    }

    /**
     * 推送发送者的应用ID
     */
    public void setAppid(Integer appid) {
        this.appid = appid;
    }

    /**
     * 旧推送ID
     */
    public String getOldNotiID() {
        return oldNotiID;
    }

    /**
     * 旧推送ID
     */
    public void setOldNotiID(String oldNotiID) {
        this.oldNotiID = oldNotiID;
    }

    /**
     * 全体广播
     */
    public Boolean getAll() {
        return all;
    }

    /**
     * 全体广播
     */
    public void setAll(Boolean all) {
        this.all = all;
    }

    /**
     * 是否需要推送
     */
    public Boolean getNeedPush() {
        return needPush;
    }

    /**
     * 是否需要推送
     */
    public void setNeedPush(Boolean needPush) {
        this.needPush = needPush;
    }

    /**
     * 客户端类型ID
     */
    public Integer getClientType() {
        return clientType;
    }

    /**
     * 客户端类型ID
     */
    public void setClientType(Integer clientType) {
        this.clientType = clientType;
    }

    /**
     * 接收者列表
     */
    public ArrayList<Long> getUidList() {
        return uidList;
    }

    /**
     * 接收者列表
     */
    public void setUidList(ArrayList<Long> uidList) {
        this.uidList = uidList;
    }
}
