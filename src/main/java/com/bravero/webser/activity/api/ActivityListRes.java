/*
 * Response for an activity listing on CommonRes: the activities plus a tip, a flag object, a
 * count, baby data, invStatus and a story tip, each set independently and null when absent.
 */
package com.bravero.webser.activity.api;

import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.bbstory.api.BBStoryTip;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ActivityListRes extends CommonRes {
	/**
	 * Fixed serialVersionUID so serialized responses stay readable across compatible edits.
	 */
	private static final long serialVersionUID = 9085235882038727138L;
	private List<Activity> list;
	private ActivityTip tip;
	private ActivityFlag flag;
	/**
	 * A separate Long, not computed from list, so it need not equal list.size().
	 */
	private Long count;
	private BabyData babyData;
	private Integer invStatus;
	private BBStoryTip bbStoryTip;

	public List<Activity> getList() {
		return list;
	}

	public void setList(List<Activity> list) {
		this.list = list;
	}

	public void setTip(ActivityTip tip) {
		this.tip = tip;
	}

	public ActivityTip getTip() {
		return tip;
	}

	public void setFlag(ActivityFlag flag) {
		this.flag = flag;
	}

	public ActivityFlag getFlag() {
		return flag;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public Integer getInvStatus() {
		return invStatus;
	}

	public void setInvStatus(Integer invStatus) {
		this.invStatus = invStatus;
	}

	public BBStoryTip getBbStoryTip() {
		return bbStoryTip;
	}

	public void setBbStoryTip(BBStoryTip bbStoryTip) {
		this.bbStoryTip = bbStoryTip;
	}

}
