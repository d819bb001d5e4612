/*
 * Upload row for return photos. The first photoCount slots show the chosen photos, the next slot
 * shows the add image while maxPhotoCount allows more, and the remaining slots are gone. Slots are
 * squares sized to fit five across the screen's shorter side. Call setMaxPhotoCount before
 * setFiles, because setFiles reads it to decide whether the add slot appears. A tap on the add
 * slot calls onPhotoAdd, and a tap on a filled slot calls onBrowser with its zero-based position.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.view.ActiListItem;

import java.util.List;

/**
 * 图片添加的view
 *
 */

public class MallReturnUploadItemView extends MallReturnPhtotBaseView{
    /**
     * Number of filled slots, 0 to 5; it also marks the slot that holds the add image, at
     * zero-based index photoCount.
     */
    private int photoCount;
    /**
     * Defaults to 0, which hides the add slot when there are one or more photos; with no photos,
     * the first slot shows the add image anyway.
     */
    private int maxPhotoCount;

    public MallReturnUploadItemView(Context context) {
        super(context);
        initScreenWidth();
    }

    public MallReturnUploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }

    /**
     * Runs after the base constructor has set mScreenWidth. Five slots and four gaps share the
     * width left after the outer margins, e.g. a width of 1080 with margins of 30 and 15 gives
     * (1080 - 60 - 60) / 5 = 192.
     */
    private void initScreenWidth() {
        int margin = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_upload_margin);
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_upload_item_margin);
        int thumbSize = (mScreenWidth - margin * 2 - itemMargin * 4) / 5;
        mThumbWidth = mThumbHeight = thumbSize;
    }

    public void setMaxPhotoCount(int count) {
        maxPhotoCount = count;
    }

    /**
     * Clears the old add slot first, since it may now hold a photo that arrives later, then caps
     * the count at five, so seven paths give photoCount 5. Loading is asynchronous, so
     * setThumbState sets visibility before the bitmaps arrive; entries past the fifth are decoded
     * but dropped by setThumb.
     */
    public void setFiles(List<String> thumbLists) {
        clearThumbImage(photoCount);
        if (thumbLists != null) {
            int thumbSize = thumbLists.size();
            photoCount = thumbSize <= 5 ? thumbLists.size() : 5;
        } else {
            photoCount = 0;
        }
        loadThumb(thumbLists, mThumbWidth, mThumbHeight);
        setThumbState(photoCount);
    }

    /**
     * Same as setFiles(List), except that paths which are not existing files are resolved through
     * fileLists.
     */
    public void setFiles(List<ActiListItem.ItemPhoto> fileLists, List<String> thumbLists) {
        clearThumbImage(photoCount);
        if (thumbLists != null) {
            int thumbSize = thumbLists.size();
            photoCount = thumbSize <= 5 ? thumbLists.size() : 5;
        } else {
            photoCount = 0;
        }
        loadThumb(thumbLists, fileLists, mThumbWidth, mThumbHeight);
        setThumbState(photoCount);
    }

    /**
     * Shows the first thumbSize slots and, if maxPhotoCount is larger, the next slot with the add
     * image. For example, 2 photos with a maximum of 3 show slots 1 to 3 with the add image in
     * slot 3; with a maximum of 2, slot 3 is gone. With 5 photos there is no add slot, and values
     * outside 0..5 change nothing.
     */
    private void setThumbState(int thumbSize) {
        switch (thumbSize) {
            case 0:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.GONE);
                mThumb3.setVisibility(View.GONE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);

                mThumb1.setImageResource(R.drawable.bg_mall_return_goods_upload);
                break;
            case 1:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.GONE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);

                if (maxPhotoCount > thumbSize) {
                    mThumb2.setImageResource(R.drawable.bg_mall_return_goods_upload);
                    mThumb2.setVisibility(View.VISIBLE);
                } else {
                    mThumb2.setVisibility(View.GONE);
                }
                break;
            case 2:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);

                if (maxPhotoCount > thumbSize) {
                    mThumb3.setImageResource(R.drawable.bg_mall_return_goods_upload);
                    mThumb3.setVisibility(View.VISIBLE);
                } else {
                    mThumb3.setVisibility(View.GONE);
                }
                break;
            case 3:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.VISIBLE);
                mThumb5.setVisibility(View.GONE);

                if (maxPhotoCount > thumbSize) {
                    mThumb4.setImageResource(R.drawable.bg_mall_return_goods_upload);
                    mThumb4.setVisibility(View.VISIBLE);
                } else {
                    mThumb4.setVisibility(View.GONE);
                }
                break;
            case 4:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.VISIBLE);
                mThumb5.setVisibility(View.VISIBLE);

                if (maxPhotoCount > thumbSize) {
                    mThumb5.setImageResource(R.drawable.bg_mall_return_goods_upload);
                    mThumb5.setVisibility(View.VISIBLE);
                } else {
                    mThumb5.setVisibility(View.GONE);
                }
                break;
            case 5:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.VISIBLE);
                mThumb5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts the solid color placeholder on the zero-based slot index; any other index, such as 5
     * when all slots were full, does nothing.
     */
    private void clearThumbImage(int index) {
        if (index == 0) {
            if (mThumb1 != null) {
                Drawable drawable = new ColorDrawable(-1118482);
                mThumb1.setImageDrawable(drawable);
            }
        } else if (index == 1) {
            if (mThumb2 != null) {
                Drawable drawable = new ColorDrawable(-1118482);
                mThumb2.setImageDrawable(drawable);
            }
        } else if (index == 2) {
            if (mThumb3 != null) {
                Drawable drawable = new ColorDrawable(-1118482);
                mThumb3.setImageDrawable(drawable);
            }
        } else if (index == 3) {
            if (mThumb4 != null) {
                Drawable drawable = new ColorDrawable(-1118482);
                mThumb4.setImageDrawable(drawable);
            }
        } else if (index == 4) {
            if (mThumb5 != null) {
                Drawable drawable = new ColorDrawable(-1118482);
                mThumb5.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Sizing must follow super.onFinishInflate, which binds the slot fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setThumbParams();
    }

    /**
     * Reuses the slot's existing params, which must be LinearLayout params, and makes the slot a
     * square of the computed size. Each slot but the first gets the item margin on its left,
     * matching the four gaps in initScreenWidth.
     */
    @Override
    protected void setThumbParams(ImageView thumb, boolean isBefore) {
        if (thumb != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_upload_item_margin);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumb.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
            } else {
                lp.width = mThumbWidth;
                lp.height = mThumbHeight;
            }
            lp.leftMargin = isBefore ? margin : 0;
            thumb.setLayoutParams(lp);
        }
    }

    /**
     * Converts the tapped slot to a 1-based number and compares it with photoCount. With 2 photos,
     * tapping thumb3 calls onPhotoAdd and tapping thumb2 calls onBrowser(1, 0L).
     */
    @Override
    public void onClick(View v) {
        int curIndex;
        switch (v.getId()) {
            case R.id.thumb1:
                curIndex = 1;
                break;
            case R.id.thumb2:
                curIndex = 2;
                break;
            case R.id.thumb3:
                curIndex = 3;
                break;
            case R.id.thumb4:
                curIndex = 4;
                break;
            case R.id.thumb5:
                curIndex = 5;
                break;
            default:
                curIndex = 0;
                break;
        }
        if (curIndex > photoCount) {
            if (mOnThumbClickListener != null) {
                mOnThumbClickListener.onPhotoAdd();
            }
        } else {
            if (mOnThumbClickListener != null) {
                mOnThumbClickListener.onBrowser(curIndex - 1, 0L);
            }
        }
    }
}
