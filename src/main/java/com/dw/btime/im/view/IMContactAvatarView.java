/*
 * Small selectable contact avatar: the constructor inflates an image plus an overlay into this
 * frame and reports the uid when the image is tapped. setChoosed toggles the overlay to mark
 * selection. Every image loader callback is routed to setImage, which ignores null, so placeholder
 * and error callbacks keep whatever image is already shown.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;

public class IMContactAvatarView extends FrameLayout implements ITarget<Bitmap> {
    private ImageView avatarView;
    private ImageView overlayView;
    private long uid;
    private OnAvatarClickListener listener;
    private boolean choosed;

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.listener = listener;
    }

    public IMContactAvatarView(Context context, final long uid) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View item = inflater.inflate(R.layout.im_contact_select_avatar, this, true);
        avatarView = (ImageView) item.findViewById(R.id.avatar);
        overlayView = (ImageView) item.findViewById(R.id.avatar_overlay);
        this.uid = uid;
        // The handler captures the constructor's uid parameter, not the field, so a later setUid
        // does not change the uid it reports.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(uid);
                }
            }
        });
    }

    public void setImage(Bitmap srcBitmap) {
        if (avatarView != null) {
            // A null bitmap is skipped, leaving the existing image.
            if (srcBitmap != null) {
                avatarView.setImageBitmap(srcBitmap);
            }
        }
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isChoosed() {
        return choosed;
    }

    /**
     * Stores the flag and shows the overlay only while chosen.
     */
    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
        if (choosed) {
            overlayView.setVisibility(VISIBLE);
        } else {
            overlayView.setVisibility(GONE);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int resId) {
        loadResult(null, resId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int resId) {
        loadResult(null, resId);
    }

    @Override
    public void loadResult(Bitmap srcBitmap, int resId) {
        setImage(srcBitmap);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(long uid);
    }
}
