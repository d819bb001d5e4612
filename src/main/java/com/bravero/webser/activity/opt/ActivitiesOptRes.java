/*
 * Response wrapper that adds a list of ActivityItemDtl entries and a separate count to the fields
 * inherited from CommonRes. Both stay null until their setters run, and nothing here keeps count
 * equal to the list's size.
 */
package com.bravero.webser.activity.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ActivitiesOptRes extends CommonRes {
	
	private List<ActivityItemDtl> activitiesOpt;
	private Integer count;

	public List<ActivityItemDtl> getActivitiesOpt() {
		return activitiesOpt;
	}

	public void setActivitiesOpt(List<ActivityItemDtl> activitiesOpt) {
		this.activitiesOpt = activitiesOpt;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

}
