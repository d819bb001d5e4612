/*
 * A message row that pairs a CommunityMsgUserInfoView, showing who acted, with a
 * CommunityMsgPostInfoView, showing what was acted on, plus a top divider. Each setInfo overload
 * binds one message type, stores the ids the post view needs, and installs or clears the post
 * view's click listener; the listeners read the id fields at click time. On every non-null bind
 * the post listener is replaced, so a reused row never carries the previous type's click target.
 * The remaining setters and getters forward listeners and image targets to the two child views.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.btime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.btime.treasury.view.TreasuryMsgCommentItem;
import com.dw.btime.util.BTViewUtils;

public class CommunityMsgPostCommentItemView extends LinearLayout {
    private CommunityMsgPostInfoView postInfoView;
    private CommunityMsgPostInfoView.OnPostDetailClickListener postDetailListener;
    private CommunityMsgPostInfoView.OnQuestionDetailClickListener questionDetailListener;
    private CommunityMsgUserInfoView userInfoView;
    private ImageView topLineView;

    /**
     * These ids are set by setInfo and read by the post-view listeners. postId serves post
     * messages, while qid and aid serve question and answer messages.
     */
    private long postId;
    private long qid;
    private long aid;

    public void setOnPostDetailClickListener(CommunityMsgPostInfoView.OnPostDetailClickListener l) {
        postDetailListener = l;
    }

    public void setOnQuestionDetailClickListener(CommunityMsgPostInfoView.OnQuestionDetailClickListener l) {
        questionDetailListener = l;
    }

    public CommunityMsgPostCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userInfoView = (CommunityMsgUserInfoView) findViewById(R.id.user_view);
        postInfoView = (CommunityMsgPostInfoView) findViewById(R.id.post_view);
        topLineView = (ImageView) findViewById(R.id.top_line_view);
        // The default listener opens a post by postId. The question and answer overloads of
        // setInfo replace it, and the treasury overload removes it.
        postInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(postDetailListener != null){
                    postDetailListener.onPostDetailClick(postId);
                }
            }
        });
    }

    /**
     * 重置帖子点击监听
     * 在bindview是如果视图被重用了，重绑数据的时候要调用此方法重置监听
     */
    public void resetPostClickListener(){
        // Called by the post overloads because an earlier idea or treasury bind on a reused row
        // may have swapped or removed the listener.
        if(postInfoView != null){
            postInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(postDetailListener != null){
                        postDetailListener.onPostDetailClick(postId);
                    }
                }
            });
        }
    }

    /**
     * This setter and the other listener setters below do nothing if called before onFinishInflate
     * has found userInfoView.
     */
    public void setIdeaMsgReplyClickListener(CommunityMsgUserInfoView.OnIdeaMsgReplyClickListener l) {
        if (userInfoView != null) {
            userInfoView.setIdeaMsgReplyClickListener(l);
        }
    }

    public void setOnShareTagClickListener(CommunityMsgUserInfoView.OnShareTagClickListener l){
        if (userInfoView != null) {
            userInfoView.setOnShareTagClickListener(l);
        }
    }


    public void setOnCommunityMsgThumbClickListener(CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener l){
        if(userInfoView != null){
            userInfoView.setOnCommunityMsgThumbClickListener(l);
        }
    }
    public void setInfo(MsgIdeaAnswerItem item) {
        if(item == null) {
            return;
        }
        qid = item.qid;
        postInfoView.setInfo(item);
        // For answer messages, a click on the post area opens the question through
        // questionDetailListener rather than postDetailListener.
        postInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(questionDetailListener != null){
                    questionDetailListener.onQuestionDetailClick(qid);
                }
            }
        });
        userInfoView.setInfo(item);
        // A first item hides the top line, and every other item shows it. This is the reverse of
        // the follow row's top line.
        if(item.first){
            BTViewUtils.setViewGone(topLineView);
        }else{
            BTViewUtils.setViewVisible(topLineView);
        }
    }

    public void setInfo(TreasuryMsgCommentItem item) {
        // This runs before the null check, so even a null item leaves no post listener from an
        // earlier bind in place.
        postInfoView.setOnClickListener(null);
        if (item == null) {
            return;
        }
        postInfoView.setInfo(item.artItem);
        userInfoView.setInfo(item.replyItem);
        // setIdAndType is called only when artItem exists.
        if (item.artItem != null) {
            userInfoView.setIdAndType(item.artItem.itemId, item.artItem.libType);
        }
        if (item.first) {
            BTViewUtils.setViewGone(topLineView);
        } else {
            BTViewUtils.setViewVisible(topLineView);
        }
    }
    public void setInfo(final CommunityPostCommItem item) {
        // The reset runs before the null check, so even a null item restores the post listener.
        resetPostClickListener();
        if (item == null) {
            return;
        }
        postInfoView.setInfo(item.postItem);
        userInfoView.setInfo(item.commentItem);
        if (item.postItem != null) {
            // With no postItem, postId keeps its previous value, and a click reports the last
            // bound post id.
            postId = item.postItem.pid;
        }
        if (item.first) {
            BTViewUtils.setViewGone(topLineView);
        } else {
            BTViewUtils.setViewVisible(topLineView);
        }
    }

    public void setInfo(CommunityPostLikeItem item) {
        resetPostClickListener();
        if (item == null) {
            return;
        }
        postInfoView.setInfo(item.postItem);
        // The user view gets the liking user and the like's createTime instead of a comment item.
        userInfoView.setInfo(item.userItem, item.createTime);
        if (item.postItem != null) {
            postId = item.postItem.pid;
        }
        if (item.first) {
            BTViewUtils.setViewGone(topLineView);
        } else {
            BTViewUtils.setViewVisible(topLineView);
        }
    }

    public void setInfo(MsgIdeaLikeAnswerItem item) {
        if(item == null){
            return;
        }
        qid = item.qid;
        aid = item.aid;
        postInfoView.setInfo(item);
        // Liked-answer messages open the answer by qid and aid through onAnswerDetailClick.
        postInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(postDetailListener != null){
                    postDetailListener.onAnswerDetailClick(qid, aid);
                }
            }
        });
        userInfoView.setInfo(item);
        if(item.first){
            BTViewUtils.setViewGone(topLineView);
        }else{
            BTViewUtils.setViewVisible(topLineView);
        }
    }

    public void setInfo(MsgIdeaCommentItem item) {
        if (item == null) {
            return;
        }
        qid = item.qid;
        aid = item.aid;
        postInfoView.setInfo(item);
        // Comment messages also open the answer by qid and aid, using the values stored just
        // above.
        postInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(postDetailListener != null){
                    postDetailListener.onAnswerDetailClick(qid, aid);
                }
            }
        });
        userInfoView.setInfo(item);
        if(item.first){
            BTViewUtils.setViewGone(topLineView);
        }else{
            BTViewUtils.setViewVisible(topLineView);
        }
    }


    public void setListener(CommunityMsgUserInfoView.OnCommunityMsgAvatarClickListener listener){
        if (userInfoView != null) {
            userInfoView.setOnCommunityMsgAvatarClickListener(listener);
        }
    }

    public void setAvatar(Bitmap bmp) {
        if (userInfoView != null) {
            userInfoView.setAvatar(bmp);
        }
    }

    /**
     * This getter and the other image-target getters return null when their child view is missing,
     * so callers must check before loading into them.
     */
    public ITarget<Bitmap> getAvatar() {
        if (userInfoView != null) {
            return userInfoView.getAvatarTarget();
        }
        return null;
    }
    public void setCommentPic(Bitmap bmp){
        if(userInfoView != null){
            userInfoView.setCommentThumb(bmp);
        }
    }
    public ITarget<Bitmap> getCommentPic(){
        if(userInfoView != null){
            return userInfoView.getCommentTarget();
        }
        return null;
    }

    /**
     * Post thumbnails go to postInfoView, while avatar and comment pictures go to userInfoView.
     */
    public void setPostPic(Bitmap bmp){
        if(postInfoView != null){
            postInfoView.setPostThumb(bmp);
        }
    }
    public ITarget<Bitmap> getPostPic(){
        if(postInfoView != null){
            return postInfoView.getPostThumbTarget();
        }
        return null;
    }
}
