/*
 * Binds one message row from one of three item kinds and reports taps on the avatar and the thumb.
 * onFinishInflate must run before any setInfo, because it looks up the child views that every
 * setter uses and wires the two click listeners. Each setInfo first copies ids into fields shared
 * with the base view (mOwnerId, mActId, mSid and the bid or cid). It then fills the header, then
 * the comment or like text, and then shows either the thumb or the description. The listeners read
 * those fields only when tapped, so a reused row reports the ids of its latest setInfo; the thumb
 * picture comes separately, from a loader that calls setThumb through getThumb's target.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;

/**
 * Row for a comment or a quick like on an activity (baby or class), and for a class card sign
 * record: avatar, name, the comment text or like, the time and one thumb (or the activity text).
 */
public class DynamicCommentLikeItemView extends DynamicListBaseItemView {

    /**
     * Called only when a listener is set; the argument is whatever the last setInfo stored in
     * mActId.
     */
    public interface OnThumbClickListener {
        void onThumbClick(long actId);
    }

    private ImageView mThumbIv;
    private MonitorTextView mDesTv;
    private MonitorTextView mCommentTv;
    private ImageView mLikeIv;
    private OnThumbClickListener mOnThumbClickListener;

    /**
     * The error code is not read, so a failed load ends in setThumb like any other, and a null
     * result there gives the placeholder colour.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int errorCode) {
            setThumb(result);
        }
    };

    public DynamicCommentLikeItemView(Context context) {
        super(context);
    }

    public DynamicCommentLikeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These four views are fields of the base view, and the setters below use them, so they
        // must be found here before any setInfo.
        mDivLine = (ImageView) findViewById(R.id.div);
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mCommentTv = (MonitorTextView) findViewById(R.id.tv_comment);
        mLikeIv = (ImageView) findViewById(R.id.iv_like);
        mThumbIv = (ImageView) findViewById(R.id.photo);
        mDesTv = (MonitorTextView) findViewById(R.id.des_tv);

        // The ids are read at tap time, not bind time, and mIsTeacher is false after every setInfo
        // in this view.
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, mSid);
                }
            }
        });
        mThumbIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnThumbClickListener != null) {
                    mOnThumbClickListener.onThumbClick(mActId);
                }
            }
        });
    }

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        mOnThumbClickListener = listener;
    }

    public void setInfo(BabyDynamicCommentLikeItem item) {
        if (item == null) {
            return;
        }
        // mSid goes back to 0, so a sid left by a card sign record bound earlier to this reused
        // view doesn't reach the avatar listener.
        mIsTeacher = false;
        mOwnerId = item.ownId;
        mActId = item.actId;
        mBid = item.bid;
        mSid = 0L;
        // A comment wins when both a comment and a like are set; when both are null, the title,
        // time and text views keep what they showed before.
        if (item.commentItem != null) {
            setHead(item.needDiv, item.commentItem.ownerName, item.createtime);
            setComment(item.commentItem.replytoName, item.commentItem.text);
        } else if (item.likeItem != null) {
            setHead(item.needDiv, item.likeItem.ownerName, item.createtime);
            setLike(item.likeItem.likeType);
        }
        // && binds tighter than ||, so the thumb shows when the file list has entries, or else
        // when actType is 2; otherwise the description is used.
        setThumbOrDes(item.fileItemList != null && !item.fileItemList.isEmpty() || item.actType == 2, item.des);
    }

    public void setInfo(ClassDynamicCommentLikeItem item) {
        if (item == null) {
            return;
        }
        mIsTeacher = false;
        mOwnerId = item.ownId;
        mActId = item.actId;
        mCid = item.cid;
        // As in the baby version, mSid is reset to 0, with mCid taking the place of mBid as the
        // second id.
        mSid = 0L;
        if (item.commentItem != null) {
            setHead(item.needDiv, item.commentItem.ownerName, item.createtime);
            setComment(item.commentItem.replytoName, item.commentItem.text);
        } else if (item.likeItem != null) {
            setHead(item.needDiv, item.likeItem.ownerName, item.createtime);
            setLike(item.likeItem.likeType);
        }
        setThumbOrDes(item.fileItemList != null && !item.fileItemList.isEmpty() || item.actType == 2, item.des);
    }

    /**
     * A card sign record: the thumb click passes the message id (nid).
     */
    public void setInfo(LitCheckItem item) {
        if (item == null) {
            return;
        }
        mIsTeacher = false;
        mOwnerId = item.ownId;
        mActId = item.nid;
        mCid = item.cid;
        mSid = item.sid;
        // The header shows receiveTitle where other kinds show the owner name, the body is a fixed
        // resource string with no reply name, and the thumb is always shown.
        setHead(item.needDiv, item.receiveTitle, item.createtime);
        setComment(null, getResources().getString(R.string.str_class_dynamic_card_sign));
        setThumbOrDes(true, null);
    }

