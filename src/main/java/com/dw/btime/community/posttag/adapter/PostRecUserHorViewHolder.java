/*
 * Wraps a CommunityRecommendHorizontalView row of recommended users; the item view itself must be
 * of that type. setInfo passes the user data on without touching logTrackInfo. thumbTarget sends
 * each loaded bitmap to setImgWithIndex, using the loader's second callback value as the avatar
 * index. Avatar clicks go to a listener set through setOnRecommAvatarClickListener.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.community.view.CommunityRecUserItem;
import com.dw.btime.community.view.CommunityRecommendHorizontalView;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class PostRecUserHorViewHolder extends BaseRecyclerImgHolder {
    private CommunityRecommendHorizontalView recommView;
    SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap target, int errCode) {
            onBitmapLoaded(target, errCode);
        }

        public void onBitmapLoaded(Bitmap bitmap, int errCode) {
            // errCode serves as the avatar index, so the loader's second value chooses which
            // avatar slot is filled.
            setImgWithIndex(bitmap, errCode);
        }
    };

    public PostRecUserHorViewHolder(View view) {
        super(view);
        recommView = (CommunityRecommendHorizontalView) view;
    }

    public void setInfo(CommunityRecUserItem info) {
        if (recommView != null) {
            recommView.setInfo(info);
        }
    }

    @Override
    public void setImgWithIndex(Bitmap bitmap, int index) {
        if (recommView != null) {
            // The view's setThumb takes the index first and the bitmap second, the reverse of the
            // holder method's order.
            recommView.setThumb(index, bitmap);
        }
    }

    public void setOnRecommAvatarClickListener(CommunityRecommendHorizontalView.OnRecommAvatarClickListener clickListener) {
        if (recommView != null) {
            recommView.setOnRecommAvatarClickListener(clickListener);
        }
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
}
