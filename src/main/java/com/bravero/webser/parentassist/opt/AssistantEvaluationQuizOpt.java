/*
 * Serializable model of one evaluation quiz: ids and titles for its axis and milestone, an ask
 * point given both as a single number and as year, month and day parts, push text, lists of
 * expressions and base conditions, and a target. Getters and setters only hold the values and
 * references they are given. No field is derived from another, so callers must keep related pairs
 * such as msId and milestone in step themselves.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.parenting.opt.ParentingTargetOpt;

import java.io.Serializable;
import java.util.List;

public class AssistantEvaluationQuizOpt implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes streams written with the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4145673239712016257L;
    private Integer quizId;
    private Integer status;
    private Integer axisId;
    private String axisTitle;
    /**
     * msId and the milestone object are set separately; setMilestone does not update msId, nor the
     * reverse.
     */
    private Integer msId;
    private AssistantMilestoneOpt milestone;
    /**
     * askPoint and the year, month and day parts are independent fields with no conversion between
     * them here.
     */
    private Integer askPoint;
    private Integer askPointYear;
    private Integer askPointMonth;
    private Integer askPointDay;
    private String pushQuizContent;
    /**
     * The setters store the list reference they receive, so later changes the caller makes to that
     * list show through the getter; a null list stays null.
     */
    private List<AssistantEvaluationQuizExpressionOpt> expressions;
    private List<AssistantEvaluationQuizBaseConditionOpt> baseConditionOpts;
    /**
     * Serializing a quiz succeeds only if the milestone, target and list elements present are
     * themselves serializable.
     */
    private ParentingTargetOpt target;

    public Integer getQuizId() {
        return quizId;
    }

    public void setQuizId(Integer quizId) {
        this.quizId = quizId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getAxisId() {
        return axisId;
    }

    public void setAxisId(Integer axisId) {
        this.axisId = axisId;
    }

    public String getAxisTitle() {
        return axisTitle;
    }

    public void setAxisTitle(String axisTitle) {
        this.axisTitle = axisTitle;
    }

    public Integer getMsId() {
        return msId;
    }

    public void setMsId(Integer msId) {
        this.msId = msId;
    }

    public AssistantMilestoneOpt getMilestone() {
        return milestone;
    }

    public void setMilestone(AssistantMilestoneOpt milestone) {
        this.milestone = milestone;
    }

    public Integer getAskPoint() {
        return askPoint;
    }

    public void setAskPoint(Integer askPoint) {
        this.askPoint = askPoint;
    }

    public Integer getAskPointYear() {
        return askPointYear;
    }

    public void setAskPointYear(Integer askPointYear) {
        this.askPointYear = askPointYear;
    }

    public Integer getAskPointMonth() {
        return askPointMonth;
    }

    public void setAskPointMonth(Integer askPointMonth) {
        this.askPointMonth = askPointMonth;
    }

    public Integer getAskPointDay() {
        return askPointDay;
    }

    public void setAskPointDay(Integer askPointDay) {
        this.askPointDay = askPointDay;
    }

    public String getPushQuizContent() {
        return pushQuizContent;
    }

    public void setPushQuizContent(String pushQuizContent) {
        this.pushQuizContent = pushQuizContent;
    }

    public List<AssistantEvaluationQuizExpressionOpt> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<AssistantEvaluationQuizExpressionOpt> expressions) {
        this.expressions = expressions;
    }

    public List<AssistantEvaluationQuizBaseConditionOpt> getBaseConditionOpts() {
        return baseConditionOpts;
    }

    public void setBaseConditionOpts(List<AssistantEvaluationQuizBaseConditionOpt> baseConditionOpts) {
        this.baseConditionOpts = baseConditionOpts;
    }

    public ParentingTargetOpt getTarget() {
        return target;
    }

    public void setTarget(ParentingTargetOpt target) {
        this.target = target;
    }
}
