/*
 * Callbacks for the negative and the positive answer to an evaluation quiz expression.
 */
package com.dw.btime.parentv3.interfaces;

import com.dw.btime.dto.parentassist.AssistantEvaluationQuizExpression;

public interface OnParentV3EvaOptionListener {
    void onNegativeClick(AssistantEvaluationQuizExpression expression);
    void onPositiveClick(AssistantEvaluationQuizExpression expression);
}
