/*
 * Flattens a Question into a list item with its id, title, answer count and log info.
 */
package com.dw.btime.community.item;

import com.dw.btime.dto.idea.Question;
import com.dw.btime.view.BaseItem;

public class UserQuestionItem extends BaseItem {
    public long qid;
    public String title;
    public int answerNum;
    public String logTrackInfo;

    public UserQuestionItem(int viewType, Question question) {
        super(viewType);
        // A null question leaves qid and answerNum at 0 and the strings null.
        if(question != null){
            this.logTrackInfo = question.getLogTrackInfo();
            // The boxed getters may return null, and unboxing null would throw, so each is checked
            // first and left at 0 when null.
            if(question.getQid() != null){
                this.qid = question.getQid();
            }
            if(question.getAnswerNum() != null){
                this.answerNum = question.getAnswerNum();
            }
            this.title = question.getTitle();
        }
    }
}
