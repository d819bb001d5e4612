/*
 * Carries one answer as four Integer ids: msId, quizId, qeId and optionId. Each is nullable and
 * set on its own, and the object is Serializable so it can travel as a whole.
 */
package com.bravero.webser.parentassist.api;

import java.io.Serializable;

public class AssistantEvaluationAnswerContent implements Serializable{
    /**
     * The class requires no field; a null id is stored and returned as it is.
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
