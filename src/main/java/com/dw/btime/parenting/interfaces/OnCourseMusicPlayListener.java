/*
 * Callback for course play, given two strings, iUrl and iFPath.
 */
package com.dw.btime.parenting.interfaces;

public interface OnCourseMusicPlayListener {
    void onCoursePlay(String iUrl, String iFPath);
}
