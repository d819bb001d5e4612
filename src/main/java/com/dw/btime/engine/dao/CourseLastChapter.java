/*
 * Serializable pair recording a course id and a chapter id.
 */
package com.dw.btime.engine.dao;

import java.io.Serializable;

public class CourseLastChapter implements Serializable {
    public long courseId;
    public long chapterId;
}
