package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

/**
 * The thumbnails of a record: one large tile, or a grid (two or three a row, four as two by two)
 * across the width left between the margins. Each file gets the size of its tile and its index;
 * a tap on a tile reports the index.
 */
public class ActiImageView extends ViewGroup {

    public interface OnThumbClickListener {
        void onThumbClick(int index);
    }

    private int thumbNum;
    private int columns = 1;
    private int cellWidth;
    private int cellHeight;
    private int space;
    private OnThumbClickListener listener;

    public ActiImageView(Context context) {
        super(context);
    }

    public ActiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnThumbClickListener listener) {
        this.listener = listener;
    }

    /** Shows num tiles, making the missing ones. */
    public void setThumbNum(int num) {
        thumbNum = num;
        for (int i = getChildCount(); i < num; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onThumbClick(index);
                    }
                }
            });
            addView(iv);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i < num ? VISIBLE : GONE);
        }
        requestLayout();
    }

    /**
     * Sizes the tiles for the width screenWidth - leftMargin - rightMargin, space apart, and
     * writes each tile's size and index into its file.
     */
    public void setImageViewState(List<FileItem> files, int screenWidth, int leftMargin, int rightMargin, int space) {
        this.space = space;
        int width = screenWidth - leftMargin - rightMargin;
        if (thumbNum <= 1) {
            columns = 1;
            cellWidth = width * 2 / 3;
        } else {
            columns = (thumbNum == 2 || thumbNum == 4) ? 2 : 3;
            cellWidth = (width - space * (columns - 1)) / columns;
        }
        cellHeight = cellWidth;
        if (files != null) {
            for (int i = 0; i < files.size() && i < thumbNum; i++) {
                FileItem file = files.get(i);
                if (file != null) {
                    file.index = i;
                    file.displayWidth = cellWidth;
                    file.displayHeight = cellHeight;
                }
            }
        }
        requestLayout();
    }

    /** A null bitmap shows the empty tile. */
    public void setImage(Bitmap bitmap, int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        ImageView iv = (ImageView) getChildAt(index);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = thumbNum <= 0 ? 0 : (thumbNum + columns - 1) / columns;
        int spec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < thumbNum && i < getChildCount(); i++) {
            getChildAt(i).measure(spec, hSpec);
        }
        int w = columns * cellWidth + (columns - 1) * space;
        int h = rows == 0 ? 0 : rows * cellHeight + (rows - 1) * space;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < thumbNum && i < getChildCount(); i++) {
            int x = (i % columns) * (cellWidth + space);
            int y = (i / columns) * (cellHeight + space);
            getChildAt(i).layout(x, y, x + cellWidth, y + cellHeight);
        }
    }
}
