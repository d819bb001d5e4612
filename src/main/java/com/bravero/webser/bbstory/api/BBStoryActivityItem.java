/*
 * Serializable pair of a template id and a story type code, both nullable wrappers.
 */
package com.bravero.webser.bbstory.api;

import java.io.Serializable;

public class BBStoryActivityItem implements Serializable {
	private static final long serialVersionUID = -4147587541700726021L;
    /**
     * The accessor names follow this spelling, so the bean property is tempateId.
     */
    private Long tempateId;
    private Integer storyType;   //0: normal 2:new Year BBStoryInfo.StoryType
	public Long getTempateId() {
		return tempateId;
	}
	public void setTempateId(Long tempateId) {
		this.tempateId = tempateId;
	}
	public Integer getStoryType() {
		return storyType;
	}
	public void setStoryType(Integer storyType) {
		this.storyType = storyType;
	}
}
