/*
 * Response wrapper that adds a single AssistantEvaluationQuizOpt payload to what CommonRes
 * carries; the payload stays null until setAssistantEvaluationQuizOpt is called.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AssistantEvaluationQuizOptRes extends CommonRes {

    private AssistantEvaluationQuizOpt assistantEvaluationQuizOpt;

    public AssistantEvaluationQuizOpt getAssistantEvaluationQuizOpt() {
        return assistantEvaluationQuizOpt;
    }

    public void setAssistantEvaluationQuizOpt(AssistantEvaluationQuizOpt assistantEvaluationQuizOpt) {
        this.assistantEvaluationQuizOpt = assistantEvaluationQuizOpt;
    }
}
