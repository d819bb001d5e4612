/*
 * Wraps one ParentingTaskOpt in a CommonRes subclass; getTask returns null until setTask is
 * called.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingTaskOptRes extends CommonRes {
	private ParentingTaskOpt task;

	public ParentingTaskOpt getTask() {
		return task;
	}

	public void setTask(ParentingTaskOpt task) {
		this.task = task;
	}
}
