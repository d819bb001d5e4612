/*
 * Wraps a CommunityAdVerticalView ad row; the item view itself must be of that type. A title view
 * is looked up inside it by id so that clicks on it can be handled separately. setInfo stores the
 * tracking info and passes the ad data on. thumbTarget ignores the error code and hands the bitmap
 * to setImg, which sets the single thumbnail on the view.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.view.CommunityAdVerticalView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class PostAdBetaViewHolder extends BaseRecyclerImgHolder {
    private CommunityAdVerticalView adView;
    SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap target, int errCode) {
            onBitmapLoaded(target, errCode);
        }

        public void onBitmapLoaded(Bitmap bitmap, int errCode) {
            setImg(bitmap);
        }
    };
    private TextView titleView;

    public PostAdBetaViewHolder(View view) {
        super(view);
        adView = (CommunityAdVerticalView) view;
        // titleView is null if the layout has no view with this id, and setOnTitleClick then does
        // nothing.
        titleView = view.findViewById(R.id.tv_pgnt_topic_ad_title);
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

    /**
     * Title clicks get their own listener, separate from the close button.
     */
    public void setOnTitleClick(View.OnClickListener clickListener) {
        if (titleView != null) {
            titleView.setOnClickListener(clickListener);
        }
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
}
