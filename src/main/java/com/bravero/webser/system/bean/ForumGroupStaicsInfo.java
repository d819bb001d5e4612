/*
 * Holds one forum group's figures for a recordDate as a Serializable bean: a groupid and a name,
 * plus user, topic, post, new-user, visit and zeroCount values boxed as Integer, each null until
 * set. The accessors only store and return.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;
import java.util.Date;

public class ForumGroupStaicsInfo implements Serializable {
	
	private Long groupid;
	
	private String name;
	
	private Integer userCount;
	
    private Integer topicCount;
    
    private Integer postCount;
    
    private Integer userNew;
    
    private Integer visitCount;//【用户统计】访问量
    
    private Integer zeroCount;//【0回帖】论坛详情，话题中0回帖的数量
    
    private Date recordDate;

	/**
	 * getName and setName are final, so a subclass can override every other accessor but not these
	 * two; final has to be removed here before any subclass can change how name is read or set.
	 */
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public void setGroupid(Long groupid) {
		this.groupid = groupid;
	}

	public Long getGroupid() {
		return groupid;
	}

	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
	}

	public Integer getUserCount() {
		return userCount;
	}

	public void setTopicCount(Integer topicCount) {
		this.topicCount = topicCount;
	}

	public Integer getTopicCount() {
		return topicCount;
	}

	public void setPostCount(Integer postCount) {
		this.postCount = postCount;
	}

	public Integer getPostCount() {
		return postCount;
	}

	public void setUserNew(Integer userNew) {
		this.userNew = userNew;
	}

	public Integer getUserNew() {
		return userNew;
	}

	public void setVisitCount(Integer visitCount) {
		this.visitCount = visitCount;
	}

	public Integer getVisitCount() {
		return visitCount;
	}

	public void setZeroCount(Integer zeroCount) {
		this.zeroCount = zeroCount;
	}

	public Integer getZeroCount() {
		return zeroCount;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

}
