/*
 * Shows an image message in the subscription conversation on top of IMBaseImageItemView, laying
 * out the item's first file and overlaying its upload state. The mask, progress text and progress
 * bar appear only while the item is local and not failed.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.im.view.IMBaseImageItemView;

public class ScriptionClientA3ItemView extends IMBaseImageItemView {

    public ScriptionClientA3ItemView(Context context) {
        super(context);
    }

    public ScriptionClientA3ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionClientA3ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setInfo(ScriptionItem item) {
        // Reset before the null check so a recycled view never keeps the long-image flag from an
        // earlier message.
        mIsLongImage = false;
        if (item != null) {
            mLogTrackInfo = item.logTrackInfo;
            setAvatar(null);
            mMsgId = item.mid;
            // Narrowing to int keeps only the low 32 bits of mid.
            mLocaId = (int) item.mid;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                layoutPhotoView(item.fileItemList.get(0));
            } else {
                // Without file items the thumbnail is cleared with setThumb(null).
                setThumb(null);
            }
            if (item.local > 0) {
                if (item.local == 3) {
                    mFailed_iv.setVisibility(View.VISIBLE);
                    mUploading_mask.setVisibility(View.GONE);
                    mProTv.setVisibility(GONE);
                    mProgress_bar.setVisibility(GONE);
                } else {
                    mFailed_iv.setVisibility(View.GONE);
                    mUploading_mask.setVisibility(View.VISIBLE);
                    mProTv.setVisibility(VISIBLE);
                    // Progress is clamped to 0..100 before display, e.g. 130 shows "100%" and -5
                    // shows "0%".
                    int progress = Math.min(Math.max(0, item.progress), 100);
                    String proStr = String.valueOf(progress) + "%";
                    mProTv.setText(proStr);
                    mProgress_bar.setVisibility(View.VISIBLE);
                }
            } else {
                mFailed_iv.setVisibility(View.GONE);
                mUploading_mask.setVisibility(View.GONE);
                mProTv.setVisibility(GONE);
                mProgress_bar.setVisibility(GONE);
            }
        }
    }

}
