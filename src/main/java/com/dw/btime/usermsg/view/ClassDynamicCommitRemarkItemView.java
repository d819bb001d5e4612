/*
 * Renders a homework submission or remark row from a ClassDynamicHomeworkSubmitItem. After
 * inflation it binds the shared base views and forwards avatar taps to the avatar listener with
 * the owner id, teacher flag and sid. setInfo fills in the divider, the title suffix, the relative
 * time and the thumbnail area. It also records in defaultAudioThumb whether an audio submission
 * has no file items. The thumbTarget handed out by getThumb reads that flag when an image load
 * finishes, so a null result can fall back to the default audio picture.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class ClassDynamicCommitRemarkItemView extends DynamicListBaseItemView {
    private ImageView photoIv;
    private MonitorTextView desTv;
    private ImageView playBtn;
    /**
     * True only while the bound item is audio with no file items; reset at the start of each
     * setInfo so a value from a previous bind does not carry over.
     */
    private boolean defaultAudioThumb;
    public ClassDynamicCommitRemarkItemView(Context context) {
        super(context);
    }

    public ClassDynamicCommitRemarkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mDivLine = (ImageView) findViewById(R.id.div);
        photoIv = (ImageView) findViewById(R.id.photo);
        playBtn = (ImageView) findViewById(R.id.btn_play);
        desTv = (MonitorTextView) findViewById(R.id.des_tv);

        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnAvatarClickListener != null)
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, mSid);
            }
        });
    }

    /**
     * isRemark picks which string is appended to the title: the remark one or the submit one. A
     * null info leaves every view as it was, and an empty title leaves the old title text in
     * place.
     */
    public void setInfo(ClassDynamicHomeworkSubmitItem info, boolean isRemark) {
        defaultAudioThumb = false;
        if(info != null) {
            mCid = info.cid;
            mOwnerId = info.ownId;
            if(info.needDiv) {
                mDivLine.setVisibility(View.VISIBLE);
            } else {
                mDivLine.setVisibility(View.GONE);
            }

            String title = info.title;
            if(!TextUtils.isEmpty(title)) {
                if(isRemark) {
                    mTitleTv.setText(title + getResources().getString(R.string.str_class_dynamic_homework_remark));
                } else {
                    mTitleTv.setText(title + getResources().getString(R.string.str_class_dynamic_homework_submit));
                }
            }

            // createtime is turned into a relative span by Common.getTimeSpan and then placed into
            // the visit-time format string.
            CharSequence dynamicDes = Common.getTimeSpan(getContext(), info.createtime);
            String timeDes = getContext().getString(R.string.str_add_relationship_visit_time, dynamicDes);
            mTimeTv.setText(timeDes);
            mTimeTv.setVisibility(View.VISIBLE);
            // With file items, the photo replaces the description and playBtn shows a video or
            // audio flag, while a picture shows no flag; any other homeworkType leaves playBtn as
            // it was.
            if(info.fileItemList != null && !info.fileItemList.isEmpty()) {
                desTv.setVisibility(View.GONE);
                photoIv.setVisibility(View.VISIBLE);
                // homework types: 0 picture, 1 video, 2 audio
                if(info.homeworkType == 1) {
                    playBtn.setVisibility(View.VISIBLE);
                    playBtn.setImageResource(R.drawable.ic_dynamic_video_flag_small);
                } else if(info.homeworkType == 0) {
                    playBtn.setVisibility(View.GONE);
                } else if(info.homeworkType == 2) {
                    playBtn.setVisibility(View.VISIBLE);
                    playBtn.setImageResource(R.drawable.ic_dynamic_audio_flag);
                }
            } else {
                playBtn.setVisibility(View.GONE);
                // Audio without file items still fills the photo slot, using the default audio
                // background, and sets defaultAudioThumb for later image loads.
                if(info.homeworkType == 2) {
                    defaultAudioThumb = true;
                    photoIv.setImageResource(R.drawable.bg_dynamic_audio_default);
                    photoIv.setVisibility(View.VISIBLE);
                    desTv.setVisibility(View.GONE);
                } else {
                    photoIv.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(info.des)) {
                        desTv.setBTText(info.des);
                        desTv.setVisibility(View.VISIBLE);
                    } else {
                        // The text is cleared as well as hidden, so no description from an earlier
                        // bind stays in the view.
                        desTv.setBTText("");
                        desTv.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * A null bitmap clears the photo.
     */
    public void setThumb(final Bitmap bitmap) {
        if(photoIv != null) {
            photoIv.setImageBitmap(bitmap);
        }
    }

    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int loadedFrom) {
            setBitmapResult(bitmap, loadedFrom);
        }

        public void setBitmapResult(Bitmap bitmap, int loadedFrom) {
            // A loaded bitmap is always shown. A null result falls back to the default audio
            // picture decoded from resources only when defaultAudioThumb is set; otherwise it
            // clears the photo. Example: audio item with no files, load returns null, flag true,
            // so the default picture is shown.
            if(bitmap != null || !defaultAudioThumb) {
                setThumb(bitmap);
            } else {
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dynamic_audio_default);
                setThumb(defaultBitmap);
            }
        }
    };

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
}
