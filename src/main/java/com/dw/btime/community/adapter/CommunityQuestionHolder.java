/*
 * Recycler holder whose item view is a CommunityQuestionItemView. setInfo passes the question item
 * straight to that view, and getQuestionView exposes the view to callers.
 */
package com.dw.btime.community.adapter;

import android.view.View;

import com.dw.btime.community.view.CommunityQuestionItemView;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class CommunityQuestionHolder extends BaseRecyclerImgHolder {

    private CommunityQuestionItemView questionItemView;

    public CommunityQuestionHolder(View itemView) {
        super(itemView);
        // The cast throws if the item view is of another type.
        this.questionItemView = (CommunityQuestionItemView) itemView;
    }

    public void setInfo(IdeaQuestionItem questionItem){
        questionItemView.setInfo(questionItem);
    }

    public CommunityQuestionItemView getQuestionView(){
        return questionItemView;
    }

}
