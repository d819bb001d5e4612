/*
 * Lays out four square thumbnails in one row, sized from the screen width, as part of an
 * activity's image grid. Thumb sizes are computed and applied in onFinishInflate. setThumb fills
 * local slots 0 to 3, while taps report grid indices 3 to 6 to the shared listener, and only when
 * the view's tag is "four". setFileItemWH passes the computed size to FileItem entries that have
 * no display size yet.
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
 * 日程布局图片内容，4张图片横跨布局
 */
public class ActivityImgFourHorizontalItemView extends LinearLayout {
    private ImageView thumbOne;
    private ImageView thumbTwo;
    private ImageView thumbThree;
    private ImageView thumbFour;

    /**
     * Side of each square thumb in pixels; it stays 0 until onFinishInflate has run, so
     * setFileItemWH must be called after inflation.
     */
    private int thumbWidth;
    private int thumbHeight;

    private ActivityImgItemView.OnActivityImgClickListener clickListener;

    public ActivityImgFourHorizontalItemView(Context context) {
        super(context);
    }

    public ActivityImgFourHorizontalItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityImgFourHorizontalItemView(Context context, @Nullable AttributeSet attrs,
                                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbOne = (ImageView)findViewById(R.id.thumb1);
        thumbTwo = (ImageView)findViewById(R.id.thumb2);
        thumbThree = (ImageView)findViewById(R.id.thumb3);
        thumbFour = (ImageView)findViewById(R.id.thumb4);
        initThumbSize();

        thumbOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each thumb adds 3 to its local slot when reporting: thumbOne reports 3 and
                // thumbFour reports 6. Any tag other than "four" makes the tap report nothing.
                if (clickListener != null && getTag().equals("four")) {
                    clickListener.onThumbClick(3);
                }
            }
        });
        thumbTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && getTag().equals("four")) {
                    clickListener.onThumbClick(4);
                }
            }
        });
        thumbThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && getTag().equals("four")) {
                    clickListener.onThumbClick(5);
                }
            }
        });
        thumbFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && getTag().equals("four")) {
                    clickListener.onThumbClick(6);
                }
            }
        });
    }

    private void initThumbSize() {
        int divideW = getResources().getDimensionPixelSize(R.dimen.timeline_activity_image_div_width);
        // Four thumbs need three dividers between them plus padding on both sides. Example: a 1080
        // px screen, a 6 px divider and 30 px padding give 1080 - 18 - 60 = 1002.
        thumbWidth = ScreenUtils.getScreenWidth(getContext())
                - 3 * divideW
                - 2 * getResources().getDimensionPixelSize(R.dimen.timeline_activity_image_padding);
        // Integer division drops the remainder: 1002 / 4 gives 250 px, leaving 2 px unassigned.
        thumbWidth /= 4;
        thumbHeight = thumbWidth;

        applyThumbLayout(thumbOne);
        applyThumbLayout(thumbTwo);
        applyThumbLayout(thumbThree);
        applyThumbLayout(thumbFour);
    }

    private void applyThumbLayout(ImageView iv) {
        if (iv == null) {
            return;
        }
        // Width 0 with weight 1 makes the LinearLayout share the row evenly among the four thumbs,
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
        // These are local slots 0 to 3, not the 3 to 6 indices that taps report; any other index
        // is ignored.
        if (index == 0) {
            setThumbImage(thumbOne, bmp);
        }else if (index == 1) {
            setThumbImage(thumbTwo, bmp);
        }else if (index == 2) {
            setThumbImage(thumbThree, bmp);
        }else if (index == 3) {
            setThumbImage(thumbFour, bmp);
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
        // both overwritten with the thumb size.
        if (fileItem.displayWidth > 0 && fileItem.displayHeight > 0) {
            return;
        }
        fileItem.displayWidth = thumbWidth;
        fileItem.displayHeight = thumbHeight;
    }

    /**
     * Uses the listener interface declared in ActivityImgItemView, so one listener can serve the
     * rows of different image layouts.
     */
    public void setListener(ActivityImgItemView.OnActivityImgClickListener listener) {
        this.clickListener = listener;
    }
}
