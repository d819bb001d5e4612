/*
 * Response combining a baby's BabyData, its EventTreeBabyInfo statistics, the current user's award
 * info for that baby and one comment, all on top of CommonRes.
 */
package com.bravero.webser.event.generic;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

/**
 * 萌树宝宝的实体（关联宝宝信息）
 */
public class EventTreeBabyInfoRes extends CommonRes {
	/**
	 * Each of the four parts is set on its own; any part the caller leaves unset goes out as null
	 * in the response.
	 */
	private BabyData babyData;

	private EventTreeBabyInfo babyInfo;

	// 用于判断当前用户是否获得过该宝宝的奖品
	private EventTreeUserAwardInfo awardInfo;

	// 评论
	private EventTreeBabyComment comment;

	public EventTreeUserAwardInfo getAwardInfo() {
		return awardInfo;
	}

	public void setAwardInfo(EventTreeUserAwardInfo awardInfo) {
		this.awardInfo = awardInfo;
	}

	public EventTreeBabyComment getComment() {
		return comment;
	}

	public void setComment(EventTreeBabyComment comment) {
		this.comment = comment;
	}

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public EventTreeBabyInfo getBabyInfo() {
		return babyInfo;
	}

	public void setBabyInfo(EventTreeBabyInfo babyInfo) {
		this.babyInfo = babyInfo;
	}



}
