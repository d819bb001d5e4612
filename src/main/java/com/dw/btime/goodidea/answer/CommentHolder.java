/*
 * Binds one comment row in a recycler list. When the row view is an IdeaCommentItemView, the
 * holder forwards comment data and an operation listener to it. It also exposes two image-load
 * targets that push loaded bitmaps into that view's avatar and thumbnail. When the row view is
 * some other type, every forwarding call is skipped.
 */
package com.dw.btime.goodidea.answer;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.goodidea.comment.CommentItem;
import com.dw.btime.goodidea.comment.IdeaCommentItemView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CommentHolder extends BaseRecyclerHolder {
    /**
     * Null when the row view was not an IdeaCommentItemView; each method checks this before use.
     */
    private IdeaCommentItemView commentView;

    public CommentHolder(View itemView) {
        super(itemView);
        if (itemView instanceof IdeaCommentItemView) {
            commentView = (IdeaCommentItemView) itemView;
        }
    }

    public void setListener(IdeaCommentItemView.OnCommentOperListener listener) {
        if (commentView != null) {
            commentView.setOnCommentOperListener(listener);
        }
    }

    public void setInfo(CommentItem item) {
        if (item == null) {
            return;
        }
        if (commentView != null) {
            commentView.setInfo(item, false);
        }
    }

    /**
     * One target per holder, created with it and returned by getAvatar on every call. A result is
     * applied to whatever comment the view shows when the load finishes, and loadFrom is passed
     * along but not read.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int loadFrom) {
            setAvatar(resource, loadFrom);
        }

        public void setAvatar(Bitmap bitmap, int loadFrom) {
            if (commentView != null) {
                commentView.setAvatar(bitmap);
            }
        }
    };

    /**
     * Same pattern as the avatar target, feeding the thumbnail slot of the same view.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int loadFrom) {
            setThumb(resource, loadFrom);
        }

        public void setThumb(Bitmap bitmap, int loadFrom) {
            if (commentView != null) {
                commentView.setThumb(bitmap);
            }
        }
    };

    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
}
