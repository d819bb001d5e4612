/*
 * View holder wrapping a CommunityPostArticleItemView for article posts in a tag feed. It forwards
 * operation and article-click listeners, the avatar and one content thumbnail to that view. When
 * it binds a post, it also shows the post's identification mark if the post has one.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class PostTagPostArticleHolder extends BaseRecyclerImgHolder {
    /**
     * Item view cast in the constructor; the null checks below only guard the case where the cast
     * item view is null.
     */
    private CommunityPostArticleItemView articleView;

    public void setOnOperListener(CommunityPostItemView.OnOperListener listener) {
        if (articleView != null) {
            articleView.setOnOperListener(listener);
        }
    }

    /**
     * Forwards article taps to the wrapped view's item-article listener.
     */
    public void setOnClickArticleListener(CommunityPostArticleItemView.OnItemArticleClickListener listener) {
        if (articleView != null) {
            articleView.setOnItemArticleClickListener(listener);
        }
    }

    public PostTagPostArticleHolder(View itemView) {
        super(itemView);
        // The item view must be a CommunityPostArticleItemView, or this cast throws
        // ClassCastException.
        articleView = (CommunityPostArticleItemView) itemView;
    }

    @Override
    public void setAvatar(Bitmap bm) {
        if (articleView != null) {
            articleView.setAvatar(bm);
        }
    }

    /**
     * Article rows have a single thumbnail, so no index is passed.
     */
    public void setContentImg(Bitmap bm) {
        if (articleView != null) {
            articleView.setThumb(bm);
        }
    }

    /**
     * Copies the post's log tracking info into the base holder, then binds the view with the given
     * flags.
     */
    public void setInfo(CommunityPostItem item, boolean tagEnable,
                        boolean clickable, boolean showDivider) {
        // With a null item the previous logTrackInfo stays, and the identification mark is hidden.
        if (item != null) {
            logTrackInfo = item.logTrackInfo;
        }
        if (articleView != null) {
            articleView.setInfo(item, tagEnable, clickable, showDivider);
            // The mark is shown when the post has a non-empty mark title or any mark icon.
            if (item != null && (!TextUtils.isEmpty(item.mMarkTitle) || item.mMarkIcon != null)) {
                articleView.showPostIdentification();
            } else {
                articleView.hidePostIdentification();
            }
        }
    }

    /**
     * Reports true to the base holder unconditionally.
     */
    @Override
    public boolean isMultImgs() {
        return true;
    }

    /**
     * Null when no article view is held; otherwise the view that shows the identification icon.
     */
    public ImageView getPostIdThumbView() {
        return articleView == null ? null : articleView.getPostIdThumbView();
    }

    public CommunityPostArticleItemView getPostArticleView() {
        return articleView;
    }
}
