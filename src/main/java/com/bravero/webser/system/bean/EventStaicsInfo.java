/*
 * Holds a tid, a name and a recordDate with visit, new-post and all-post counts as a Serializable
 * bean. Every field starts null and is only stored and returned, so unboxing an unset count in
 * arithmetic throws NullPointerException.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;
import java.util.Date;

public class EventStaicsInfo implements Serializable {
	private String name;
	private Long tid;
	private Integer visitCount;
	private Integer newPostCount;
	private Integer allPostCount;
	private Date recordDate; 
	
	public void setTid(Long tid) {
		this.tid = tid;
	}
	public Long getTid() {
		return tid;
	}
	public void setVisitCount(Integer visitCount) {
		this.visitCount = visitCount;
	}
	public Integer getVisitCount() {
		return visitCount;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setNewPostCount(Integer newPostCount) {
		this.newPostCount = newPostCount;
	}
	public Integer getNewPostCount() {
		return newPostCount;
	}
	public void setAllPostCount(Integer allPostCount) {
		this.allPostCount = allPostCount;
	}
	public Integer getAllPostCount() {
		return allPostCount;
	}
	public Date getRecordDate() {
		return recordDate;
	}
	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}
}
