/*
 * Sizes three photo thumbnails so the first is a large square and the other two are small square
 * cells, and reports taps as photo indices 0, 1 and 2. Once inflated it finds the images, computes
 * the cell and merged sizes from the screen width, and installs handlers that call the listener
 * from setListener only when the view's tag is "triple". Callers then load images through setThumb
 * and can seed a FileItem's display size with either the cell or the merged size.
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

public class ActivityImgTripleItemView extends LinearLayout {
    private ImageView firstThumb;
    private ImageView secondThumb;
    private ImageView thirdThumb;
    /**
     * Small square cell size and the merged size of the first thumbnail, each set once in
     * updateThumbSize and 0 before inflation.
     */
    private int cellWidth;
    private int cellHeight;
    private int mergedWidth;
    private int mergedHeight;
    private ActivityImgItemView.OnActivityImgClickListener clickListener;

    public ActivityImgTripleItemView(Context context) {
        super(context);
    }

    public ActivityImgTripleItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityImgTripleItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstThumb = (ImageView) findViewById(R.id.thumb1);
        secondThumb = (ImageView) findViewById(R.id.thumb2);
        thirdThumb = (ImageView) findViewById(R.id.thumb3);
        // Sizing runs after the lookups so the thumbnails exist; the handlers read clickListener
        // at tap time, so setListener may come later.
        updateThumbSize();
        firstThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Taps are reported only when the view's tag is "triple"; with any other tag
                    // nothing happens.
                    if (getTag().equals("triple")) {
                        clickListener.onThumbClick(0);
                    }
                }
            }
        });
        secondThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    if (getTag().equals("triple")) {
                        clickListener.onThumbClick(1);
                    }
                }
            }
        });
        thirdThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    if (getTag().equals("triple")) {
                        clickListener.onThumbClick(2);
                    }
                }
            }
        });
    }

    private void updateThumbSize() {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int div = getResources().getDimensionPixelSize(R.dimen.timeline_activity_image_div_width);
        int padding = getResources().getDimensionPixelSize(R.dimen.timeline_activity_image_padding);
        // Same cell as the three-across rows, e.g. (1080 - 12 - 60) / 3 = 336 px for a 1080 px
        // screen, 6 px gaps and 30 px padding.
        int cellWidth = (screenWidth - div * 2 - padding * 2) / 3;
        int cellHeight = cellWidth;

        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // The merged thumbnail's side equals two cells plus one gap, e.g. 336 * 2 + 6 = 678 px,
        // and it stays square.
        this.mergedWidth = cellWidth * 2 + div;
        this.mergedHeight = mergedWidth;

        applyMergedSize(firstThumb);
        applyLinearSize(secondThumb);
        applyLinearSize(thirdThumb);
    }

    private void applyLinearSize(ImageView view) {
        if (view == null) return;
        // Both sides get fixed pixel sizes with no weight, so each cell keeps exactly cellWidth by
        // cellHeight.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(cellWidth, cellHeight);
        } else {
            lp.height = cellHeight;
            lp.width = cellWidth;
        }
        view.setLayoutParams(lp);
    }

    private void applyMergedSize(ImageView view) {
        if (view == null) return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(mergedWidth, mergedHeight);
        } else {
            lp.height = mergedHeight;
            lp.width = mergedWidth;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Index 0 is the merged thumbnail, 1 and 2 are the cells; any other index is ignored.
     */
    public void setThumb(Bitmap bitmap, int index) {
        if (index == 0) {
            setThumbBitmap(firstThumb, bitmap);
        } else if (index == 1) {
            setThumbBitmap(secondThumb, bitmap);
        } else if (index == 2) {
            setThumbBitmap(thirdThumb, bitmap);
        }
    }

    private void setThumbBitmap(ImageView view, Bitmap bitmap) {
        if (view == null) return;
        // A null bitmap shows a flat color placeholder, replacing the previous image.
        if (bitmap == null) {
            ColorDrawable cd = new ColorDrawable(-1118482);
            view.setImageDrawable(cd);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    public void setFileItemWH(FileItem fileItem, boolean cell) {
        if (fileItem == null) return;
        if (fileItem.displayWidth > 0 && fileItem.displayHeight > 0)
            return;
        // Both sides are kept when already positive; otherwise true picks the cell size and false
        // the merged size, e.g. 336 or 678 px in the example above.
        fileItem.displayWidth = cell ? cellWidth : mergedWidth;
        fileItem.displayHeight = cell ? cellHeight : mergedHeight;
    }


    public void setListener(ActivityImgItemView.OnActivityImgClickListener mListener) {
        this.clickListener = mListener;
    }
}
