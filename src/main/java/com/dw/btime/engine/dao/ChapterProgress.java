package com.dw.btime.engine.dao;

/** How far a course chapter was played (times in the player's unit); completed is 1 past 99%. */
public class ChapterProgress {
    public long courseId;
    public long chapterId;
    public int duration;
    public int playedTime;
    public int completed;
}
