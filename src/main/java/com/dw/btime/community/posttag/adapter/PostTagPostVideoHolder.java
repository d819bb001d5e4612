/*
 * View holder wrapping a CommunityPostVideoItemView for video posts in a tag feed. It forwards
 * operation and video-click listeners, the avatar and a single cover thumbnail to that view. When
 * it binds a post, it shows the post's identification mark if the post has a mark title or icon.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class PostTagPostVideoHolder extends BaseRecyclerImgHolder {
    /**
     * Item view cast in the constructor; every forwarding method checks it for null first.
     */
    private CommunityPostVideoItemView videoView;

    public void setOnOperListener(CommunityPostItemView.OnOperListener listener) {
        if (videoView != null) {
            videoView.setOnOperListener(listener);
        }
    }

    /**
     * Forwards taps on the video area to the view's video click listener.
     */
    public void setOnClickVideoListener(CommunityPostVideoItemView.OnItemVideoClickListener listener) {
        if (videoView != null) {
            videoView.setOnVideoClickListener(listener);
        }
    }

    public PostTagPostVideoHolder(View itemView) {
        super(itemView);
        // The item view must be a CommunityPostVideoItemView, or this cast throws
        // ClassCastException.
        videoView = (CommunityPostVideoItemView) itemView;
    }

    @Override
    public void setAvatar(Bitmap bm) {
        if (videoView != null) {
            videoView.setAvatar(bm);
        }
    }

    /**
     * Video rows show one content image, so the bitmap is set without an index.
     */
    public void setContentImg(Bitmap bm) {
        if (videoView != null) {
            videoView.setThumb(bm);
        }
    }

    /**
     * Stores the post's log tracking info on the base holder, then binds the view with the given
     * flags; a null item keeps the previous tracking info and hides the mark.
     */
    public void setInfo(CommunityPostItem item, boolean tagEnable,
                        boolean clickable, boolean showDivider) {
        if (item != null) {
            logTrackInfo = item.logTrackInfo;
        }
        if (videoView != null) {
            videoView.setInfo(item, tagEnable, clickable, showDivider);
            // The mark appears when either a non-empty mark title or a mark icon is present.
            if (item != null && (!TextUtils.isEmpty(item.mMarkTitle) || item.mMarkIcon != null)) {
                videoView.showPostIdentification();
            } else {
                videoView.hidePostIdentification();
            }
        }
    }

    /**
     * Null when no video view is held.
     */
    public ImageView getPostIdThumbView() {
        return videoView == null ? null : videoView.getPostIdThumbView();
    }

    public CommunityPostVideoItemView getPostVideoView() {
        return videoView;
    }

    @Override
    public boolean isMultImgs() {
        return true;
    }
}
