/*
 * Keeps the shown photos as two parallel lists, FileItems and their path or url strings, which
 * setFiles or setItems fill. Every child view is rebuilt from those lists whenever they, the
 * delete listener or the maximum change. Each cell loads its image at the current cell size.
 * Measuring fits as many fixed-size cells per row as the width allows, SPACE pixels apart, and
 * layout places them row by row in child order, with the add cell last.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapping grid of photo thumbnails of a fixed cell size, followed by an "add" cell while
 * fewer than the maximum are shown. Taps go to OnThumbClickListener; with an OnThumbDelListener
 * each thumbnail also carries a delete mark.
 */
public class AutoFixedThumbBaseView extends ViewGroup {

    /**
     * Thumbnail taps give the position in the shown list; the add cell reports a touch-down first
     * and then a click.
     */
    public interface OnThumbClickListener {
        /** Called when the add cell is touched; true keeps onAdd from running. */
        boolean onAddTouch();

        void onAdd();

        void onThumbClick(int index);
    }

    public interface OnThumbDelListener {
        void onDel(String item);
    }

    private static final int SPACE = 5;

    protected int mScreenWidth;
    protected int mItemWidth;
    protected int mItemHeight;
    protected int mResourceAdd = R.drawable.btn_addnew_add_photo;
    private int mMaxPhotoCount = 9;
    private boolean mShowAdd = true;
    private OnThumbClickListener mListener;
    private OnThumbDelListener mDelListener;
    /**
     * Same length and order as mPaths: position i in both lists is the i-th thumbnail and its
     * child view.
     */
    private final List<FileItem> mItems = new ArrayList<>();
    private final List<String> mPaths = new ArrayList<>();

    public AutoFixedThumbBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Four cells and three gaps fill the screen width, so on a 1080-pixel screen each cell is
        // (1080 - 15) / 4 = 266 pixels square.
        mItemWidth = (mScreenWidth - SPACE * 3) / 4;
        mItemHeight = mItemWidth;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setListener(OnThumbClickListener listener) {
        mListener = listener;
    }

    public void setOnThumbDelListener(OnThumbDelListener listener) {
        mDelListener = listener;
        // Delete marks are made only in rebuild, so the cells are rebuilt to add or drop them.
        rebuild();
    }

    public void setMaxPhotoCount(int count) {
        mMaxPhotoCount = count;
        // Rebuilt because whether the add cell shows depends on this maximum.
        rebuild();
    }

    public void setItemWidth(int width) {
        mItemWidth = width;
        // Only re-lays out. Each item's display size is written in rebuild, so loaded images keep
        // the size they were requested at until the next rebuild.
        requestLayout();
    }

    public void setItemHeight(int height) {
        mItemHeight = height;
        requestLayout();
    }

    public int[] getSize() {
        return new int[]{mItemWidth, mItemHeight};
    }

    /** Shows local files (or urls); null clears the grid. */
    public void setFiles(List<String> files) {
        mItems.clear();
        mPaths.clear();
        if (files != null) {
            for (String file : files) {
                if (TextUtils.isEmpty(file)) {
                    continue;
                }
                // The index is the item's position in mItems, so skipping empty strings keeps the
                // indexes gapless.
                FileItem item = new FileItem(0, mItems.size(), file);
                item.url = file;
                mItems.add(item);
                mPaths.add(file);
            }
        }
        rebuild();
    }

