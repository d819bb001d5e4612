/*
 * Extends the common response with one AnswerOpt, which stays null until setAnswer assigns it.
 */
package com.bravero.webser.idea.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AnswerOptRes extends CommonRes{
	
	private AnswerOpt answer;

	public AnswerOpt getAnswer() {
		return answer;
	}

	public void setAnswer(AnswerOpt answer) {
		this.answer = answer;
	}
}
