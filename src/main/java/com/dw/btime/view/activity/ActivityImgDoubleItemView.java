/*
 * Lays out two square thumbnails side by side, sized from the screen width, as one row of an
 * activity's image grid. The view's tag, "double_top" or "double_bottom", decides whether taps
 * report image indices 0 and 1 or 2 and 3 to the shared listener, while setThumb takes only the
 * local slot 0 or 1. Sizes are computed in onFinishInflate, and setFileItemWH passes them to
 * FileItem entries that have no display size yet.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;

/**
 * 日程布局图片内容，2张图片的布局
 */
public class ActivityImgDoubleItemView extends LinearLayout {
    private ImageView leftIv;
    private ImageView rightIv;

    /**
     * Side of each square thumb in pixels; it stays 0 until onFinishInflate has run, so
     * setFileItemWH must be called after inflation.
     */
    private int thumbWidth;
    private int thumbHeight;

    private ActivityImgItemView.OnActivityImgClickListener clickListener;

    public ActivityImgDoubleItemView(Context context) {
        super(context);
    }

    public ActivityImgDoubleItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityImgDoubleItemView(Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftIv = (ImageView)findViewById(R.id.left_iv);
        rightIv = (ImageView)findViewById(R.id.right_iv);
        initThumbSize();

        leftIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The tag turns the local slot into a grid index: left is 0 on the top row and
                    // 2 on the bottom row. A tag other than these two makes the tap report
                    // nothing.
                    if (getTag().equals("double_top")) {
                        clickListener.onThumbClick(0);
                    }else if (getTag().equals("double_bottom")) {
                        clickListener.onThumbClick(2);
                    }
                }
            }
        });
        rightIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    if (getTag().equals("double_top")) {
                        clickListener.onThumbClick(1);
                    }else if (getTag().equals("double_bottom")) {
                        clickListener.onThumbClick(3);
                    }
                }
            }
        });
    }

    private void initThumbSize() {
        // Example: a 1080 px screen with a 6 px divider and 30 px padding gives 1080 - 6 - 60 =
        // 1014, halved to 507 px per thumb.
        thumbWidth = ScreenUtils.getScreenWidth(getContext())
                - getResources().getDimensionPixelSize(R.dimen.timeline_activity_image_div_width)
                - 2 * getResources().getDimensionPixelSize(R.dimen.timeline_activity_image_padding);
        thumbWidth /= 2;
        thumbHeight = thumbWidth;

        applyThumbLayout(leftIv);
        applyThumbLayout(rightIv);
    }

    private void applyThumbLayout(ImageView iv) {
        if (iv == null) {
            return;
        }
        // Width 0 with weight 1 makes the LinearLayout share the row evenly between both thumbs,
        // while the fixed height keeps them close to square.
        LinearLayout.LayoutParams layoutParams = (LayoutParams)iv.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(0, thumbHeight);
            layoutParams.weight = 1;
        } else {
            layoutParams.height = thumbHeight;
            layoutParams.weight = 1;
            layoutParams.width = 0;
        }
        iv.setLayoutParams(layoutParams);
    }

    public void setThumb(Bitmap bmp, int index) {
        // Indices other than 0 and 1 are ignored.
        if (index == 0) {
            setThumbImage(leftIv, bmp);
        }else if (index == 1) {
            setThumbImage(rightIv, bmp);
        }
    }

    private void setThumbImage(ImageView iv, Bitmap bmp) {
        if (iv == null) {
            return;
        }
        if (bmp == null){
            // A null bitmap shows an opaque light grey placeholder, replacing any earlier image in
            // the slot.
            iv.setImageDrawable(new ColorDrawable(0xFFeeeeee));
        }else {
            iv.setImageBitmap(bmp);
        }
    }

    /**
     * 设置Item展示的宽高
     */
    public void setFileItemWH(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }
        // Positive sizes already on the item are kept; only when either is zero or negative are
        // both overwritten.
        if (fileItem.displayWidth > 0 && fileItem.displayHeight > 0) {
            return;
        }
        fileItem.displayWidth = thumbWidth;
        fileItem.displayHeight = thumbHeight;
    }

    public void setListener(ActivityImgItemView.OnActivityImgClickListener listener) {
        this.clickListener = listener;
    }
}
