/*
 * Serializable pair of a Question and an Answer from dto.idea, both read-only. MsgIdeaComment adds
 * a Comment to the same pair.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Question;
import java.io.Serializable;

public class MsgIdeaAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    private Question question;

    public Question getQuestion() {
        return question;
    }

    private Answer answer;

    public Answer getAnswer() {
        return answer;
    }
}
