/*
 * Wraps a CommunityAdHorizontalView ad row; the item view itself must be of that type. setInfo
 * stores the ad's tracking info and passes the data on. thumbTarget ignores the error code and
 * sends each loaded bitmap through setImg to the view's single thumbnail.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.community.view.CommunityAdHorizontalView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class PostAdGammaViewHolder extends BaseRecyclerImgHolder {
    private CommunityAdHorizontalView adView;
    SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap target, int errCode) {
            onBitmapLoaded(target, errCode);
        }

        public void onBitmapLoaded(Bitmap bitmap, int errCode) {
            setImg(bitmap);
        }
    };

    public PostAdGammaViewHolder(View view) {
        super(view);
        // The cast throws ClassCastException if the item view is of any other type.
        adView = (CommunityAdHorizontalView) view;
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
    public void setImg(Bitmap bitmap) {
        if (adView != null) {
            adView.setThumb(bitmap);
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
