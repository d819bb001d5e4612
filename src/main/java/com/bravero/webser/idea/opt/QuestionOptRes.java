/*
 * Extends the common response with one QuestionOpt. The empty constructor leaves question null
 * until setQuestion assigns it.
 */
package com.bravero.webser.idea.opt;

import com.bravero.webser.commons.api.CommonRes;

public class QuestionOptRes extends CommonRes{
	
	private QuestionOpt question;
	
	public QuestionOptRes() {
		
	}
	
	public QuestionOpt getQuestion() {
		return question;
	}
	
	public void setQuestion(QuestionOpt question) {
		this.question = question;
	}
}
