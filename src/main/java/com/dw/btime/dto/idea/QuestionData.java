/*
 * Serializable summary with title, url, logTrackInfo and a Long answerNum, all exposed only
 * through getters. QuestionDataList groups these for SearchSameQuestionListRes.
 */
package com.dw.btime.dto.idea;

import java.io.Serializable;

public class QuestionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private Long answerNum;

    public Long getAnswerNum() {
        return answerNum;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
