/*
 * Recycler-list holder for a horizontal ad row whose item view is a CommunityAdHorizontalView. Its
 * methods delegate binding, the thumbnail and the close listener to that view, and it exposes the
 * inner ImageView for image loading.
 */
package com.dw.btime.community.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.community.view.CommunityAdHorizontalView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CommunityGammaBetaViewHolder extends BaseRecyclerHolder {

    public CommunityAdHorizontalView mCommunityAdHorizontalView;

    public CommunityGammaBetaViewHolder(View itemView) {
        super(itemView);
        // The item view must be a CommunityAdHorizontalView, or this cast throws
        // ClassCastException.
        mCommunityAdHorizontalView = (CommunityAdHorizontalView) itemView;
    }

    public void setInfo(CommunityPromItem communityPromItem) {
        mCommunityAdHorizontalView.setInfo(communityPromItem);
    }

    public void setThumb(Bitmap bitmap) {
        if (mCommunityAdHorizontalView != null) {
            mCommunityAdHorizontalView.setThumb(bitmap);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener onClickListener) {
        if (mCommunityAdHorizontalView != null) {
            mCommunityAdHorizontalView.setOnCloseBtnClick(onClickListener);
        }
    }

    public ImageView getImageView() {
        // Gives null when the view field is null, so callers must check before loading into the
        // result.
        return mCommunityAdHorizontalView != null ? mCommunityAdHorizontalView.getImageView() : null;
    }
}
