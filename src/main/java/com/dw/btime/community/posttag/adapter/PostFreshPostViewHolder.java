/*
 * Binds a fresh-post item to a RecyclerView row whose view must be a CommunityFreshPostView, since
 * the constructor casts to it. The image loader gets the single thumbTarget through getThumb and
 * reports each bitmap with an index; the target forwards it to setImgWithIndex, which puts it in
 * that thumbnail slot.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.community.view.CommunityFreshPostItem;
import com.dw.btime.community.view.CommunityFreshPostView;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class PostFreshPostViewHolder extends BaseRecyclerImgHolder {

    private CommunityFreshPostView freshPostView;

    public PostFreshPostViewHolder(View view) {
        super(view);
        freshPostView = (CommunityFreshPostView)view;
    }

    public void setInfo(CommunityFreshPostItem item) {
        if (freshPostView != null) {
            freshPostView.setInfo(item);
        }
    }


    @Override
    public void setImgWithIndex(Bitmap bitmap, int i) {
        if (freshPostView != null) {
            freshPostView.setThumb(i, bitmap);
        }
    }

    public void setOnFreshPostClickListener(CommunityFreshPostView.OnFreshPostClickListener listener) {
        if (freshPostView != null) {
            freshPostView.setOnFreshPostClickListener(listener);
        }
    }

    /**
     * Created once per holder, so every getThumb call returns the same target, and a load result
     * is routed by its index to thumbnail slot i.
     */
    SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap object, int index) {
            applyBitmap(object, index);
        }

        public void applyBitmap(Bitmap object, int index){
            PostFreshPostViewHolder.this.setImgWithIndex(object, index);
        }
    };

    public ITarget<Bitmap> getThumb(){
        return thumbTarget;
    }
}
