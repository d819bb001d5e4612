/*
 * Callback given the clicked play-list chapter's id, returning a boolean result.
 */
package com.dw.btime.course.interfaces;

public interface OnPlayListItemClickListener {
    boolean onPlayListItemClick(long chapterId);
}
