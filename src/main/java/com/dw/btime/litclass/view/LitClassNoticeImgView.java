/*
 * Lays out the image strip of a class notice as square thumbnails sized from the screen width. One
 * or two media items fill two half-width cells. Three or more fill three third-width cells, where
 * the third cell is a composite view that can show a count of the extra images. setInfo sets both
 * the on-screen size of each cell and the displayWidth/displayHeight of the matching FileItems, so
 * image requests made from those items afterwards ask for the same square size. Loaded bitmaps
 * come back through setThumb by position, and taps are reported to an OnThumbClickListener as
 * positions 0 to 2.
 */
package com.dw.btime.litclass.view;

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
import com.dw.btime.view.MonitorTextView;

import java.util.List;

public class LitClassNoticeImgView extends LinearLayout {
    private View multThumb;
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private MonitorTextView numTv;

    /**
     * These three measurements are captured once in onFinishInflate and are the only inputs to the
     * thumbnail size math in setInfo.
     */
    private int screenWidth;
    private int contentPadding;
    private int subPadding;

    private OnThumbClickListener listener;

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        this.listener = listener;
    }

    public LitClassNoticeImgView(Context context) {
        super(context);
    }

    public LitClassNoticeImgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LitClassNoticeImgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        multThumb = findViewById(R.id.mult_thumb);
        thumb1 = (ImageView) findViewById(R.id.thumb1);
        thumb2 = (ImageView) findViewById(R.id.thumb2);
        thumb3 = (ImageView) findViewById(R.id.thumb3);
        numTv = (MonitorTextView) findViewById(R.id.num_tv);

        screenWidth = ScreenUtils.getScreenWidth(getContext());
        contentPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding);
        subPadding = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_list_img_sub_padding);

        // Each tap listener reads the listener field at tap time, so a listener set after
        // inflation still receives taps.
        thumb1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThumbClick(0);
                }
            }
        });

        thumb2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThumbClick(1);
                }
            }
        });

        // The third position is wired to the composite container rather than to thumb3, so a tap
        // anywhere in that cell, count label included, reports position 2.
        multThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThumbClick(2);
                }
            }
        });
    }

    /**
     * A null list leaves every child as it was. The size branch chooses between a two-column and a
     * three-column layout.
     */
    public void setInfo(List<FileItem> mediaDataList) {
        if (mediaDataList != null) {
            if (mediaDataList.size() <= 2) {
                // Two columns share the width left after both content paddings and one gap. For
                // example, with screenWidth 1080, contentPadding 30 and subPadding 15 the result
                // is (1080 - 60 - 15) / 2 = 502, after integer division.
                int widthHei = (screenWidth - 2 * contentPadding - subPadding) / 2;
                setViewVisible(multThumb, false);
                setViewVisible(thumb1, true);
                // Only a size of exactly 1 hides the second thumb. Any other size on this branch,
                // 0 included, sizes and shows both thumbs.
                if (mediaDataList.size() == 1) {
                    setViewVisible(thumb2, false);
                    setViewSize(thumb1, widthHei, widthHei);
                } else {
                    setViewSize(thumb1, widthHei, widthHei);
                    setViewSize(thumb2, widthHei, widthHei);
                    setViewVisible(thumb2, true);
                }

                // Every item in the list receives the cell size, and null entries are skipped.
                for (FileItem mediaData : mediaDataList) {
                    if (mediaData == null) {
                        continue;
                    }

                    mediaData.displayWidth = widthHei;
                    mediaData.displayHeight = widthHei;
                }

            } else {
                // Three columns leave room for two gaps. With the same figures the result is (1080
                // - 60 - 30) / 3 = 330.
                int widthHei = (screenWidth - 2 * contentPadding - 2 * subPadding) / 3;
                setViewVisible(multThumb, true);
                setViewVisible(thumb1, true);
                setViewVisible(thumb2, true);

                setViewSize(thumb1, widthHei, widthHei);
                setViewSize(thumb2, widthHei, widthHei);
                setViewSize(multThumb, widthHei, widthHei);

                // The count label shows the number of images beyond the first two. Five images
                // display 3, and exactly three images hide the label.
                if (mediaDataList.size() == 3) {
                    setViewVisible(numTv, false);
                } else {
                    setViewVisible(numTv, true);
                    numTv.setText(getResources().getString(R.string.str_lit_notice_img_num_format, mediaDataList.size() - 2));
                }

                // Only the first three items are given the cell size, because only three cells are
                // displayed.
                int num = Math.min(mediaDataList.size(), 3);
                for(int i = 0; i < num; i++) {
                    FileItem mediaData = mediaDataList.get(i);
                    if (mediaData != null) {
                        mediaData.displayWidth = widthHei;
                        mediaData.displayHeight = widthHei;
                    }
                }

            }
        }
    }

    /**
     * Casts to this class's LinearLayout.LayoutParams, so each target view's existing params have
     * to be of that type or a ClassCastException follows. The weight is forced to 0 so that the
     * fixed pixel size is not changed by weight distribution.
     */
    private void setViewSize(View view, int w, int h) {
        if (view == null) {
            return;
        }

        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(w, h);
            layoutParams.weight = 0;
        } else {
            layoutParams.weight = 0;
            layoutParams.width = w;
            layoutParams.height = h;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Acts only when the visibility actually has to change. Hiding always uses GONE, and INVISIBLE
     * counts as hidden when showing.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }

        int v = view.getVisibility();
        if (visible) {
            if (v == View.GONE || v == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (v == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public interface OnThumbClickListener {
        public void onThumbClick(int position);
    }

    /**
     * Any position other than 0 or 1 goes to thumb3, the image inside the composite third cell.
     */
    public void setThumb(int position, Bitmap image) {
        if (position == 0) {
            setThumbImage(thumb1, image);
        } else if (position == 1) {
            setThumbImage(thumb2, image);
        } else {
            setThumbImage(thumb3, image);
        }
    }

    private void setThumbImage(ImageView thumb, Bitmap image) {
        if (thumb == null) {
            return;
        }
        // A null image falls back to a flat light grey fill, so an empty cell keeps its square
        // shape.
        if (image == null) {
            thumb.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumb.setImageBitmap(image);
        }
    }


}
