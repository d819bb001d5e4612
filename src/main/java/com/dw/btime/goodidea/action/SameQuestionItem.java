/*
 * Holds the display fields copied from one QuestionData for a same-question row: a null title or
 * url becomes an empty string, a null answer count becomes 0, and logTrackInfo is copied as is and
 * may stay null.
 */
package com.dw.btime.goodidea.action;

import com.dw.btime.dto.idea.QuestionData;
import com.dw.btime.view.BaseItem;

public class SameQuestionItem extends BaseItem {

    public String title;
    public long answerNum;
    public String qbb6Url;
    public String logTrackInfo;

    public SameQuestionItem(int itemType, QuestionData questionData) {
        super(itemType);
        this.title = questionData.getTitle() == null ? "" : questionData.getTitle();
        this.answerNum = questionData.getAnswerNum() == null ? 0 : questionData.getAnswerNum();
        this.qbb6Url = questionData.getUrl() == null ? "" : questionData.getUrl();
        logTrackInfo = questionData.getLogTrackInfo();
    }

}
