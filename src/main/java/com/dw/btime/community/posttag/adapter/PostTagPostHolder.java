/*
 * View holder wrapping a CommunityPostItemView for ordinary posts in a tag feed. Bitmaps reach it
 * as an avatar or as indexed thumbnails, and bind data passes straight to the view. When it binds,
 * it also shows or hides the post's identification mark.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class PostTagPostHolder extends BaseRecyclerImgHolder {
    private CommunityPostItemView postItemView;

    public void setOnOperListener(CommunityPostItemView.OnOperListener listener) {
        if (postItemView != null) {
            postItemView.setOnOperListener(listener);
        }
    }

    public PostTagPostHolder(View itemView) {
        super(itemView);
        // The item view must be a CommunityPostItemView, or this cast throws ClassCastException.
        postItemView = (CommunityPostItemView) itemView;
    }

    @Override
    public void setAvatar(Bitmap bm) {
        if (postItemView != null) {
            postItemView.setAvatar(bm);
        }
    }

    @Override
    public void setImgWithIndex(Bitmap bm, int index) {
        if (postItemView != null) {
            postItemView.setThumb(bm, index);
        }
    }

    /**
     * The post's log tracking info is stored on the base holder before binding; a null item keeps
     * the previous value.
     */
    public void setInfo(CommunityPostItem item, boolean tagEnable,
                        boolean clickable, boolean showDivider) {
        if (item != null) {
            logTrackInfo = item.logTrackInfo;
        }
        if (postItemView != null) {
            postItemView.setInfo(item, tagEnable, clickable, showDivider);
            // The mark is shown when the post has a non-empty mark title or a non-null mark icon,
            // and hidden otherwise, including for a null item.
            if (item != null && (!TextUtils.isEmpty(item.mMarkTitle) || item.mMarkIcon != null)) {
                postItemView.showPostIdentification();
            } else {
                postItemView.hidePostIdentification();
            }
        }
    }

    @Override
    public boolean isMultImgs() {
        return true;
    }

    /**
     * Null when no post view is held.
     */
    public ImageView getPostIdThumbView() {
        return postItemView == null ? null : postItemView.getPostIdThumbView();
    }

    public CommunityPostItemView getPostItemView() {
        return postItemView;
    }
}
