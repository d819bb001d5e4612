/*
 * Shows an activity's photos either as one large square thumbnail or as a grid of row views picked
 * by the photo count, with counts above nine drawn as nine cells plus a count label.
 * onFinishInflate binds every child row, tags it and sizes the single thumbnail as a square the
 * width of the content area. setPhotoList must come first: it stores photoCount, switches between
 * the single and multiple containers, picks which rows and divider lines show, and fills in
 * display sizes on the FileItems. setThumb then routes each bitmap by its overall index to the row
 * holding that cell. setListener hands one click listener to every row, and the single view's own
 * click picks video or thumbnail by the video flag's visibility.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class ActivityImgItemView extends FrameLayout {
    /**
     * Only one of singleView and multipleView is visible after setPhotoList; a count of 0 or 1
     * shows singleView.
     */
    private View singleView; // 一张图
    private View multipleView; // >1张图

    // 单张图
    private ImageView singleThumb;
    private ImageView videoFlag;

    // >1张图
    private ImageView lineHorizontal, lineHorizontal1;
    private ActivityImgDoubleItemView doubleTop, doubleBottom;
    private ActivityImgTripleItemView tripleView;
    private ActivityImgTripleHorizontalItemView tripleHorizontalTop, tripleHorizontalMid, tripleHorizontalBottom;
    private ActivityImgFourHorizontalItemView fourHorizontal;

    /**
     * Set only by setPhotoList and read by every layout switch; it stays 0 until then, so setThumb
     * called earlier matches no case and does nothing.
     */
    private int photoCount; // 图片数量
    /**
     * Computed once in onFinishInflate and equal, so the single thumbnail and default item sizes
     * are square.
     */
    private int itemWidth, itemHeight;

    public ActivityImgItemView(@NonNull Context context) {
        super(context);
    }

    public ActivityImgItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityImgItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All lookups run here because the child views exist only once inflation is done; setListener
     * called before this point finds null rows and only stores the field.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        singleView = findViewById(R.id.single_view);
        singleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener are dropped because listener is still null.
                if (null != listener) {
                    // The video flag's visibility decides the callback, so a caller must call
                    // setVideoFlagVisible to get onVideoClick instead of onThumbClick(0).
                    if (isVideoFlagShown()) {
                        listener.onVideoClick();
                    } else {
                        listener.onThumbClick(0);
                    }
                }
            }
        });

        multipleView = findViewById(R.id.multiple_view);

        singleThumb = (ImageView) findViewById(R.id.single_thumb);
        videoFlag = (ImageView) findViewById(R.id.video_flag);
        lineHorizontal = (ImageView) findViewById(R.id.line_horizontal);
        lineHorizontal1 = (ImageView) findViewById(R.id.line_horizontal1);
        doubleTop = (ActivityImgDoubleItemView) findViewById(R.id.double1);
        doubleTop.setTag(ImgTag.DOUBLE_TOP);
        doubleBottom = (ActivityImgDoubleItemView) findViewById(R.id.double2);
        doubleBottom.setTag(ImgTag.DOUBLE_BOTTOM);
        tripleView = (ActivityImgTripleItemView) findViewById(R.id.triple);
        tripleView.setTag(ImgTag.TRIPLE);
        tripleHorizontalTop = (ActivityImgTripleHorizontalItemView) findViewById(R.id.triple_horizontal1);
        tripleHorizontalTop.setTag(ImgTag.TRIPLE_HORIZONTAL_TOP);
        tripleHorizontalMid = (ActivityImgTripleHorizontalItemView) findViewById(R.id.triple_horizontal2);
        tripleHorizontalMid.setTag(ImgTag.TRIPLE_HORIZONTAL_MID);
        tripleHorizontalBottom = (ActivityImgTripleHorizontalItemView) findViewById(R.id.triple_horizontal3);
        tripleHorizontalBottom.setTag(ImgTag.TRIPLE_HORIZONTAL_BOTTOM);
        fourHorizontal = (ActivityImgFourHorizontalItemView) findViewById(R.id.four_horizontal);
        fourHorizontal.setTag(ImgTag.FOUR);

        // Content width is the screen width minus the left and right content paddings, for example
        // 1080 - 30 - 30 = 1020 px, and the height copies it to make a square.
        itemWidth = ScreenUtils.getScreenWidth(getContext()) - getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding)
                - getResources().getDimensionPixelSize(R.dimen.acti_content_right_padding);
        itemHeight = itemWidth;

        // Applied here rather than in setPhotoList since the size depends only on the screen and
        // dimensions, not on the photos.
        applySingleThumbSize();
    }

    /**
     * The single-view click handler uses this to choose between the video and thumbnail callbacks.
     */
    private boolean isVideoFlagShown() {
        return null != videoFlag && videoFlag.getVisibility() == VISIBLE; // 视频标识显示时按视频点击处理
    }

    /**
     * A null list returns at once and keeps the previous count and layout; an empty list gives
     * photoCount 0, which shows singleView but sizes no item.
     */
    public void setPhotoList(List<FileItem> items) {
        if (null == items) return;

        photoCount = items.size();
        // Row visibility is updated only on the multiple path; the single path leaves the rows as
        // they were, hidden inside the gone multipleView.
        if (photoCount > 1) { // >1张图，显示多图布局
            setViewShown(singleView, false);
            setViewShown(multipleView, true);
            updateLayoutVisibility();
        } else {
            setViewShown(singleView, true);
            setViewShown(multipleView, false);
        }

        // Runs after the layout switch, though it depends only on photoCount and the list.
        setFileItemListWH(items); // 调整图片本身的尺寸
    }

    /**
     * Keeps any existing FrameLayout params and only overwrites width and height, so margins or
     * gravity from the layout file survive; new params are built only when none exist.
     */
    private void applySingleThumbSize() {
        if (null == singleThumb) return;

        FrameLayout.LayoutParams lp = (LayoutParams) singleThumb.getLayoutParams();
        if (null == lp) {
            lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        } else {
            lp.height = itemHeight;
            lp.width = itemWidth;
        }
        singleThumb.setLayoutParams(lp);
    }

    /**
     * Counts above nine are clamped so, for example, 15 photos size only the first nine items,
     * matching the nine cells shown; 0 or a negative count matches no case and leaves the items
     * alone.
     */
    private void setFileItemListWH(List<FileItem> items) {
        int count = Math.min(photoCount, 9);
        switch (count) {
            // One photo gets the full square content size, the same as the single thumbnail.
            case 1:
                setFileItemSize(getFileItem(0, items), itemWidth, itemHeight);
                break;
            case 2:
                setDoubleFileItemWH(getFileItem(0, items));
                setDoubleFileItemWH(getFileItem(1, items));
                break;
            // The three-cell row is told which items are small: the first is passed false and the
            // next two true.
            case 3:
                setTripleFileItemWH(getFileItem(0, items), false);
                setTripleFileItemWH(getFileItem(1, items), true);
                setTripleFileItemWH(getFileItem(2, items), true);
                break;
            case 4:
                setDoubleFileItemWH(getFileItem(0, items));
                setDoubleFileItemWH(getFileItem(1, items));
                setDoubleFileItemWH(getFileItem(2, items));
                setDoubleFileItemWH(getFileItem(3, items));
                break;
            // The item groups follow the rows shown in updateLayoutVisibility, so five photos give
            // two double-row items then three triple-row items.
            case 5:
                setDoubleFileItemWH(getFileItem(0, items));
                setDoubleFileItemWH(getFileItem(1, items));
                setTripleHorizontalFileItemWH(getFileItem(2, items));
                setTripleHorizontalFileItemWH(getFileItem(3, items));
                setTripleHorizontalFileItemWH(getFileItem(4, items));
                break;
            case 6:
                setTripleFileItemWH(getFileItem(0, items), false);
                setTripleFileItemWH(getFileItem(1, items), true);
                setTripleFileItemWH(getFileItem(2, items), true);
                setTripleHorizontalFileItemWH(getFileItem(3, items));
                setTripleHorizontalFileItemWH(getFileItem(4, items));
                setTripleHorizontalFileItemWH(getFileItem(5, items));
                break;
            // Seven photos give three cells in the triple row then four in the four-cell row,
            // matching the tripleView and fourHorizontal layout.
            case 7:
                setTripleFileItemWH(getFileItem(0, items), false);
                setTripleFileItemWH(getFileItem(1, items), true);
                setTripleFileItemWH(getFileItem(2, items), true);
                setFourHorizontalFileItemWH(getFileItem(3, items));
                setFourHorizontalFileItemWH(getFileItem(4, items));
                setFourHorizontalFileItemWH(getFileItem(5, items));
                setFourHorizontalFileItemWH(getFileItem(6, items));
                break;
            case 8:
                setDoubleFileItemWH(getFileItem(0, items));
                setDoubleFileItemWH(getFileItem(1, items));
                setTripleHorizontalFileItemWH(getFileItem(2, items));
                setTripleHorizontalFileItemWH(getFileItem(3, items));
                setTripleHorizontalFileItemWH(getFileItem(4, items));
                setTripleHorizontalFileItemWH(getFileItem(5, items));
                setTripleHorizontalFileItemWH(getFileItem(6, items));
                setTripleHorizontalFileItemWH(getFileItem(7, items));
                break;
            case 9:
                setTripleHorizontalFileItemWH(getFileItem(0, items));
                setTripleHorizontalFileItemWH(getFileItem(1, items));
                setTripleHorizontalFileItemWH(getFileItem(2, items));
                setTripleHorizontalFileItemWH(getFileItem(3, items));
                setTripleHorizontalFileItemWH(getFileItem(4, items));
                setTripleHorizontalFileItemWH(getFileItem(5, items));
                setTripleHorizontalFileItemWH(getFileItem(6, items));
                setTripleHorizontalFileItemWH(getFileItem(7, items));
                setTripleHorizontalFileItemWH(getFileItem(8, items));
                break;
        }
    }

    /**
     * Sizes already set on the item win: the item is written only when width or height is not
     * positive, so an item with width 0 and height 500 gets both replaced by w and h.
     */
    private void setFileItemSize(FileItem item, int w, int h) {
        if (null == item) return;
        if (item.displayWidth > 0 && item.displayHeight > 0) return;
        item.displayWidth = w;
        item.displayHeight = h;
    }

    /**
     * Returns null rather than throwing for a null list or an out-of-range index; every size
     * helper then receives null and skips it in setFileItemSize or passes it on to the row.
     */
    private FileItem getFileItem(int index, List<FileItem> items) {
        if (null == items || index < 0 || index >= items.size())
            return null;

        return items.get(index);
    }

    /**
     * Only toggles the flag's visibility, which the single-view click handler reads to decide
     * between the video and thumbnail callbacks.
     */
    public void setVideoFlagVisible(boolean visible) {
        setViewShown(videoFlag, visible);
    }

    /**
     * Showing turns GONE or INVISIBLE into VISIBLE; hiding acts only on a VISIBLE view and turns
     * it GONE, so an INVISIBLE view stays INVISIBLE and keeps its space.
     */
    private void setViewShown(View view, boolean shown) {
        if (null == view) return;
        int visible = view.getVisibility();
        if (shown) {
            if (visible == View.GONE || visible == View.INVISIBLE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (visible == View.VISIBLE)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Null-safe so a layout missing a row does not throw.
     */
    private void setPhotoNum(ActivityImgTripleHorizontalItemView itemView) {
        if (null != itemView) {
            itemView.setPhotoNumTv(photoCount);
        }
    }

    /**
     * Each count shows one set of rows and hides all the others, so switching from, say, nine
     * photos to four leaves no stale row visible; divider lineHorizontal appears from four photos
     * up and lineHorizontal1 only for eight and nine.
     */
    private void updateLayoutVisibility() {
        setPhotoNum(tripleHorizontalTop);
        setPhotoNum(tripleHorizontalMid);
        setPhotoNum(tripleHorizontalBottom);
        // Only a count above nine shows the number label on the bottom row, for example 12 photos
        // show nine cells and a label with 12.
        setPhotoNumVisible(photoCount > 9);

        // Counts of 0 or 1 never reach here because setPhotoList takes the single path, so no case
        // for them is needed.
        switch (Math.min(photoCount, 9)) {
            // Two photos use doubleTop alone and hide every other row and both lines.
            case 2:
                setViewShown(doubleTop, true);
                setViewShown(doubleBottom, false);
                setViewShown(tripleView, false);
                setViewShown(tripleHorizontalTop, false);
                setViewShown(tripleHorizontalMid, false);
                setViewShown(tripleHorizontalBottom, false);
                setViewShown(fourHorizontal, false);
                setViewShown(lineHorizontal, false);
                setViewShown(lineHorizontal1, false);
                break;
            case 3:
                setViewShown(tripleView, true);
                setViewShown(doubleTop, false);
                setViewShown(doubleBottom, false);
                setViewShown(tripleHorizontalTop, false);
                setViewShown(tripleHorizontalMid, false);
                setViewShown(tripleHorizontalBottom, false);
                setViewShown(fourHorizontal, false);
                setViewShown(lineHorizontal, false);
                setViewShown(lineHorizontal1, false);
                break;
            case 4:
                setViewShown(doubleTop, true);
                setViewShown(lineHorizontal, true);
                setViewShown(doubleBottom, true);
                setViewShown(tripleView, false);
                setViewShown(tripleHorizontalTop, false);
                setViewShown(tripleHorizontalMid, false);
                setViewShown(tripleHorizontalBottom, false);
                setViewShown(fourHorizontal, false);
                setViewShown(lineHorizontal1, false);
                break;
            case 5:
                setViewShown(doubleTop, true);
                setViewShown(lineHorizontal, true);
                setViewShown(tripleHorizontalMid, true);
                setViewShown(doubleBottom, false);
                setViewShown(tripleView, false);
                setViewShown(tripleHorizontalTop, false);
                setViewShown(tripleHorizontalBottom, false);
                setViewShown(fourHorizontal, false);
                setViewShown(lineHorizontal1, false);
                break;
            case 6:
                setViewShown(tripleView, true);
                setViewShown(lineHorizontal, true);
                setViewShown(tripleHorizontalMid, true);
                setViewShown(doubleTop, false);
                setViewShown(doubleBottom, false);
                setViewShown(tripleHorizontalTop, false);
                setViewShown(tripleHorizontalBottom, false);
                setViewShown(fourHorizontal, false);
                setViewShown(lineHorizontal1, false);
                break;
            case 7:
                setViewShown(tripleView, true);
                setViewShown(lineHorizontal, true);
                setViewShown(fourHorizontal, true);
                setViewShown(doubleTop, false);
                setViewShown(doubleBottom, false);
                setViewShown(tripleHorizontalTop, false);
                setViewShown(tripleHorizontalMid, false);
                setViewShown(tripleHorizontalBottom, false);
                setViewShown(lineHorizontal1, false);
                break;
            // Eight photos use a double row and two triple rows split by both lines, for 2 + 3 + 3
            // cells.
            case 8:
                setViewShown(doubleTop, true);
                setViewShown(lineHorizontal, true);
                setViewShown(tripleHorizontalMid, true);
                setViewShown(lineHorizontal1, true);
                setViewShown(tripleHorizontalBottom, true);
                setViewShown(doubleBottom, false);
                setViewShown(tripleView, false);
                setViewShown(tripleHorizontalTop, false);
                setViewShown(fourHorizontal, false);
                break;
            case 9:
                setViewShown(tripleHorizontalTop, true);
                setViewShown(lineHorizontal, true);
                setViewShown(tripleHorizontalMid, true);
                setViewShown(lineHorizontal1, true);
                setViewShown(tripleHorizontalBottom, true);
                setViewShown(doubleTop, false);
                setViewShown(doubleBottom, false);
                setViewShown(tripleView, false);
                setViewShown(fourHorizontal, false);
                break;
        }
    }

    /**
     * The index is the photo's position in the whole list; each case subtracts the cells of the
     * rows above to get the row-local index, for example with 8 photos index 6 is past 2 and 5, so
     * it goes to tripleHorizontalBottom as 6 - 5 = 1.
     */
    public void setThumb(Bitmap bitmap, int index) {
        // Clamped like the layout, so with 12 photos index 7 lands in tripleHorizontalBottom as 1;
        // indexes of 9 and above still reach that row, as 3 or more.
        switch (Math.min(photoCount, 9)) {
            // The index is ignored here, so any call with one photo replaces the single thumbnail.
            case 1: // 单张图，不用index
                setThumbBitmap(singleThumb, bitmap);
                break;
            case 2:
                if (null != doubleTop) doubleTop.setThumb(bitmap, index);
                break;
            case 3:
                if (null != tripleView) tripleView.setThumb(bitmap, index);
                break;
            // Four photos fill doubleTop with indexes 0 and 1 and doubleBottom with 2 and 3,
            // shifted to 0 and 1.
            case 4:
                if (index < 2) {
                    if (null != doubleTop) doubleTop.setThumb(bitmap, index);
                } else {
                    int tmpIndex = index - 2;
                    if (null != doubleBottom) doubleBottom.setThumb(bitmap, tmpIndex);
                }
                break;
            case 5:
                if (index < 2) {
                    if (null != doubleTop) doubleTop.setThumb(bitmap, index);
                } else {
                    int tmpIndex = index - 2;
                    if (null != tripleHorizontalMid) tripleHorizontalMid.setThumb(bitmap, tmpIndex);
                }
                break;
            // Six photos put indexes 0 to 2 in tripleView and 3 to 5 in tripleHorizontalMid as 0
            // to 2.
            case 6:
                if (index < 3) {
                    if (null != tripleView) tripleView.setThumb(bitmap, index);
                } else {
                    int tmpIndex = index - 3;
                    if (null != tripleHorizontalMid) tripleHorizontalMid.setThumb(bitmap, tmpIndex);
                }
                break;
            case 7:
                if (index < 3) {
                    if (null != tripleView) tripleView.setThumb(bitmap, index);
                } else {
                    int tmpIndex = index - 3;
                    if (null != fourHorizontal) fourHorizontal.setThumb(bitmap, tmpIndex);
                }
                break;
            case 8:
                if (index < 2) {
                    if (null != doubleTop) doubleTop.setThumb(bitmap, index);
                } else if (index < 5) {
                    int tmpIndex = index - 2;
                    if (null != tripleHorizontalMid) tripleHorizontalMid.setThumb(bitmap, tmpIndex);
                } else {
                    int tmpIndex = index - 5;
                    if (null != tripleHorizontalBottom) tripleHorizontalBottom.setThumb(bitmap, tmpIndex);
                }
                break;
            case 9:
                if (index < 3) {
                    if (null != tripleHorizontalTop) tripleHorizontalTop.setThumb(bitmap, index);
                } else if (index < 6) {
                    int tmpIndex = index - 3;
                    if (null != tripleHorizontalMid) tripleHorizontalMid.setThumb(bitmap, tmpIndex);
                } else {
                    int tmpIndex = index - 6;
                    if (null != tripleHorizontalBottom) tripleHorizontalBottom.setThumb(bitmap, tmpIndex);
                }
                break;
        }
    }

    /**
     * A null bitmap shows a solid ColorDrawable placeholder instead of leaving the previous image,
     * which keeps recycled views from showing an old photo.
     */
    private void setThumbBitmap(ImageView imageView, Bitmap bitmap) {
        if (null == imageView) return;
        if (null == bitmap) {
            imageView.setImageDrawable(new ColorDrawable(0xFFeeeeee));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Also writes photoCount into the bottom row, repeating the count that updateLayoutVisibility
     * sets just before this call.
     */
    private void setPhotoNumVisible(boolean visible) {
        if (null != tripleHorizontalBottom) {
            tripleHorizontalBottom.setNumViewVisible(visible);
            tripleHorizontalBottom.setPhotoNumTv(photoCount);
        }
    }

    /**
     * Delegates sizing to doubleTop for every double-row item, including the items shown in
     * doubleBottom when there are four photos.
     */
    private void setDoubleFileItemWH(FileItem fileItem) {
        if (null != doubleTop) {
            doubleTop.setFileItemWH(fileItem);
        }
    }

    /**
     * isSmallImg is passed through unchanged; the row decides what size each flag gets.
     */
    private void setTripleFileItemWH(FileItem fileItem, boolean isSmallImg) {
        if (null != tripleView) {
            tripleView.setFileItemWH(fileItem, isSmallImg);
        }
    }

    /**
     * Delegates sizing to tripleHorizontalTop for every three-across item, whichever of the three
     * rows displays it.
     */
    private void setTripleHorizontalFileItemWH(FileItem fileItem) {
        if (null != tripleHorizontalTop) {
            tripleHorizontalTop.setFileItemWH(fileItem);
        }
    }

    private void setFourHorizontalFileItemWH(FileItem fileItem) {
        if (null != fourHorizontal) {
            fourHorizontal.setFileItemWH(fileItem);
        }
    }

    /**
     * Null until setListener is called; the single-view click reads it, while the rows get their
     * own copy in setListener.
     */
    private OnActivityImgClickListener listener;

    /**
     * The rows receive the same listener object, so onThumbClick arrives from whichever row was
     * tapped and from the single view.
     */
    public void setListener(OnActivityImgClickListener listener) {
        this.listener = listener;
        if (null != doubleTop) doubleTop.setListener(listener);
        if (null != doubleBottom) doubleBottom.setListener(listener);
        if (null != tripleView) tripleView.setListener(listener);
        if (null != tripleHorizontalTop) tripleHorizontalTop.setListener(listener);
        if (null != tripleHorizontalMid) tripleHorizontalMid.setListener(listener);
        if (null != tripleHorizontalBottom)
            tripleHorizontalBottom.setListener(listener);
        if (null != fourHorizontal) fourHorizontal.setListener(listener);
    }

    /**
     * String tags attached to each row in onFinishInflate, one distinct value per row, so a row
     * can be identified through getTag().
     */
    public static class ImgTag { // 每个子视图的唯一tag
        public static final String DOUBLE_TOP = "double_top";
        public static final String DOUBLE_BOTTOM = "double_bottom";
        public static final String TRIPLE = "triple";
        public static final String TRIPLE_HORIZONTAL_TOP = "triple_horizontal_top";
        public static final String TRIPLE_HORIZONTAL_MID = "triple_horizontal_mid";
        public static final String TRIPLE_HORIZONTAL_BOTTOM = "triple_horizontal_bottom";
        public static final String FOUR = "four";
    }

    /**
     * The single view calls onVideoClick when the video flag is visible and otherwise
     * onThumbClick(0); the rows are given this same listener.
     */
    public interface OnActivityImgClickListener {
        void onVideoClick();
        void onThumbClick(int index);
    }
}
