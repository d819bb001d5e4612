/*
 * Holds a title together with a percentage stored twice, once as a String and once as an Integer.
 */
package com.bravero.webser.parentassist.api;

import java.io.Serializable;

public class AssistantMilestonePercent implements Serializable {
	private String title;
	/**
	 * The two forms are separate fields, so setting one does not update the other. A caller must
	 * set both to keep them in step.
	 */
	private String percentString;
	private Integer percentInteger;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPercentString() {
		return percentString;
	}

	public void setPercentString(String percentString) {
		this.percentString = percentString;
	}

	public Integer getPercentInteger() {
		return percentInteger;
	}

	public void setPercentInteger(Integer percentInteger) {
		this.percentInteger = percentInteger;
	}
}
