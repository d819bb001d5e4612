/*
 * Response object that adds a total count and a list of IntelligentKnowledge entries to CommonRes;
 * both are plain fields that stay null until their setters run.
 */
package com.bravero.webser.chatbot;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IntelligentKnowledgeRes extends CommonRes {
	
	/**
	 * Set separately from knowledgeList, so nothing here ties it to the list's size.
	 */
	private Integer allCount;
	private List<IntelligentKnowledge> knowledgeList;
	
	public Integer getAllCount() {
		return allCount;
	}
	public void setAllCount(Integer allCount) {
		this.allCount = allCount;
	}
	public List<IntelligentKnowledge> getKnowledgeList() {
		return knowledgeList;
	}
	public void setKnowledgeList(List<IntelligentKnowledge> knowledgeList) {
		this.knowledgeList = knowledgeList;
	}

}
