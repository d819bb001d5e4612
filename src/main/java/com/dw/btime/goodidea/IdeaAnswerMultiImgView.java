/*
 * Shows the images of one answer either as a single square thumbnail or as two or three square
 * thumbnails, with video, long-image and GIF labels and a count badge when there are more than
 * three. A caller binds data with setInfo, which clears old bitmaps and labels, picks the layout
 * from the item count and writes each item's display size. The caller then passes bitmaps back
 * through setThumb by list position. mItemCount, set in setInfo, is the shared state that
 * setThumb, updateGifStateView and getThumbView use to map a position to a view. Taps go to
 * MultImgListener and register this view as SlideObserver.observer, so notifyObservable can later
 * publish the tapped thumbnail's screen centre.
 */
package com.dw.btime.goodidea;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.SlideObserver;
import com.dw.btime.SlideOutHelper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.MonitorTextView;

import java.util.List;

public class IdeaAnswerMultiImgView extends LinearLayout implements View.OnClickListener, SlideObserver.OnSlideObserver {

    private ImageView singleThumb;
    private ImageView video_flag;
    private LinearLayout view_photo_num;
    private FrameLayout singleLayout;
    private TextView longtv;

    private ImageView thumb1;

    private FrameLayout ll_gif1;
    private TextView gif_tv1;

    private View ll_thumb1;
    private View ll_thumb2;
    private View ll_thumb3;

    private ImageView thumb2;

    private FrameLayout ll_gif2;
    private TextView gif_tv2;

    private ImageView thumb3;
    private TextView thumb_num_tv;

    private FrameLayout ll_gif3;
    private TextView gif_tv3;

    /**
     * Side of one square thumbnail in pixels, fixed once in the constructor from the raw screen
     * width rather than this view's measured width.
     */
    private int mThumbWidth;
    /**
     * Twice the thumbnail width; the upper bound used by initValue's ratio sizing.
     */
    private int mThumbMaxHeight;
    /**
     * Answer index stored by setInfo and returned in every clickImgToGallery call, so the listener
     * can tell which bound item was tapped.
     */
    private int idx;

    /**
     * Aspect-ratio threshold in initValue, and also the divisor that shrinks display sizes on
     * small screens.
     */
    public static final float DEFAULT_SCALE = 1.34f;
    private boolean isSmallScreen = false;
    /**
     * Shared light grey placeholder that resetViews puts into every thumbnail until a bitmap
     * arrives.
     */
    private ColorDrawable mErrorDrawable = new ColorDrawable(0xFFEEEEEE);
    /**
     * Number of slots in use, from 0 to 3, set by setInfo; a count of 0 makes setThumb and
     * updateGifStateView do nothing.
     */
    private int mItemCount;

    private MultImgListener mListener;

