/*
 * Reuses the picture row for video. It adds the duration label and swaps the thumbnail tap to
 * content type 6. After the base class sizes the thumbnail, it shows the clip length read from the
 * same file's metadata.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.FileItem;

/**
 * Chat row for a video: the picture row plus the clip length; a tap plays the video.
 */
public class IMBaseVideoItemView extends IMBaseImageItemView {
    protected TextView mDurationTv;

    public IMBaseVideoItemView(Context context) {
        super(context);
    }

    public IMBaseVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseVideoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Same exact-class check as the base, so initViews runs once, from the most derived class.
        if (getClass() == IMBaseVideoItemView.class) {
            initViews();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mDurationTv = findViewById(R.id.duration_tv);
        mThumbIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContentClick(6, mMsgId, null, false);
                }
            }
        });
    }

    @Override
    protected void layoutPhotoView(FileItem fileItem) {
        super.layoutPhotoView(fileItem);
        // Index 2 of mediaInfo is the duration in ms, rounded here to whole seconds.
        int sec = IMItemViewHelper.seconds(IMItemViewHelper.mediaInfo(fileItem)[2]);
        if (sec > 0) {
            // Example: 125 s prints "2:05"; a zero or unknown length hides the label.
            mDurationTv.setText(String.format("%d:%02d", sec / 60, sec % 60));
            mDurationTv.setVisibility(View.VISIBLE);
        } else {
            mDurationTv.setVisibility(View.GONE);
        }
    }
}
