/*
 * Renders a MallGoodItem into a row: setInfo fills the name, price, props, remark and count, and
 * chooses between a page-set container and a thumbnail. The protected views are not assigned in
 * this class, so setInfo null-checks each one. The thumbnail arrives asynchronously through the
 * target from getThumbTarget. That target matches each result's request tag against the photo
 * stored by the latest setInfo call. addPageView installs a MallImgPageView and, if attaching
 * fails, falls back to a snapshot background.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.view.ActiListItem;

public class MallGoodItemBaseView extends LinearLayout {
    protected FrameLayout mPageView;
    protected TextView mNameTv;
    protected TextView mPriceTv;
    protected TextView mBtimeWalletTv;
    protected TextView mPropTv;
    protected TextView mGiftTv;
    protected TextView mCountTv;
    protected ImageView mThumbIv;

    /**
     * Photo of the item last passed to setInfo; the thumb target compares its requestTag with each
     * load result.
     */
    private ActiListItem.ItemPhoto photo;

    public MallGoodItemBaseView(Context context) {
        super(context);
    }

    public void setInfo(MallGoodItem item) {
        if (item == null) {
            return;
        }
        // Stored first, so a thumbnail load that finishes after this rebind is checked against the
        // new photo, which may be null.
        photo = item.photo;
        if (mNameTv != null) {
            if (!TextUtils.isEmpty(item.title)) {
                mNameTv.setText(item.title);
                mNameTv.setVisibility(VISIBLE);
            } else {
                mNameTv.setVisibility(GONE);
                mNameTv.setText("");
            }
        }
        if (mPriceTv != null) {
            // amount is in hundredths: 1999 shows 19.99, and a missing amount stored as -1 shows
            // -0.01.
            float price = (float)item.amount / 100;
            mPriceTv.setText(getResources().
                    getString(R.string.str_mall_price,
                            String.format("%.2f", price)));
            // The wallet line is hidden whenever a price view exists.
            if (mBtimeWalletTv != null) {
                mBtimeWalletTv.setVisibility(GONE);
            }
        }
        if (mPropTv != null) {
            // custom type 4 shows the description instead of the prop set
            if (item.custom == 4) {
                if (!TextUtils.isEmpty(item.desc)) {
                    mPropTv.setText(item.desc);
                    mPropTv.setVisibility(VISIBLE);
                } else {
                    mPropTv.setText("");
                    mPropTv.setVisibility(GONE);
                }
            } else {
                // Props are joined with a bare comma, e.g. Color: Red and Size: M become Color:
                // Red,Size: M. A null or empty array hides the view.
                String[] propArr = MallGoodItem.getProp(getContext(), item.propSet);
                if (propArr != null && propArr.length > 0) {
                    StringBuilder propValue = new StringBuilder();
                    for (int i = 0; i < propArr.length; i++) {
                        if (i == propArr.length - 1) {
                            propValue.append(propArr[i]);
                        } else {
                            propValue.append(propArr[i] + ",");
                        }
                    }
                    mPropTv.setText(propValue.toString());
                    mPropTv.setVisibility(VISIBLE);
                } else {
                    mPropTv.setText("");
                    mPropTv.setVisibility(GONE);
                }
            }
        }
        if (mGiftTv != null) {
            if (!TextUtils.isEmpty(item.remark)) {
                mGiftTv.setText(item.remark);
                mGiftTv.setVisibility(VISIBLE);
            } else {
                mGiftTv.setText("");
                mGiftTv.setVisibility(GONE);
            }
        }
        if (mCountTv != null) {
            mCountTv.setText("x" + item.num);
        }
        // Only one image area is visible at a time. Without an ImgPageSet, any previously added
        // page view is removed so it is not kept behind the thumbnail.
        if (mThumbIv != null && mPageView != null) {
            if (item.imgPageSet != null) {
                mPageView.setVisibility(VISIBLE);
                mThumbIv.setVisibility(GONE);
            } else {
                mPageView.removeAllViews();
                mPageView.setVisibility(GONE);
                mThumbIv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Callback for thumbnail loads. A result is applied only when the current photo exists and its
     * requestTag equals the load's tag; otherwise the result belongs to an earlier item and is
     * dropped.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap res, int requestTag) {
            showThumb(res, requestTag);
        }

        public void showThumb(Bitmap thumbnail, int requestTag) {
            if (photo == null || photo.requestTag != requestTag) return;
            setThumb(thumbnail);
        }
    };

    /**
     * Replaces any existing page view. If attaching throws, for instance because pageView already
     * has a parent, the page is drawn into the container's background instead.
     */
    public void addPageView(MallImgPageView pageView) {
        if (pageView == null || mPageView == null) return;
        mPageView.removeAllViews();
        try {
            mPageView.addView(pageView);
        } catch (Exception e) {
           setPageBackground(pageView);
        }
    }

    /**
     * Snapshots pageView's drawing cache and sets it as the container background. The cache bitmap
     * is copied before destroyDrawingCache, so the drawable keeps its own pixels. A null cache
     * leaves the background unchanged, and errors are only logged.
     */
    private void setPageBackground(MallImgPageView pageView) {
        try {
            if (mPageView==null||pageView == null) {
                return;
            }
            pageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = pageView.getDrawingCache();
            if(bitmap!=null){
                Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                pageView.destroyDrawingCache();
                pageView.setDrawingCacheEnabled(false);
                Drawable drawable = new BitmapDrawable(getResources(), bmp);
                mPageView.setBackgroundDrawable(drawable);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
     }

    /**
     * Requires mThumbIv to be assigned. A null bitmap shows a solid ColorDrawable placeholder, so
     * the previous image does not remain.
     */
    public void setThumb(Bitmap thumbnail) {
        if (thumbnail != null) {
            mThumbIv.setImageBitmap(thumbnail);
        } else {
            mThumbIv.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    /**
     * Returns the same target instance on every call, so all loads for this view go through the
     * same tag check.
     */
    public ITarget<Bitmap> getThumbTarget() {
        return thumbTarget;
    }
}
