/*
 * Response wrapper that adds one ActivityOpt and a count to CommonRes. Unlike ActivitiesOptRes it
 * holds a single item, yet its count is still set on its own and is not derived from that item.
 */
package com.bravero.webser.activity.opt;

import com.bravero.webser.commons.api.CommonRes;

public class ActivityOptRes extends CommonRes {
	
	private ActivityOpt activityOpt;
	private Integer count;

	public ActivityOpt getActivityOpt() {
		return activityOpt;
	}

	public void setActivityOpt(ActivityOpt activityOpt) {
		this.activityOpt = activityOpt;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
	
}
