/*
 * View holder whose item view is a PostTagsRecommendView; it forwards bind data, the tag click
 * listener and per-index thumbnails to that view. Image loads report back through the
 * SimpleITarget returned by getThumb, whose int argument is passed as the thumbnail index.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.community.posttag.CommunityPostTagsItem;
import com.dw.btime.community.posttag.PostTagsRecommendView;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class PostTagHolder extends BaseRecyclerImgHolder {
    private PostTagsRecommendView recommendView;
    /**
     * Last bound item, kept as passed even when null.
     */
    public CommunityPostTagsItem tagsItem;

    public PostTagHolder(View itemView) {
        super(itemView);
        // The item view must be a PostTagsRecommendView, or this cast throws ClassCastException.
        recommendView = (PostTagsRecommendView) itemView;
    }

    public void setInfo(CommunityPostTagsItem item, String traceInfo) {
        this.tagsItem = item;
        if (recommendView != null) {
            recommendView.setInfo(item, traceInfo);
        }
    }

    @Override
    public void setImgWithIndex(Bitmap bm, int index) {
        if (recommendView != null) {
            recommendView.setThumb(index, bm);
        }
    }

    public void setOnPostTagClickListener(PostTagsRecommendView.OnPostTagClickListener listener) {
        if (recommendView != null) {
            recommendView.setOnPostTagClickListener(listener);
        }
    }

    /**
     * One shared target per holder; each loaded bitmap and its int are sent to setImgWithIndex,
     * which passes them to the recommend view as (index, bitmap).
     */
    SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int i) {
            onThumbLoaded(bitmap, i);
        }

        public void onThumbLoaded(Bitmap bitmap, int i) {
            PostTagHolder.this.setImgWithIndex(bitmap, i);
        }
    };

    /**
     * Returns the same target instance on every call.
     */
    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
}
