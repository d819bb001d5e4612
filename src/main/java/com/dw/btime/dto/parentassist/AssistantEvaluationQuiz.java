/*
 * Serializable description of one evaluation quiz. It holds its ids, the pushed prompt text, a
 * milestone percentage object and an expression that carries the question wording and its answer
 * options. The quiz detail response carries a list of these.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.parentassist.api.AssistantMilestonePercent;
import java.io.Serializable;

public class AssistantEvaluationQuiz implements Serializable{
    private Integer quizId;
    private Integer msId;
    private Integer axisId;
    private Integer tid;
    private String pushQuizContent;
    private AssistantMilestonePercent percent;
    /**
     * The quiz keeps its own quizId, and the expression keeps a quizId too. Nothing here keeps the
     * two equal, so code that fills in both must give them the same value.
     */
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

    public Integer getAxisId() {
        return axisId;
    }

    public void setAxisId(Integer axisId) {
        this.axisId = axisId;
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

    public void setExpression(AssistantEvaluationQuizExpression expression) {
        this.expression = expression;
    }
}
