/*
 * Shows one row of three square photo thumbnails within a larger photo grid, and turns a tap on a
 * thumbnail into that photo's index in the whole set. After inflation it looks up its views, sizes
 * the thumbnails from the screen width, and installs click handlers. The handlers read the view's
 * tag (top, mid or bottom row) and the photo count stored by setPhotoNumTv to pick the index
 * passed to the listener from setListener. Callers fill images through setThumb, can toggle the
 * count overlay with setNumViewVisible, and can seed a FileItem's display size with the thumbnail
 * size.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

public class ActivityImgTripleHorizontalItemView extends LinearLayout {
    private ImageView firstThumb;
    private ImageView secondThumb;
    private ImageView thirdThumb;
    private View numView;
    private MonitorTextView numTv;

    /**
     * Side length in pixels of each thumbnail, set once by updateThumbSize and 0 before inflation;
     * both values are equal because cells are square.
     */
    private int thumbWidth;
    private int thumbHeight;

    private ActivityImgItemView.OnActivityImgClickListener clickListener;
    /**
     * Total number of photos in the grid, stored by setPhotoNumTv and 0 until then; the mid and
     * bottom row handlers use it to offset their indices.
     */
    private int photoNum;

    public ActivityImgTripleHorizontalItemView(Context context) {
        super(context);
    }

    public ActivityImgTripleHorizontalItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityImgTripleHorizontalItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstThumb = (ImageView) findViewById(R.id.thumb1);
        secondThumb = (ImageView) findViewById(R.id.thumb2);
        thirdThumb = (ImageView) findViewById(R.id.thumb3);
        numView = findViewById(R.id.num_view);
        numTv = (MonitorTextView) findViewById(R.id.num_tv);
        // Sizing runs after the lookups above so the thumbnails exist to be resized; the handlers
        // read clickListener and photoNum at tap time, so both may be set after inflation.
        updateThumbSize();
        firstThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The tag names the row this view fills; the top row maps to indices 0, 1 and
                    // 2 whatever the count.
                    if (getTag().equals("triple_horizontal_top")) {
                        clickListener.onThumbClick(0);
                    } else if (getTag().equals("triple_horizontal_mid")) {
                        // The mid row starts at index 2 with 5 or 8 photos and at 3 with 6 or at
                        // least 9 photos; any other count reports nothing, so with 9 photos this
                        // first thumbnail reports 3.
                        if (photoNum == 5)
                            clickListener.onThumbClick(2);
                        else if (photoNum == 6)
                            clickListener.onThumbClick(3);
                        else if (photoNum == 8)
                            clickListener.onThumbClick(2);
                        else if (photoNum >= 9)
                            clickListener.onThumbClick(3);
                    } else if (getTag().equals("triple_horizontal_bottom")) {
                        // The bottom row starts at 5 with 8 photos and at 6 with 9 or more, so
                        // with 10 photos this thumbnail reports 6.
                        if (photoNum == 8)
                            clickListener.onThumbClick(5);
                        else if (photoNum >= 9)
                            clickListener.onThumbClick(6);
                    }
                }
            }
        });
        secondThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    if (getTag().equals("triple_horizontal_top")) {
                        clickListener.onThumbClick(1);
                    } else if (getTag().equals("triple_horizontal_mid")) {
                        // Same offsets as the first thumbnail plus one: 3 or 4 in the mid row, 6
                        // or 7 in the bottom row.
                        if (photoNum == 5)
                            clickListener.onThumbClick(3);
                        else if (photoNum == 6)
                            clickListener.onThumbClick(4);
                        else if (photoNum == 8)
                            clickListener.onThumbClick(3);
                        else if (photoNum >= 9)
                            clickListener.onThumbClick(4);
                    } else if (getTag().equals("triple_horizontal_bottom")) {
                        if (photoNum == 8)
                            clickListener.onThumbClick(6);
                        else if (photoNum >= 9)
                            clickListener.onThumbClick(7);
                    }

                }
            }
        });
        thirdThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    if (getTag().equals("triple_horizontal_top")) {
                        clickListener.onThumbClick(2);
                    } else if (getTag().equals("triple_horizontal_mid")) {
                        // The last column adds two to the row start: 4 for 5 or 8 photos, 5 for 6
                        // or at least 9.
                        if (photoNum == 5) {
                            clickListener.onThumbClick(4);
                        } else if (photoNum == 6) {
                            clickListener.onThumbClick(5);
                        } else if (photoNum == 8) {
                            clickListener.onThumbClick(4);
                        } else if (photoNum >= 9) {
                            clickListener.onThumbClick(5);
                        }
                    } else if (getTag().equals("triple_horizontal_bottom")) {
                        if (photoNum == 8)
                            clickListener.onThumbClick(7);
                        else if (photoNum >= 9)
                            clickListener.onThumbClick(8);
                    }
                }
            }
        });
    }

    private void updateThumbSize() {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int div = getResources().getDimensionPixelSize(R.dimen.timeline_activity_image_div_width);
        int padding = getResources().getDimensionPixelSize(R.dimen.timeline_activity_image_padding);
        // Three equal square cells fill the screen width minus two gaps and the padding on both
        // sides; with a 1080 px screen, 6 px gaps and 30 px padding, (1080 - 12 - 60) / 3 = 336
        // px, and integer division drops any remainder.
        int cellWidth = (screenWidth - div * 2 - padding * 2) / 3;
        int cellHeight = cellWidth;
        thumbWidth = cellWidth;
        thumbHeight = cellHeight;
        applyLinearSize(firstThumb);
        applyLinearSize(secondThumb);
        // The third thumbnail goes through FrameLayout params, so the cast in applyFrameSize
        // requires its parent to be a FrameLayout.
        applyFrameSize(thirdThumb);
    }

    /**
     * Fixes the height to the cell size but sets width 0 with weight 1, so these two thumbnails
     * share the width the row leaves them equally rather than taking thumbWidth.
     */
    private void applyLinearSize(ImageView view) {
        if (view == null) return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(0, thumbHeight);
            lp.weight = 1;
        } else {
            lp.height = thumbHeight;
            lp.weight = 1;
            lp.width = 0;
        }
        view.setLayoutParams(lp);
    }

    private void applyFrameSize(ImageView view) {
        if (view == null) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
        } else {
            lp.height = thumbHeight;
            lp.width = thumbWidth;
        }
        view.setLayoutParams(lp);
    }

    public void setPhotoNumTv(int photoNum) {
        this.photoNum = photoNum;
        if (numTv != null) {
            // The label shows the count above 8, so 12 photos displays 4; the count itself is
            // stored even when the label is absent.
            numTv.setText(String.valueOf(photoNum - 8));
        }
    }

    public void setNumViewVisible(boolean visible) {
        setViewVisibility(numView, visible);
    }

    private void setViewVisibility(View view, boolean visible) {
        if (view == null) return;
        // Visibility changes only when it differs from the requested state, and hiding uses GONE
        // so the hidden view takes no space.
        int visiable = view.getVisibility();
        if (visible) {
            if (visiable == GONE || visiable == INVISIBLE)
                view.setVisibility(VISIBLE);
        } else {
            if (visiable == VISIBLE)
                view.setVisibility(GONE);
        }
    }

    /**
     * Indices 0 to 2 pick a thumbnail from first to third; any other index is ignored.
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
        // A null bitmap shows a flat color placeholder, replacing whatever image the view held
        // before.
        if (bitmap == null) {
            ColorDrawable cd = new ColorDrawable(-1118482);
            view.setImageDrawable(cd);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    public void setFileItemWH(FileItem fileItem) {
        if (fileItem == null) return;
        // A size already on the item is kept only when both sides are positive; otherwise both are
        // overwritten with the thumbnail size.
        if (fileItem.displayWidth > 0 && fileItem.displayHeight > 0)
            return;
        fileItem.displayWidth = thumbWidth;
        fileItem.displayHeight = thumbHeight;
    }


    public void setListener(ActivityImgItemView.OnActivityImgClickListener mListener) {
        this.clickListener = mListener;
    }
}