    public IdeaAnswerMultiImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        int swd = res.getDisplayMetrics().widthPixels;
        // Screens narrower than 800 px later get display sizes divided by DEFAULT_SCALE in
        // initValue.
        if (swd < 800) {
            isSmallScreen = true;
        }
        // Three thumbnails fill the width left after two paddings and two inter-thumbnail margins.
        // For example, 1080 px with 15 px padding and 6 px margin gives (1080 - 30 - 12) / 3 =
        // 346.
        mThumbWidth = (swd
                - getResources().getDimensionPixelSize(R.dimen.idea_answer_mult_imageview_padding) * 2
                - getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin) * 2) / 3;
        mThumbMaxHeight = mThumbWidth*2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        singleThumb = findViewById(R.id.single_thumb);
        singleLayout = findViewById(R.id.single_ll);

        video_flag = findViewById(R.id.video_flag);
        view_photo_num = findViewById(R.id.view_photo_num);
        // The cast requires thumb_num to be a MonitorTextView in the inflated layout; any other
        // view type throws ClassCastException here.
        thumb_num_tv = (MonitorTextView) findViewById(R.id.thumb_num);
        longtv = findViewById(R.id.long_tv);

        thumb1 = findViewById(R.id.thumb1);
        thumb2 = findViewById(R.id.thumb2);
        thumb3 = findViewById(R.id.thumb3);

        ll_gif1 = findViewById(R.id.ll_gif1);
        ll_gif2 = findViewById(R.id.ll_gif2);
        ll_gif3 = findViewById(R.id.ll_gif3);
        gif_tv1 = findViewById(R.id.gif_tv1);
        gif_tv2 = findViewById(R.id.gif_tv2);
        gif_tv3 = findViewById(R.id.gif_tv3);

        ll_thumb1 = findViewById(R.id.ll_thumb1);
        ll_thumb2 = findViewById(R.id.ll_thumb2);
        ll_thumb3 = findViewById(R.id.ll_thumb3);

        // Makes the three frames mThumbWidth squares. Only the first two get a right margin, so a
        // row totals three widths plus two margins, matching the constructor's formula.
        setThumbRoundRectLayoutParams(ll_gif1, true);
        setThumbRoundRectLayoutParams(ll_gif2, true);
        setThumbRoundRectLayoutParams(ll_gif3, false);

        // All taps go to onClick, which tells views apart by identity; the frames themselves get
        // no listener.
        singleThumb.setOnClickListener(this);
        thumb1.setOnClickListener(this);
        thumb2.setOnClickListener(this);
        thumb3.setOnClickListener(this);
        view_photo_num.setOnClickListener(this);
    }

    public void setListener(MultImgListener listener) {
        this.mListener = listener;
    }

    /**
     * Reuses the frame's existing params, cast to LinearLayout.LayoutParams, so the frame must sit
     * in a LinearLayout. A missing frame is ignored.
     */
    private void setThumbRoundRectLayoutParams(FrameLayout fl, boolean marginRight) {
        if(fl == null) {
            return;
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(mThumbWidth, mThumbWidth);
        } else {
            lp.width = lp.height = mThumbWidth;
        }
        if (marginRight) {
            lp.rightMargin = margin;
        } else {
            lp.rightMargin = 0;
        }
        fl.setLayoutParams(lp);
    }

    /**
     * Sizes the single-image container. New params are created when none exist; existing ones are
     * rewritten only when both width and height differ from the requested values.
     */
    private void setContainerSize(int width, int height) {
        if(singleLayout == null) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)singleLayout.getLayoutParams();
        boolean bSetParams = false;
        if(lp == null) {
            lp = new LinearLayout.LayoutParams(width, height);
            bSetParams = true;
        } else {
            if(lp.width != width && lp.height != height) {
                lp.width = width;
                lp.height = height;
                bSetParams = true;
            }
        }
        if(bSetParams) {
            singleLayout.setLayoutParams(lp);
        }
    }

    /**
     * Prepares one item. In smallPicMode, used by the single-image layout, it sets the video,
     * long-image or GIF label, parses the file data and sizes the container. In every mode it
     * stores the size to load the image at in displayWidth and displayHeight.
     */
    private void initValue(FileItem fileItem, boolean smallPicMode) {
        if (fileItem == null) {
            return;
        }
        int height = mThumbWidth;
        int width = mThumbWidth;
        if (smallPicMode) {
            // The video mark and the text label exclude each other; when both checks pass, the
            // long-image text wins over the GIF text.
            if (fileItem.isVideo) {
                BTViewUtils.setViewVisible(video_flag);
                BTViewUtils.setViewGone(longtv);
            } else {
                BTViewUtils.setViewGone(video_flag);
                if (FileDataUtils.isLongImage(fileItem)) {
                    longtv.setText(R.string.str_community_long_image);
                    BTViewUtils.setViewVisible(longtv);
                } else if (FileDataUtils.isGIF(fileItem)) {
                    longtv.setText(R.string.str_community_gif_image);
                    BTViewUtils.setViewVisible(longtv);
                } else {
                    BTViewUtils.setViewGone(longtv);
                }
            }

            //image ratio
            if (fileItem.fileData != null || !TextUtils.isEmpty(fileItem.gsonData)) {
                Object fileDataInfo = null;
                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }
                fileDataInfo = fileItem.fileData;
                if (fileDataInfo != null) {
                    int height_ = 0;
                    int width_ = 0;
                    if (fileItem.local) {
                        if (fileDataInfo instanceof LocalFileData) {
                            LocalFileData localFileData = (LocalFileData) fileDataInfo;
                            // A missing dimension falls back to the square thumbnail size.
                            if(localFileData.getHeight() != null) {
                                height_ = localFileData.getHeight();
                            } else {
                                height_ = height;
                            }
                            if(localFileData.getWidth() != null) {
                                width_ = localFileData.getWidth();
                            } else {
                                width_ = width;
                            }
                        }
                    } else {
                        if (fileDataInfo instanceof FileData) {
                            FileData fileData = (FileData) fileDataInfo;
                            // Same fallback as the local branch: a null height or width becomes
                            // mThumbWidth.
                            if(fileData.getHeight() != null) {
                                height_ = fileData.getHeight();
                            } else {
                                height_ = height;
                            }
                            if(fileData.getWidth() != null) {
                                width_ = fileData.getWidth();
                            } else {
                                width_ = width;
                            }
                        }
                    }
                    if (width_ > 0 && height_ > 0) {
                        if(height_ > width_) {
                            float fRatio = ((float)height_)/width_;
                            if(fRatio <= DEFAULT_SCALE) {
                                width = width_;
                                if(width > mThumbMaxHeight) {
                                    width = mThumbMaxHeight;
                                    height = width;
                                } else if(width < mThumbWidth) {
                                    width = mThumbWidth;
                                    height = width;
                                } else {
                                    height = width;
                                }
                            } else {
                                height = mThumbMaxHeight;
                                width = height/2;
                            }
                        } else {
                            float fRatio = ((float)width_)/height_;
                            if(fRatio <= DEFAULT_SCALE) {
                                height = height_;
                                if(height > mThumbMaxHeight) {
                                    height = mThumbMaxHeight;
                                    width = height;
                                } else if(height < mThumbWidth) {
                                    height = mThumbWidth;
                                    width = height;
                                } else {
                                    width = height;
                                }
                            } else {
                                width = mThumbMaxHeight;
                                height = width/2;
                            }
                        }
                    } else {
                        height = width = mThumbWidth;
                    }
                }
            }

            //view size
            height = mThumbWidth;
            if(smallPicMode) {
                height = mThumbWidth;
            }
            width = mThumbWidth;
            if(smallPicMode) {
                width = mThumbWidth;
            }
            setContainerSize(width, height);
        }
        // On screens under 800 px the load size shrinks by 1.34; for example, a 346 px side
        // becomes (int)(346 / 1.34) = 258. Outside smallPicMode both sides are simply mThumbWidth.
        fileItem.displayHeight = isSmallScreen ? (int)(height / DEFAULT_SCALE) : height;
        fileItem.displayWidth = isSmallScreen ? (int)(width / DEFAULT_SCALE) : width;
    }

    /**
     * Used only for two or more items. Every item in the list, including those past the third,
     * gets its display size, but GIF labels change only for indexes that have a slot.
     */
    private void setItemPhotos(List<FileItem> itemList) {
        if(itemList == null) {
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            FileItem item = itemList.get(i);
            initValue(item, false);
            updateGifStateView(item, i);
        }
        if (itemList.size() > 3) {
            view_photo_num.setVisibility(VISIBLE);
            // The badge counts the third slot plus the hidden images, so five items show 3.
            String tip = String.valueOf(itemList.size() - 3 + 1);
            thumb_num_tv.setText(tip);
        }
    }

    /**
     * Shows or hides the GIF label of the slot at index according to mItemCount. A single item and
     * any index without a slot change nothing; the single layout's label is set in initValue
     * instead.
     */
    private void updateGifStateView(FileItem fileItem, int index) {
        if (fileItem == null) return;
        switch (mItemCount) {
            case 1:
                break;
            case 2:
                switch (index) {
                    case 0:
                        if (FileDataUtils.isGIF(fileItem)) {
                            BTViewUtils.setViewVisible(gif_tv1);
                        } else {
                            BTViewUtils.setViewGone(gif_tv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(fileItem)) {
                            BTViewUtils.setViewVisible(gif_tv2);
                        } else {
                            BTViewUtils.setViewGone(gif_tv2);
                        }
                        break;
                    case 2:
                        break;
                }
                break;
            case 3:
                switch (index) {
                    case 0:
                        if (FileDataUtils.isGIF(fileItem)) {
                            BTViewUtils.setViewVisible(gif_tv1);
                        } else {
                            BTViewUtils.setViewGone(gif_tv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(fileItem)) {
                            BTViewUtils.setViewVisible(gif_tv2);
                        } else {
                            BTViewUtils.setViewGone(gif_tv2);
                        }
                        break;
                    case 2:
                        if (FileDataUtils.isGIF(fileItem)) {
                            BTViewUtils.setViewVisible(gif_tv3);
                        } else {
                            BTViewUtils.setViewGone(gif_tv3);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 设置是否响应点击事件
     */
    public void setItemClickable(boolean clickable) {
        // Frames, image views and the badge are all switched, so disabling stops taps and focus on
        // every slot.
        setViewEnabled(ll_gif1, clickable);
        setViewEnabled(ll_gif2, clickable);
        setViewEnabled(ll_gif3, clickable);
        setViewEnabled(thumb1, clickable);
        setViewEnabled(thumb2, clickable);
        setViewEnabled(thumb3, clickable);
        setViewEnabled(singleThumb, clickable);
        setViewEnabled(view_photo_num, clickable);
    }

    /**
     * Sets enabled, focusable and clickable together; a null view, for example from a layout
     * lacking that id, is skipped.
     */
    private void setViewEnabled(View view, boolean clickable){
        if (view == null) {
            return;
        }
        view.setEnabled(clickable);
        view.setFocusable(clickable);
        view.setClickable(clickable);
    }

    /**
     * resetViews runs first because a reused view would otherwise keep the previous answer's
     * bitmaps, GIF labels and badge. More than three items use the three-slot layout. An empty
     * list leaves mItemCount 0 and visibility unchanged, so later setThumb calls do nothing.
     */
    public void setInfo(List<FileItem> itemList, int idx) {
        if (itemList == null) {
            return;
        }
        this.idx = idx;
        resetViews();
        int count = Math.min(3, itemList.size());
        mItemCount = count;
        switch (count) {
            case 1:
                FileItem fileItem = itemList.get(0);
                initValue(fileItem, true);
                BTViewUtils.setViewVisible(singleLayout);
                BTViewUtils.setViewGone(ll_thumb1);
                BTViewUtils.setViewGone(ll_thumb2);
                BTViewUtils.setViewGone(ll_thumb3);
                break;
            case 2:
            case 3:
                // For two or three items only the ll_thumb1 container is shown; ll_thumb2 and
                // ll_thumb3 stay gone.
                BTViewUtils.setViewGone(singleLayout);
                BTViewUtils.setViewVisible(ll_thumb1);
                BTViewUtils.setViewGone(ll_thumb2);
                BTViewUtils.setViewGone(ll_thumb3);
                // Hides the third frame for two items and shows all three frames for three.
                setThumbState(count);
                setItemPhotos(itemList);
                break;
            default:
                break;
        }
    }

    private void setThumbState(int count) {
        switch (count) {
            case 1:
                break;
            case 2:
                BTViewUtils.setViewVisible(ll_gif1);
                BTViewUtils.setViewVisible(ll_gif2);
                BTViewUtils.setViewGone(ll_gif3);
                break;
            case 3:
                BTViewUtils.setViewVisible(ll_gif1);
                BTViewUtils.setViewVisible(ll_gif2);
                BTViewUtils.setViewVisible(ll_gif3);
                break;
        }
    }

    /**
     * The long-image text and video mark are not cleared here; only initValue updates them, and
     * only in the single-image layout.
     */
    private void resetViews() {
        setToNull(singleThumb);
        setToNull(thumb1);
        setToNull(thumb2);
        setToNull(thumb3);

        setToGone(gif_tv1);
        setToGone(gif_tv2);
        setToGone(gif_tv3);

        if (view_photo_num != null) {
            view_photo_num.setVisibility(GONE);
        }
    }

    private void setToGone(TextView view) {
        if (view == null) {
            return;
        }
        BTViewUtils.setViewGone(view);
    }

    private void setToNull(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(mErrorDrawable);
    }

    /**
     * 设置图片的bitmap
     */
    public void setThumb(int pos, Bitmap bitmap) {
        // pos is the item's index in the list given to setInfo. With one item pos is ignored, and
        // positions without a slot are dropped. A null bitmap restores the grey placeholder.
        switch (mItemCount) {
            case 1:
                setThumbBitmap(singleThumb, bitmap);
                break;
            case 2:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bitmap);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bitmap);
                        break;
                }
                break;
            case 3:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bitmap);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bitmap);
                        break;
                    case 2:
                        setThumbBitmap(thumb3, bitmap);
                        break;
                }
                break;
        }
    }

    private void setThumbBitmap(ImageView ivThumb, Bitmap bitmap) {
        if (ivThumb == null) {
            return;
        }

        if (bitmap == null) {
            // A new drawable of the same grey as mErrorDrawable.
            ivThumb.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            ivThumb.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }

        if (v.equals(singleThumb)) {
            mListener.clickImgToGallery(idx, 0);
        } else if (v.equals(thumb1)) {
            mListener.clickImgToGallery(idx, 0);
        } else if (v.equals(thumb2)) {
            mListener.clickImgToGallery(idx, 1);
        } else if (v.equals(thumb3)) {
            mListener.clickImgToGallery(idx, 2);
        } else if (v.equals(view_photo_num)) {
            mListener.clickImgToGallery(idx, 2);
        }
        //定位点击点
        SlideObserver.observer = this;
    }

    /**
     * Row containers get padding, but the single container gets margins, which requires its
     * LayoutParams to already exist.
     */
    public void setContainerPadding(int l, int t, int r, int b) {
        if (null != ll_thumb1) {
            ll_thumb1.setPadding(l, t, r, b);
        }
        if (null != ll_thumb2) {
            ll_thumb2.setPadding(l, t, r, b);
        }
        if (null != ll_thumb3) {
            ll_thumb3.setPadding(l, t, r, b);
        }
        if(singleLayout != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)singleLayout.getLayoutParams();
            lp.setMargins(l, t, r, b);
            singleLayout.setLayoutParams(lp);
        }
    }

    /**
     * width is the horizontal gap, applied as the right margin of the first two frames, replacing
     * the margin from onFinishInflate. height is the vertical gap, applied as the top margin of
     * ll_thumb2 and ll_thumb3.
     */
    public void setPictureDivideWidthAndHeight(int width, int height) {
        if(ll_gif1 != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll_gif1.getLayoutParams();
            lp.setMargins(0, 0, width, 0);
            ll_gif1.setLayoutParams(lp);
        }
        if(ll_gif2 != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll_gif2.getLayoutParams();
            lp.setMargins(0, 0, width, 0);
            ll_gif2.setLayoutParams(lp);
        }
        if(ll_thumb2 != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll_thumb2.getLayoutParams();
            lp.setMargins(0, height, 0, 0);
            ll_thumb2.setLayoutParams(lp);
        }
        if(ll_thumb3 != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll_thumb3.getLayoutParams();
            lp.setMargins(0, height, 0, 0);
            ll_thumb3.setLayoutParams(lp);
        }
    }

    /**
     * Maps a list position to its image view using the same rules as setThumb; unmatched positions
     * and a count of 0 fall back to thumb1.
     */
    private View getThumbView(int pos) {
        View view = thumb1;
        switch (mItemCount) {
            case 1:
                view = singleThumb;
                break;
            case 2:
                switch (pos) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                }
                break;
            case 3:
                switch (pos) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                    case 2:
                        view = thumb3;
                        break;
                }
                break;
        }
        return view;
    }

    @Override
    public void notifyObservable(int pos) {
        View view = getThumbView(pos);
        updateTouchPosition(view);
    }

    /**
     * Writes the view's screen-space centre to the static SlideOutHelper.touchX and touchY. For
     * example, a 346 px wide view whose left edge is at x 20 gives touchX 20 + 173 = 193. A view
     * not yet laid out has size 0, so its corner is used.
     */
    private void updateTouchPosition(View view) {
        if (view != null) {
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0] + width / 2;
            int y = location[1] + height / 2;
            SlideOutHelper.touchX = x;
            SlideOutHelper.touchY = y;
        }
    }

    /**
     * idx is the value given to setInfo; pos is the tapped slot, from 0 to 2.
     */
    public interface MultImgListener {
        void clickImgToGallery(int idx, int pos);
    }
}
