/*
 * CommonRes response wrapping one QuestionDataList. Callers reach the entries through
 * getQuestionDataList().getList() and must check each step for null.
 */
package com.dw.btime.dto.idea;

import com.bravero.webser.commons.api.CommonRes;

public class SearchSameQuestionListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private QuestionDataList questionDataList;

    public QuestionDataList getQuestionDataList() {
        return questionDataList;
    }
}
