/*
 * CommonRes response carrying startIndex, startId and listId together with a defaultSearchKey
 * string and a waitAnswerQuestionsIndex. startIndex and waitAnswerQuestionsIndex are Integer, and
 * startId and listId are Long. Any of the four may be null, and unboxing a null one throws
 * NullPointerException.
 */
package com.dw.btime.dto.idea;

import com.bravero.webser.commons.api.CommonRes;

public class IdeaItemListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private String defaultSearchKey;

    public String getDefaultSearchKey() {
        return defaultSearchKey;
    }

    private Integer waitAnswerQuestionsIndex;

    public Integer getWaitAnswerQuestionsIndex() {
        return waitAnswerQuestionsIndex;
    }
}
