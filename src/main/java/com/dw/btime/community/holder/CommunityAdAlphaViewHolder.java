/*
 * Recycler-list holder for an ad row whose whole item view is a CommunityAdItemCustomImgView.
 * Every method forwards to that one view, so data binding, the thumbnail, the close listener and
 * image loading all go through the same cast reference.
 */
package com.dw.btime.community.holder;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.community.view.CommunityAdItemCustomImgView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CommunityAdAlphaViewHolder extends BaseRecyclerHolder {

    public CommunityAdItemCustomImgView mCommunityAdItemCustomImgView;

    public CommunityAdAlphaViewHolder(View itemView) {
        super(itemView);
        // The item view itself is the ad view, so the cast throws ClassCastException if the
        // adapter inflates any other view type here.
        mCommunityAdItemCustomImgView = (CommunityAdItemCustomImgView) itemView;
    }

    public void setInfo(CommunityPromItem communityPromItem) {
        mCommunityAdItemCustomImgView.setInfo(communityPromItem);
    }

    public void setThumb(Bitmap bitmap, int position) {
        if (mCommunityAdItemCustomImgView != null) {
            mCommunityAdItemCustomImgView.setThumb(bitmap, position);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener onClickListener) {
        if (mCommunityAdItemCustomImgView != null) {
            mCommunityAdItemCustomImgView.setOnCloseBtnClick(onClickListener);
        }
    }

    /**
     * Returns the ad view typed as an image-load target, so a loader can deliver the bitmap
     * straight to it.
     */
    public ITarget<Bitmap> getView() {
        return mCommunityAdItemCustomImgView;
    }
}
