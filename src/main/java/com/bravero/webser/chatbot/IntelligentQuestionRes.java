/*
 * Response object that adds a total count and a list of IntelligentQuestion entries to CommonRes;
 * both fields stay null until set.
 */
package com.bravero.webser.chatbot;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IntelligentQuestionRes extends CommonRes {

	/**
	 * Stored independently of questionList, so its value need not equal the list's size.
	 */
	private Integer allCount;
	private List<IntelligentQuestion> questionList;
	
	public Integer getAllCount() {
		return allCount;
	}
	public void setAllCount(Integer allCount) {
		this.allCount = allCount;
	}
	public List<IntelligentQuestion> getQuestionList() {
		return questionList;
	}
	public void setQuestionList(List<IntelligentQuestion> questionList) {
		this.questionList = questionList;
	}
	
}
