/*
 * Carries the payload of one push message: the receiving user, message type and text, unread
 * counters for each feature, client sound, vibration and light ids, a click action, a jump link
 * and group details. It extends BaseObject and adds only plain fields with getters and setters, so
 * every field is null until set and no value is checked.
 */
package com.bravero.webser.push.api;

import com.bravero.webser.base.BaseObject;

public class PushMessageData extends BaseObject {
	/**
	 * TYPE_NOTIFICATION is the only constant declared here; no field in this class is initialised
	 * to it or compared with it.
	 */
	public static final int TYPE_NOTIFICATION = 0;

    /**
     * msgType and type are separate fields; setting one does not change the other.
     */
    private Integer msgType;		//消息类型
    private String msgText;			//消息文本通知
    /**
     * Each unread counter is a boxed Integer, so null means not supplied and differs from 0;
     * unboxing a null counter into an int throws NullPointerException.
     */
    private Integer unreadMsg;		//未读消息数
    private Integer unreadNotifi;	//未读通知数
    private Integer unreadNews;		//阅读发现未读数
    private Long uid;               //接收推送者id
    private Integer unreadForum;    //兔妈圈未读数
    /**
     * IPush lists push_type codes 10000 to 10007 and push_action codes 0 to 4, but this class
     * accepts any Integer in type and action.
     */
    private Integer type;          //推送类型
    private Integer soundId;       //客户端声音id
    private Integer vibrateId;     //客户端震动id
    private Integer lightId;       //客户端提示灯id
    private Integer action;        //类型所对应的点击动作
    private Integer unreadLib;     //百科未读数
    private Integer unreadCommunity; //通用社区未读数
    private Integer unreadMaimai; //宝宝脉脉未读数
    private Integer unreadIm; //IM未读数
    private String qbb6Url;             //跳转链接
    private Long gid;                   //群id
    private Integer groupType;          //群类型

	/**
	 * The first six getter and setter pairs, from msgType through uid, are final and cannot be
	 * overridden in a subclass; the pairs from unreadForum onward are not.
	 */
	public final Integer getMsgType() {
		return msgType;
	}
	public final void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}
	public final String getMsgText() {
		return msgText;
	}
	public final void setMsgText(String msgText) {
		this.msgText = msgText;
	}
	public final Integer getUnreadMsg() {
		return unreadMsg;
	}
	public final void setUnreadMsg(Integer unreadMsg) {
		this.unreadMsg = unreadMsg;
	}
	public final Integer getUnreadNotifi() {
		return unreadNotifi;
	}
	public final void setUnreadNotifi(Integer unreadNotifi) {
		this.unreadNotifi = unreadNotifi;
	}
	public final Integer getUnreadNews() {
		return unreadNews;
	}
	public final void setUnreadNews(Integer unreadNews) {
		this.unreadNews = unreadNews;
	}
	public final Long getUid() {
		return uid;
	}
	public final void setUid(Long uid) {
		this.uid = uid;
	}
	public void setUnreadForum(Integer unreadForum) {
        this.unreadForum = unreadForum;
    }
    public Integer getUnreadForum() {
        return unreadForum;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public Integer getType() {
        return type;
    }
    public void setSoundId(Integer soundId) {
        this.soundId = soundId;
    }
    public Integer getSoundId() {
        return soundId;
    }
    public void setVibrateId(Integer vibrateId) {
        this.vibrateId = vibrateId;
    }
    public Integer getVibrateId() {
        return vibrateId;
    }
    public void setLightId(Integer lightId) {
        this.lightId = lightId;
    }
    public Integer getLightId() {
        return lightId;
    }
    public void setAction(Integer action) {
        this.action = action;
    }
    public Integer getAction() {
        return action;
    }
    public void setUnreadLib(Integer unreadLib) {
        this.unreadLib = unreadLib;
    }
    public Integer getUnreadLib() {
        return unreadLib;
    }
    public Integer getUnreadCommunity() {
		return unreadCommunity;
	}
	
	public void setUnreadCommunity(Integer unreadCommunity) {
		this.unreadCommunity = unreadCommunity;
	}
	public Integer getUnreadMaimai() {
		return unreadMaimai;
	}
	public void setUnreadMaimai(Integer unreadMaimai) {
		this.unreadMaimai = unreadMaimai;
	}
	public Integer getUnreadIm() {
		return unreadIm;
	}
	public void setUnreadIm(Integer unreadIm) {
		this.unreadIm = unreadIm;
	}
	public String getQbb6Url() {
		return qbb6Url;
	}
	public void setQbb6Url(String qbb6Url) {
		this.qbb6Url = qbb6Url;
	}
	public Long getGid() {
		return gid;
	}
	public void setGid(Long gid) {
		this.gid = gid;
	}
    public Integer getGroupType() {
        return groupType;
    }
    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

}
