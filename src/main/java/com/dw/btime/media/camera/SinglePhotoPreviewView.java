/*
 * Builds its children in code: a photo filling the frame and a bottom bar over it holding two
 * equal-width buttons whose clicks go to one listener. The setters only change layout params of
 * those two children, so callers position the photo and size the bar after construction.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;

/**
 * Shows the photo just taken with back (retake) and next (use it) buttons under it.
 */
public class SinglePhotoPreviewView extends FrameLayout {
    public interface OnActionButtonClickListener {
        void onBackClick();

        void onNextClick();
    }

    private final ImageView mPhoto;
    private final LinearLayout mBottom;
    private OnActionButtonClickListener mListener;

    public SinglePhotoPreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // A clickable view consumes the touches it gets, so taps on empty areas don't reach views
        // behind it.
        setClickable(true);
        mPhoto = new ImageView(context);
        mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPhoto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP));
        mBottom = new LinearLayout(context);
        mBottom.setGravity(Gravity.CENTER_VERTICAL);
        // The bar is added after the photo and so is drawn over its lower edge unless the setters
        // below move the photo clear of it.
        addView(mBottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        Button back = new Button(context);
        back.setText(R.string.str_camera_retake);
        Button next = new Button(context);
        next.setText(R.string.str_camera_use_photo);
        // Width 0 with weight 1 makes the two buttons share the row evenly, each with 40 pixels on
        // both sides.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(40, 0, 40, 0);
        mBottom.addView(back, lp);
        // A copy of lp, so each button has its own params object.
        mBottom.addView(next, new LinearLayout.LayoutParams(lp));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks on either button do nothing.
                if (mListener != null) {
                    mListener.onBackClick();
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNextClick();
                }
            }
        });
    }

    public void setOnActionButtonClickListener(OnActionButtonClickListener listener) {
        mListener = listener;
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        mPhoto.setImageBitmap(bitmap);
    }

    public void setPhotoMarginTop(int margin) {
        ((LayoutParams) mPhoto.getLayoutParams()).topMargin = margin;
        mPhoto.requestLayout();
    }

    public void setPhotoImageHeight(int height) {
        // Replaces MATCH_PARENT, so the photo no longer fills the frame.
        mPhoto.getLayoutParams().height = height;
        mPhoto.requestLayout();
    }

    public void setBottomLayoutHeight(int height) {
        mBottom.getLayoutParams().height = height;
        mBottom.requestLayout();
    }
}