    /**
     * As setFiles(files), where a file that is the local source path or the cached thumbnail path
     * (at this grid's cell size) of one of fileItems shows that item's own file data.
     */
    public void setFiles(List<FileItem> fileItems, List<String> files) {
        // The plain files are set and rebuilt first; matching items then take the given item's
        // data, and a second rebuild shows it.
        setFiles(files);
        if (fileItems == null) {
            return;
        }
        for (FileItem item : mItems) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && item.url != null && item.url.equals(displayPathOf(fileItem))) {
                    item.fileData = fileItem.fileData;
                    item.local = fileItem.local;
                    item.gsonData = fileItem.gsonData;
                    // Dropping the url makes the item load from the copied file data instead.
                    item.url = null;
                    break;
                }
            }
        }
        rebuild();
    }

    private String displayPathOf(FileItem fileItem) {
        if (fileItem.fileData == null) {
            // Builds the file data from the gson data when it is missing and stores it on the
            // passed item, so later calls reuse it.
            fileItem.fileData = fileItem.local ? FileDataUtils.createLocalFileData(fileItem.gsonData)
                    : FileDataUtils.createFileData(fileItem.gsonData);
        }
        if (fileItem.fileData instanceof LocalFileData) {
            return ((LocalFileData) fileItem.fileData).getSrcFilePath();
        }
        if (fileItem.fileData instanceof FileData) {
            // Only the second entry of the returned array is compared with the shown paths.
            String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData, mItemWidth, mItemHeight, true);
            return urls != null ? urls[1] : null;
        }
        return null;
    }

    /** Shows community picture items: cloud ones from their file data or url, the others from their path. */
    public void setItems(List<CommunityFixedThumbView.CommunityImgItem> items) {
        mItems.clear();
        mPaths.clear();
        if (items != null) {
            for (CommunityFixedThumbView.CommunityImgItem img : items) {
                if (img == null) {
                    continue;
                }
                // The key uses path whenever path is non-null, while the url below also falls back
                // to url when path is empty.
                FileItem item = new FileItem(0, mItems.size(), img.path != null ? img.path : img.url);
                if (img.isCloud && img.fileData != null) {
                    item.fileData = img.fileData;
                } else {
                    item.url = !TextUtils.isEmpty(img.path) ? img.path : img.url;
                }
                mItems.add(item);
                // The delete listener gets this same string back, preferring path over url.
                mPaths.add(img.path != null ? img.path : img.url);
            }
        }
        rebuild();
    }

    /** Thumbnails only, no add cell. */
    protected void setShowAdd(boolean showAdd) {
        // Read only by rebuild, so it takes effect at the next rebuild.
        mShowAdd = showAdd;
    }

    public void unInit() {
        mListener = null;
        mDelListener = null;
        // Children go, but mItems and mPaths stay, so a later rebuild shows the same photos again.
        removeAllViews();
    }

    private void rebuild() {
        // Every child is made anew. Each click handler holds a final copy of its position, so it
        // reports the position its cell had when it was built.
        removeAllViews();
        Context context = getContext();
        for (int i = 0; i < mItems.size(); i++) {
            final int index = i;
            FrameLayout cell = new FrameLayout(context);
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumb, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            FileItem item = mItems.get(i);
            // The cell size is written into the item before loading, so the image is requested at
            // the size it will be shown.
            item.displayWidth = mItemWidth;
            item.displayHeight = mItemHeight;
            ImageLoaderUtil.loadImage(context, item, thumb);
            thumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onThumbClick(index);
                    }
                }
            });
            if (mDelListener != null) {
                ImageView del = new ImageView(context);
                del.setImageResource(R.drawable.ic_thumb_delete);
                del.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An out-of-range position reports nothing, covering a handler that
                        // outlives a change to mPaths.
                        if (index < mPaths.size() && mDelListener != null) {
                            mDelListener.onDel(mPaths.get(index));
                        }
                    }
                });
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = android.view.Gravity.TOP | android.view.Gravity.RIGHT;
                cell.addView(del, lp);
            }
            addView(cell);
        }
        // With the default maximum of 9, the add cell shows for 0 to 8 photos and disappears at 9.
        if (mShowAdd && mItems.size() < mMaxPhotoCount) {
            ImageView add = new ImageView(context);
            add.setScaleType(ImageView.ScaleType.FIT_XY);
            add.setImageResource(mResourceAdd);
            add.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes the touch only on ACTION_DOWN when onAddTouch returns true, which
                    // keeps the click, and so onAdd, from firing. Every other case lets the click
                    // through.
                    return event.getAction() == MotionEvent.ACTION_DOWN && mListener != null && mListener.onAddTouch();
                }
            });
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAdd();
                    }
                }
            });
            addView(add);
        }
        requestLayout();
    }

    private int columns(int width) {
        // Counts the cells that fit when each takes its width plus one gap, less the gap after the
        // last: (1080 + 5) / (266 + 5) = 4. There is always at least one column, even when the
        // width is narrower than a cell.
        return Math.max(1, (width + SPACE) / (mItemWidth + SPACE));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // An unspecified width, as inside a horizontal scroller, falls back to the screen
            // width.
            width = mScreenWidth;
        }
        int count = getChildCount();
        int cw = MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cw, ch);
        }
        // Rows round up: 5 children in 4 columns need 2 rows, which is 2 * 266 + 5 = 537 pixels
        // plus padding.
        int rows = (count + columns(width) - 1) / columns(width);
        int height = rows == 0 ? 0 : rows * mItemHeight + (rows - 1) * SPACE + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = columns(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int x = getPaddingLeft() + (i % cols) * (mItemWidth + SPACE);
            int y = getPaddingTop() + (i / cols) * (mItemHeight + SPACE);
            getChildAt(i).layout(x, y, x + mItemWidth, y + mItemHeight);
        }
    }
}
