/*
 * CommonRes response with one Question plus listId, startId and startIndex. startIndex is a Long
 * here, while IdeaItemListRes, CommentListRes and UserIdeaItemListRes declare it as Integer.
 */
package com.dw.btime.dto.idea;

import com.bravero.webser.commons.api.CommonRes;

public class QuestionRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Long startIndex;

    public Long getStartIndex() {
        return startIndex;
    }

    private Question question;

    public Question getQuestion() {
        return question;
    }
}
