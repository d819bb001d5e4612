/*
 * Holds the list of questions waiting for answers, stored as given and possibly null, which
 * IdeaHotWaitQuestionHolder.setInfo reads.
 */
package com.dw.btime.goodidea.hot;

import com.dw.btime.dto.idea.Question;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class WaitAnswerIdeaItem extends BaseItem {

    public List<Question> mWaitingQuestions;

    public WaitAnswerIdeaItem(int type, List<Question> questionList) {
        super(type);
        this.mWaitingQuestions = questionList;
    }
}
