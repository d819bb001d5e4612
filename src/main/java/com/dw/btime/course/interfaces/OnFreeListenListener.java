package com.dw.btime.course.interfaces;

/**
 * Tap on a course's free-listen link: the link's url and the course's log info.
 */
public interface OnFreeListenListener {
    void onfreeListen(String url, String logTrackInfo);
}
