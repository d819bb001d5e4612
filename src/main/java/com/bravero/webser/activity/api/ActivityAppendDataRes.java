/*
 * Response after new activity data is added, carrying the baby's data and an activity tip on top
 * of CommonRes; both stay null unless set.
 */
package com.bravero.webser.activity.api;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

/**
 * 新的活动添加之后的返回内容
 */
public class ActivityAppendDataRes extends CommonRes {
	private BabyData babyData;
	private ActivityTip activityTip;
	public BabyData getBabyData() {
		return babyData;
	}
	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}
	public ActivityTip getActivityTip() {
		return activityTip;
	}
	public void setActivityTip(ActivityTip activityTip) {
		this.activityTip = activityTip;
	}
}
