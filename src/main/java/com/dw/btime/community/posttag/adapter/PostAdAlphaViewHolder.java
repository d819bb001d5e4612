/*
 * Wraps a CommunityAdItemCustomImgView ad row; the item view itself must be of that type. setInfo
 * records the ad's tracking info and passes the data on to the view. thumbTarget sends each loaded
 * bitmap to setImgWithIndex, using the loader's second callback value as the image slot.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.community.view.CommunityAdItemCustomImgView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class PostAdAlphaViewHolder extends BaseRecyclerImgHolder {
    private CommunityAdItemCustomImgView adView;
    SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap target, int errCode) {
            onBitmapLoaded(target, errCode);
        }

        public void onBitmapLoaded(Bitmap bitmap, int errCode) {
            // The errCode argument is used as the slot index, so the loader's second value chooses
            // which image the bitmap fills.
            setImgWithIndex(bitmap, errCode);
        }
    };

    public PostAdAlphaViewHolder(View view) {
        super(view);
        // The cast throws ClassCastException if the item view is of any other type.
        adView = (CommunityAdItemCustomImgView) view;
    }

    public void setInfo(CommunityPromItem info) {
        // A null info keeps the previous logTrackInfo but is still passed on to the ad view.
        if (info != null) {
            logTrackInfo = info.logTrackInfo;
        }
        if (adView != null) {
            adView.setInfo(info);
        }
    }

    @Override
    public void setImgWithIndex(Bitmap bitmap, int index) {
        if (adView != null) {
            adView.setThumb(bitmap, index);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener clickListener) {
        if (adView != null) {
            adView.setOnCloseBtnClick(clickListener);
        }
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

}
