/*
 * Serializable record of one evaluation answer that ties a chosen optionId to its msId, quizId and
 * qeId.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantEvaluationAnswerContent implements Serializable{
    /**
     * All four ids are boxed Integers, so any of them stays null until it is set, and unboxing an
     * unset id throws NullPointerException.
     */
    private Integer msId;
    private Integer quizId;
    private Integer qeId;
    private Integer optionId;

    public Integer getMsId() {
        return msId;
    }

    public void setMsId(Integer msId) {
        this.msId = msId;
    }

    public Integer getQuizId() {
        return quizId;
    }

    public void setQuizId(Integer quizId) {
        this.quizId = quizId;
    }

    public Integer getQeId() {
        return qeId;
    }

    public void setQeId(Integer qeId) {
        this.qeId = qeId;
    }

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }
}
