/*
 * Draws one voice message in a chat list and forwards taps on the bubble, avatar and failed icon
 * to an OnMessageOpListener. onFinishInflate finds the children and attaches the listeners.
 * setInfo binds the ids, name, placeholder avatar, clip length and send state. stateChanged is
 * called separately to run the wave animation and update the unplayed dot. The avatar bitmap
 * arrives later through the target from getAvatar, and setNeedHideBirth must come before setInfo,
 * where the name is bound.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.im.OnMessageOpListener;

/**
 * Chat row for a voice message: avatar, sender name, the voice bubble with its length, an
 * unplayed dot on received clips, and the send state.
 */
public class IMBaseVoiceItemView extends RelativeLayout {
    protected ImageView mHeadIv;
    protected TextView mNameTv;
    protected View mContentView;
    protected ImageView mVoiceIv;
    protected TextView mDurationTv;
    protected View mUnreadIv;
    protected ImageView mFailedIv;
    protected ProgressBar mProgressBar;

    /**
     * Ids of the bound message; the listeners read them at tap time, so they follow whatever
     * setInfo bound last.
     */
    protected long mMsgId;
    protected long mUid;
    protected int mLocalId;
    /**
     * Set by bindName; when true, setAvatar shows the service icon whatever bitmap arrives.
     */
    protected boolean mIsService;
    protected OnMessageOpListener mListener;

    private boolean needHideBirth;

    /**
     * A final field, so the loader always receives the same target for this row.
     */
    private final SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int requestTag) {
            setAvatar(bitmap);
        }
    };

    public IMBaseVoiceItemView(Context context) {
        super(context);
    }

    public IMBaseVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseVoiceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeadIv = findViewById(R.id.head_iv);
        mNameTv = findViewById(R.id.name_tv);
        mContentView = findViewById(R.id.content_ll);
        mVoiceIv = findViewById(R.id.voice_iv);
        mDurationTv = findViewById(R.id.duration_tv);
        mUnreadIv = findViewById(R.id.unread_iv);
        mFailedIv = findViewById(R.id.failed_iv);
        mProgressBar = findViewById(R.id.progressbar);

        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Content type 3 marks a voice message for the listener.
                    mListener.onContentClick(3, mMsgId, null, false);
                }
            }
        });
        mContentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                // Consuming the long press keeps the bubble's click from firing after it.
                return true;
            }
        });
        mHeadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarClick(mUid);
                }
            }
        });
        mHeadIv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarLongClick(mUid);
                }
                return true;
            }
        });
        mFailedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onResend(mLocalId, false);
                }
            }
        });
    }

    public void setListener(OnMessageOpListener listener) {
        mListener = listener;
    }

    public void setNeedHideBirth(boolean needHideBirth) {
        this.needHideBirth = needHideBirth;
    }

    public void setInfo(ImMessageItem item) {
        if (item == null) {
            return;
        }
        mMsgId = item.mid;
        mUid = item.uid;
        mLocalId = item.localId;
        mIsService = IMItemViewHelper.bindName(mNameTv, item, needHideBirth);
        // Shows the default or service avatar until a loaded bitmap replaces it.
        setAvatar(null);
        int sec = 0;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            // The length comes from the first file's duration in ms, rounded: 4400 ms becomes 4.
            // With no file it stays 0.
            sec = IMItemViewHelper.seconds(IMItemViewHelper.mediaInfo(item.fileItemList.get(0))[2]);
        }
        mDurationTv.setText(getResources().getString(R.string.str_im_audio_dur_format, sec));
        // Status 3 outside the failed list shows the resend icon; otherwise the spinner shows
        // until the status reaches 2.
        if (!item.isInFailedList && item.status == 3) {
            mProgressBar.setVisibility(View.GONE);
            mFailedIv.setVisibility(View.VISIBLE);
        } else {
            mFailedIv.setVisibility(View.GONE);
            mProgressBar.setVisibility(item.status != 2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * state is the player's state for this clip (2 playing); itemType 6 is a received clip and
     * audioPlayState 1 marks it unplayed, which shows the dot.
     */
    public void stateChanged(int state, int itemType, int audioPlayState) {
        // Only an AnimationDrawable can animate; any other drawable is left alone, and only the
        // dot is updated.
        Drawable drawable = mVoiceIv.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) drawable;
            if (state == 2) {
                anim.start();
            } else {
                anim.stop();
                // Going back to frame 0 leaves the bubble in its resting look rather than on
                // whichever frame the animation stopped.
                anim.selectDrawable(0);
            }
        }
        if (mUnreadIv != null) {
            // The dot hides while the clip plays, even if it is still marked unplayed. For a
            // received clip with audioPlayState 1, state 2 hides the dot and state 0 shows it.
            mUnreadIv.setVisibility(itemType == 6 && audioPlayState == 1 && state != 2 ? View.VISIBLE : View.GONE);
        }
    }

    public void setAvatar(Bitmap bitmap) {
        IMItemViewHelper.setAvatar(mHeadIv, mIsService, bitmap);
    }

    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }
}
