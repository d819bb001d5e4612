/*
 * Recycler-list holder for a vertical ad row whose item view is a CommunityAdVerticalView. Each
 * method delegates to that view, and getImageView hands out its inner image so callers can load a
 * picture into it.
 */
package com.dw.btime.community.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.community.view.CommunityAdVerticalView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CommunityAdBetaViewHolder extends BaseRecyclerHolder {

    public CommunityAdVerticalView mCommunityAdVerticalView;

    public CommunityAdBetaViewHolder(View itemView) {
        super(itemView);
        // The item view must be a CommunityAdVerticalView, or this cast throws ClassCastException.
        mCommunityAdVerticalView = (CommunityAdVerticalView) itemView;
    }

    public void setInfo(CommunityPromItem communityPromItem) {
        mCommunityAdVerticalView.setInfo(communityPromItem);
    }

    public void setThumb(Bitmap bitmap) {
        if (mCommunityAdVerticalView != null) {
            mCommunityAdVerticalView.setThumb(bitmap);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener onClickListener) {
        if (mCommunityAdVerticalView != null) {
            mCommunityAdVerticalView.setOnCloseBtnClick(onClickListener);
        }
    }

    /**
     * Gives null when the view field is null, so callers must check before loading into the
     * result.
     */
    public ImageView getImageView() {
        return mCommunityAdVerticalView != null ? mCommunityAdVerticalView.getImageView() : null;
    }
}
