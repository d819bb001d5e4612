/*
 * Wraps a single AssistantTask in a CommonRes response, with one getter and setter for it.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.commons.api.CommonRes;

public class AssistantTaskRes extends CommonRes {
	
		private AssistantTask task;

		public AssistantTask getTask() {
			return task;
		}

		public void setTask(AssistantTask task) {
			this.task = task;
		}
}
