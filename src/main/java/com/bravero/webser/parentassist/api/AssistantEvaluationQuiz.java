/*
 * Describes one quiz with its quizId, msId and tid ids, a pushQuizContent string, and two nested
 * objects: an AssistantMilestonePercent and an AssistantEvaluationQuizExpression.
 */
package com.bravero.webser.parentassist.api;

import java.io.Serializable;

public class AssistantEvaluationQuiz implements Serializable {
	private Integer quizId;
	private Integer msId;
	private Integer tid;
	private String pushQuizContent;
	/**
	 * Both nested objects are kept by reference, so changing them after they are set also changes
	 * this quiz. Both types are Serializable, which keeps the whole quiz serializable.
	 */
	private AssistantMilestonePercent percent;
	private AssistantEvaluationQuizExpression expression;

	public Integer getQuizId() {
		return quizId;
	}
	public void setQuizId(Integer quizId) {
		this.quizId = quizId;
	}
	public Integer getMsId() {
		return msId;
	}
	public void setMsId(Integer msId) {
		this.msId = msId;
	}
	public Integer getTid() {
		return tid;
	}
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	public String getPushQuizContent() {
		return pushQuizContent;
	}
	public void setPushQuizContent(String pushQuizContent) {
		this.pushQuizContent = pushQuizContent;
	}
	public AssistantMilestonePercent getPercent() {
		return percent;
	}
	public void setPercent(AssistantMilestonePercent percent) {
		this.percent = percent;
	}
	public AssistantEvaluationQuizExpression getExpression() {
		return expression;
	}
	public void setExpression(
			AssistantEvaluationQuizExpression expression) {
		this.expression = expression;
	}
}
