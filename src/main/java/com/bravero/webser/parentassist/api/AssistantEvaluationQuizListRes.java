/*
 * Response that adds a list of AssistantEvaluationQuiz to the CommonRes fields; an unset list
 * stays null rather than empty.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AssistantEvaluationQuizListRes extends CommonRes {

    private List<AssistantEvaluationQuiz> list;

    public List<AssistantEvaluationQuiz> getList() {
        return list;
    }

    public void setList(List<AssistantEvaluationQuiz> list) {
        this.list = list;
    }
}
