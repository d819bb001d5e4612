/*
 * Draws one picture message in a chat list and forwards its taps to an OnMessageOpListener.
 * setInfo copies the message ids, binds the name and resets the avatar. It then sizes the
 * thumbnail from the first file and shows either the failed-send icon or the upload mask. Bitmaps
 * arrive later through the two ITarget objects returned by getAvatar and getThumb. Call
 * setNeedHideBirth before setInfo, since the name is bound there.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;

/**
 * Chat row for a picture: avatar, sender name, thumbnail and upload state. Subclasses call
 * initViews() from onFinishInflate().
 */
public class IMBaseImageItemView extends RelativeLayout {
    protected ImageView mHeadIv;
    protected TextView mNameTv;
    protected ImageView mThumbIv;
    protected ImageView mFailed_iv;
    protected View mUploading_mask;
    protected TextView mProTv;
    protected ProgressBar mProgress_bar;

    /**
     * Ids of the bound message, which the listeners read when a tap happens, so they always act on
     * the message bound last.
     */
    protected long mMsgId;
    protected long mUid;
    protected int mLocaId;
    protected boolean mIsLongImage;
    protected String mLogTrackInfo;
    /**
     * Set by bindName; when true, setAvatar shows the service icon whatever bitmap is loaded.
     */
    protected boolean mIsService;
    protected OnMessageOpListener mListener;

    private boolean needHideBirth;

    /**
     * Kept as final fields so the loader receives the same target object for this row on every
     * call.
     */
    private final SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int requestTag) {
            setAvatar(bitmap);
        }
    };
    private final SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int requestTag) {
            setThumb(bitmap);
        }
    };

    public IMBaseImageItemView(Context context) {
        super(context);
    }

    public IMBaseImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The exact-class check stops this call for subclasses, which run initViews from their own
        // onFinishInflate. Without it, a subclass that overrides initViews would have it run
        // twice.
        if (getClass() == IMBaseImageItemView.class) {
            initViews();
        }
    }

    protected void initViews() {
        mHeadIv = findViewById(R.id.head_iv);
        mNameTv = findViewById(R.id.name_tv);
        mThumbIv = findViewById(R.id.thumb_iv);
        mFailed_iv = findViewById(R.id.failed_iv);
        mUploading_mask = findViewById(R.id.uploading_mask);
        mProTv = findViewById(R.id.progress_tv);
        mProgress_bar = findViewById(R.id.progressbar);

        // A picture tap reports content type 2; the video subclass replaces this listener with one
        // that reports 6.
        mThumbIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContentClick(2, mMsgId, null, false);
                }
            }
        });
        mThumbIv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                // Returning true consumes the long press, so no click fires after it.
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
        mFailed_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onResend(mLocaId, false);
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
        mLocaId = item.localId;
        // Reset before the layout step so that a message with no file does not keep the flag from
        // an earlier message.
        mIsLongImage = false;
        mIsService = IMItemViewHelper.bindName(mNameTv, item, needHideBirth);
        // Shows the default or service icon straight away, until the loader delivers a bitmap.
        setAvatar(null);
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            layoutPhotoView(item.fileItemList.get(0));
        }
        // Status 3 outside the failed list is a failed send; any status other than 2 is still
        // uploading and shows its progress.
        if (!item.isInFailedList && item.status == 3) {
            setUploadState(false, 0);
            mFailed_iv.setVisibility(View.VISIBLE);
        } else {
            mFailed_iv.setVisibility(View.GONE);
            // Example: status 1 with progress 40 shows the mask and "40%"; status 2 hides all
            // three views.
            setUploadState(item.status != 2, item.progress);
        }
    }

    protected void setUploadState(boolean uploading, int progress) {
        int v = uploading ? View.VISIBLE : View.GONE;
        mUploading_mask.setVisibility(v);
        mProTv.setVisibility(v);
        mProgress_bar.setVisibility(v);
        if (uploading) {
            // Progress is clamped to 0..100, so -5 shows "0%" and 120 shows "100%".
            mProTv.setText(Math.min(Math.max(0, progress), 100) + "%");
        }
    }

    protected void layoutPhotoView(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }
        mIsLongImage = FileDataUtils.isLongImage(fileItem);
        IMItemViewHelper.layoutThumb(mThumbIv, fileItem);
    }

    public void setThumb(Bitmap bitmap) {
        if (mThumbIv == null) {
            return;
        }
        if (bitmap == null) {
            // With no bitmap, a light grey fill keeps the sized thumbnail box visible.
            mThumbIv.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            mThumbIv.setImageBitmap(bitmap);
        }
    }

    public void setAvatar(Bitmap bitmap) {
        IMItemViewHelper.setAvatar(mHeadIv, mIsService, bitmap);
    }

    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
}
