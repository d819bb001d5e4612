package com.dw.btime.course.interfaces;

/**
 * Tap on a chapter row of a course.
 */
public interface OnChapterDetailClickListener {
    void onChapterDetailClick(long chapterId);
}
