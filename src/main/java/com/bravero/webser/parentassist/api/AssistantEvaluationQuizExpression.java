/*
 * Holds one quiz expression: its qeId, the quizId it belongs to, a quizContent string and a list
 * of AssistantMilestoneStatusOption objects from an external dto package.
 */
package com.bravero.webser.parentassist.api;

import com.dw.btime.dto.parentassist.AssistantMilestoneStatusOption;
import java.io.Serializable;
import java.util.List;

public class AssistantEvaluationQuizExpression implements Serializable {
	private Integer qeId;
	/**
	 * This can match the quizId of the AssistantEvaluationQuiz that holds this expression, but
	 * nothing here checks that.
	 */
	private Integer quizId;
	private String quizContent;
	private List<AssistantMilestoneStatusOption> options;

	public Integer getQeId() {
		return qeId;
	}
	public void setQeId(Integer qeId) {
		this.qeId = qeId;
	}
	public Integer getQuizId() {
		return quizId;
	}
	public void setQuizId(Integer quizId) {
		this.quizId = quizId;
	}
	public String getQuizContent() {
		return quizContent;
	}
	public void setQuizContent(String quizContent) {
		this.quizContent = quizContent;
	}
	public List<AssistantMilestoneStatusOption> getOptions() {
		return options;
	}
	/**
	 * The list is stored by reference, so later changes to the caller's list show up here.
	 */
	public void setOptions(List<AssistantMilestoneStatusOption> options) {
		this.options = options;
	}
}
