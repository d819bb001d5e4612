/*
 * Describes a radar chart with an Integer rcId, a list of AssistantGrowthField and a help string.
 * The list is stored and returned by reference, not copied.
 */
package com.bravero.webser.parentassist.api;

import java.io.Serializable;
import java.util.List;

public class AssistantRadarChart implements Serializable{
	private Integer rcId;
	private List<AssistantGrowthField> fields;
	private String help;

	public Integer getRcId() {
		return rcId;
	}
	public void setRcId(Integer rcId) {
		this.rcId = rcId;
	}
	public List<AssistantGrowthField> getFields() {
		return fields;
	}
	public void setFields(List<AssistantGrowthField> fields) {
		this.fields = fields;
	}
	public String getHelp() {
		return help;
	}
	public void setHelp(String help) {
		this.help = help;
	}
}
