/*
 * Serializable statistics row for one baby, keyed by bid and eventCode, holding comment and apple
 * counts plus create and update times.
 */
package com.bravero.webser.event.generic;

import java.io.Serializable;
import java.util.Date;

/**
 * 萌树宝宝的统计信息实体
 */
public class EventTreeBabyInfo implements Serializable {

	private Long bid;

	private Integer eventCode;

	/**
	 * Counts are Integer and may be null when unset; check for null before adding, because
	 * unboxing null throws.
	 */
	private Integer commentNum;

	private Integer appleNum;

	/**
	 * Date is mutable and the getters return the stored reference, so changing a returned Date
	 * also changes this object.
	 */
	private Date createTime;

	private Date updateTime;

	public Integer getEventCode() {
		return eventCode;
	}

	public void setEventCode(Integer eventCode) {
		this.eventCode = eventCode;
	}

	public Long getBid() {
		return bid;
	}

	public void setBid(Long bid) {
		this.bid = bid;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public Integer getAppleNum() {
		return appleNum;
	}

	public void setAppleNum(Integer appleNum) {
		this.appleNum = appleNum;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
