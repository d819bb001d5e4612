/*
 * Copies one LibIdeaSearchItem into public fields for a question-and-answer row in search results.
 */
package com.dw.btime.treasury.search;

import android.text.TextUtils;

import com.dw.btime.dto.library.LibIdeaSearchItem;
import com.dw.btime.view.BaseItem;

public class TreasuryQuestionAnswerItem extends BaseItem {
    public boolean first;
    public boolean last;
    public String logTrackInfo;
    public long qid;
    public String secret;
    public String title;
    public String answer;
    public String replier;
    public String url;

    /**
     * A null idea leaves every field at its default. A null qid stays 0, and empty strings stay
     * null, so each text field except logTrackInfo is either null or non-empty. logTrackInfo is
     * copied as given, and first and last are never set here.
     */
    public TreasuryQuestionAnswerItem(LibIdeaSearchItem idea, int type) {
        super(type);
        if(idea != null){
            logTrackInfo = idea.getLogTrackInfo();
            if(idea.getQid() != null){
                this.qid = idea.getQid();
            }
            if(!TextUtils.isEmpty(idea.getSecret())){
                this.secret = idea.getSecret();
            }
            if(!TextUtils.isEmpty(idea.getTitle())){
                this.title = idea.getTitle();
            }
            if(!TextUtils.isEmpty(idea.getAnswer())){
                this.answer = idea.getAnswer();
            }
            if(!TextUtils.isEmpty(idea.getReplier())){
                this.replier = idea.getReplier();
            }
            if(!TextUtils.isEmpty(idea.getUrl())){
                this.url = idea.getUrl();
            }
        }
    }
}
