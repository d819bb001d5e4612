/*
 * Serializable message for a community follow event. It holds the follower, the current user, when
 * the follow happened and the id of the follow record.
 */
package com.bravero.webser.msg.api;

import java.io.Serializable;
import java.util.Date;

/**
 * 社区关注类消息
 */
public class MsgCommunityFollow implements Serializable {

	/**
	 * Stored apart from uid, so the follower and the user being followed each keep their own
	 * value.
	 */
	private Long followUid;
	//当前UID
	private Long uid;
	private Date followTime;
    //关注ID
	private Long userFollowId;
	
	public Long getFollowUid() {
		return followUid;
	}
	public void setFollowUid(Long followUid) {
		this.followUid = followUid;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public Date getFollowTime() {
		return followTime;
	}
	public void setFollowTime(Date followTime) {
		this.followTime = followTime;
	}
	public Long getUserFollowId() {
		return userFollowId;
	}
	public void setUserFollowId(Long userFollowId) {
		this.userFollowId = userFollowId;
	}

    /**
     * babyBirthday and babyType have only getters. Nothing in this class sets them, so they stay
     * null unless a deserializer writes the fields directly.
     */
    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }
}
