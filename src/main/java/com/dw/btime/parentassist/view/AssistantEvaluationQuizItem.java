/*
 * Flattens an evaluation quiz DTO into a list item. Null quiz, milestone, tid and expression ids
 * become 0. The title and percent text come from the percent object, and the question and options
 * come from the expression. A null axisId becomes -1. optionId and optionTitle hold the user's
 * answer and are written by the option view's click listener. A null quiz leaves every field at
 * its default.
 */
package com.dw.btime.parentassist.view;

import com.dw.btime.dto.parentassist.AssistantEvaluationQuiz;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizExpression;
import com.bravero.webser.parentassist.api.AssistantMilestonePercent;
import com.dw.btime.dto.parentassist.AssistantMilestoneStatusOption;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class AssistantEvaluationQuizItem extends BaseItem {
    public int quizId;
    public int msId;
    public int tid;
    public String title;
    public String percentStr;
    public int qeId;
    public String quizContent;
    public List<AssistantMilestoneStatusOption> options;

    /**
     * Stays -1 until an option click writes the chosen id; the option view highlights the button
     * whose id equals this value.
     */
    public int optionId = -1;
    public String optionTitle;

    public int axisId = -1;

    public AssistantEvaluationQuizItem(int itemId, AssistantEvaluationQuiz quiz) {
        super(itemId);
        if(quiz != null){
            quizId = quiz.getQuizId() == null ? 0 : quiz.getQuizId();
            msId = quiz.getMsId() == null ? 0 : quiz.getMsId();
            tid = quiz.getTid() == null ? 0 : quiz.getTid();

            AssistantMilestonePercent percent = quiz.getPercent();
            if(percent != null) {
                title = percent.getTitle();
                percentStr = percent.getPercentString();
            }

            AssistantEvaluationQuizExpression quizExpression = quiz.getExpression();
            if(quizExpression != null){
                qeId = quizExpression.getQeId() == null ? 0 : quizExpression.getQeId();
                quizContent = quizExpression.getQuizContent();
                options = quizExpression.getOptions();
            }
            // An absent axis id is stored as -1 rather than 0, unlike the other ids.
            if(quiz.getAxisId() != null) {
                axisId = quiz.getAxisId();
            } else {
                axisId = -1;
            }
        }
    }
}
