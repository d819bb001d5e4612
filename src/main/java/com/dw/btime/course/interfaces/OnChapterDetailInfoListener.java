package com.dw.btime.course.interfaces;

/**
 * Player buttons of a chapter page, and the chapter and player state the rows are drawn against.
 */
public interface OnChapterDetailInfoListener {
    void onClickPlay(long chapterId);

    void onClickNext();

    void onClickPrev();

    void onClickPlayList();

    int getPlayerState();

    long getChapterId();
}
