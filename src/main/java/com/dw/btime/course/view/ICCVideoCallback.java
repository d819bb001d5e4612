/*
 * Single-method listener for integer playback event codes reported by a course video player.
 */
package com.dw.btime.course.view;

public interface ICCVideoCallback {
    void callback(int type);
}
