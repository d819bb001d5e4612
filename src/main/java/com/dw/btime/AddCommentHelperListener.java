/*
 * Callbacks a comment helper uses to toggle the comment overlay and bottom bar, post comments and
 * quick likes, and start edit or share actions.
 */
package com.dw.btime;

public interface AddCommentHelperListener {
    void setCommentOverlayVisible(boolean visible, String toName);

    void setMainBottomBarVisible(boolean visible);

    void addComment(long activityId, long replyId, String content);

    void onCommentActivityCommentEtTouch();

    void editActivity(long itemId);

    void initShareUrl(long itemId);

    void addQuickLike(int tipId);

    void setTimelineSearchCommentEtCursorVisible();
}