    private void setHead(boolean needDiv, String name, Date time) {
        mDivLine.setVisibility(needDiv ? View.VISIBLE : View.GONE);
        // A null name shows empty; the time view is always made visible, with the span formatted
        // into a resource pattern.
        mTitleTv.setBTText(name == null ? "" : name);
        CharSequence span = Common.getDynamicTimeSpan(getContext(), time);
        mTimeTv.setText(getContext().getString(R.string.str_add_relationship_visit_time, span));
        mTimeTv.setVisibility(View.VISIBLE);
    }

    private void setComment(String replyName, CharSequence text) {
        // The like icon is hidden because a reused row may have shown a like before.
        mLikeIv.setVisibility(View.GONE);
        mCommentTv.setVisibility(View.VISIBLE);
        // The reply name is joined straight to the text with no separator, so "A" and "hi" give
        // "Ahi"; any separator must already be in one of them.
        if (!TextUtils.isEmpty(replyName)) {
            mCommentTv.setBTText(replyName + (text == null ? "" : text));
        } else {
            mCommentTv.setBTText(text == null ? "" : text);
        }
    }

    private void setLike(int likeType) {
        int resId = BabyDynamicNewActivityItemView.getQuickLikeDrawable(likeType);
        // A like type with no drawable (resource id 0) hides the icon but still sets the like
        // text.
        if (resId != 0) {
            mLikeIv.setImageResource(resId);
            mLikeIv.setVisibility(View.VISIBLE);
        } else {
            mLikeIv.setVisibility(View.GONE);
        }
        mCommentTv.setBTText(BabyDynamicNewActivityItemView.getQuickLikeStr(getContext(), likeType));
        mCommentTv.setVisibility(View.VISIBLE);
    }

    private void setThumbOrDes(boolean hasThumb, String des) {
        // Only one of the two is made visible; with no thumb, a null or empty description hides
        // the text view as well, so the row then shows neither.
        if (hasThumb) {
            mDesTv.setVisibility(View.GONE);
            mThumbIv.setVisibility(View.VISIBLE);
        } else {
            mThumbIv.setVisibility(View.GONE);
            mDesTv.setBTText(des == null ? "" : des);
            mDesTv.setVisibility(TextUtils.isEmpty(des) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only hides the thumb; the next setInfo shows it again when the item has one.
     */
    public void hideThumb() {
        mThumbIv.setVisibility(View.GONE);
    }

    /**
     * A null bitmap shows a solid placeholder colour.
     */
    public void setThumb(Bitmap bitmap) {
        // Before inflation the image view is unset, so a load that finishes that early is dropped.
        if (mThumbIv == null) {
            return;
        }
        if (bitmap == null) {
            mThumbIv.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            mThumbIv.setImageBitmap(bitmap);
        }
    }

    /**
     * Hands out the same target every time, so every load into this row ends in setThumb.
     */
    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
}
