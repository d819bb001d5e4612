/*
 * Serializable wrapper holding a single Question, exposed unchanged through getQuestion.
 */
package com.dw.btime.dto.idea;

import java.io.Serializable;

public class QuestionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Question question;

    public Question getQuestion() {
        return question;
    }
}
