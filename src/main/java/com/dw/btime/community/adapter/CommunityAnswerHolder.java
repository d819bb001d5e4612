/*
 * Recycler holder for an answer row with several images, which forwards data, listeners and loaded
 * images to the CommunityAnswerItemView that serves as its item view. isMultImgs reports true, and
 * setImgWithIndex hands each bitmap with its index on to the view's thumb slots. The listener
 * setters only wire callbacks into that view.
 */
package com.dw.btime.community.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.community.view.CommunityAnswerItemView;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

/**问宝宝的答案holder（多图）*/
public class CommunityAnswerHolder extends BaseRecyclerImgHolder {

    private CommunityAnswerItemView answerItemView;

    public CommunityAnswerHolder(View itemView) {
        // The item view must be a CommunityAnswerItemView, or this cast throws. A null item view
        // leaves the field null, which most forwarding methods check before use.
        super(itemView);
        this.answerItemView = (CommunityAnswerItemView) itemView;
    }

    @Override
    public boolean isMultImgs() {
        return true;
    }

    @Override
    public void setImgWithIndex(Bitmap bm, int id) {
        if(this.answerItemView != null){
            answerItemView.setThumb(bm, id);
        }
    }

    public void setInfo(IdeaQuestionItem item){
        if(this.answerItemView != null){
            answerItemView.setInfo(item);
        }
    }

    public void setOnQuestionViewClick(CommunityAnswerItemView.OnQuestionViewClick onQuestionViewClick){
        if(this.answerItemView != null){
            answerItemView.setOnQuestionViewClick(onQuestionViewClick);
        }
    }

    public void setOnAnswerOperationBarClick(CommunityAnswerItemView.OnAnswerOperationBarClickHelper onAnswerOperationBarClick){
        if(this.answerItemView != null){
            answerItemView.setOnAnswerOperationBarClick(onAnswerOperationBarClick);
        }
    }

    public void setOnAnserAllClick(CommunityAnswerItemView.OnAnswerAllListener onAnswerAllClick){
        if(this.answerItemView != null){
            answerItemView.setClickAllListener(onAnswerAllClick);
        }
    }

    /**
     * Returns the view's avatar target for image loading, or null when there is no item view.
     */
    public ITarget<Bitmap> getAvatarTarget(){
        if(this.answerItemView != null){
            return answerItemView.getAvatarTarget();
        }
        return null;
    }

    public void setOnAnswerOperListener(CommunityAnswerItemView.OnAnswerOperListener onAnswerOperListener){
        answerItemView.setOnOperListener(onAnswerOperListener);
    }

    public CommunityAnswerItemView getAnswerItemView(){
        return answerItemView;
    }


}
