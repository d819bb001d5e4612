/*
 * Carries an Integer logic value and a list of milestone details; serializing it succeeds only if
 * that list and each of its elements are serializable.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.parentassist.opt.AssistantMilestoneStatusOptionDetail;

import java.io.Serializable;
import java.util.List;

public class ParentingTargetMilestone implements Serializable {
	private static final long serialVersionUID = -5476128645445625293L;
	private Integer logic; //规则
	private List<AssistantMilestoneStatusOptionDetail> milestone; //里程碑
	
	public Integer getLogic() {
		return logic;
	}
	public void setLogic(Integer logic) {
		this.logic = logic;
	}
	/**
	 * Returns the stored list itself, so edits made through it change this object.
	 */
	public List<AssistantMilestoneStatusOptionDetail> getMilestone() {
		return milestone;
	}
	public void setMilestone(List<AssistantMilestoneStatusOptionDetail> milestone) {
		this.milestone = milestone;
	}
}
