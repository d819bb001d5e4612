/*
 * Integer constants for video player states, from ready to buffering; source retention means the
 * compiler discards the annotation itself.
 */
package com.dw.btime.course.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CCVideoState {
    int STATE_READY = 0;
    int STATE_PAUSE = 1;
    int STATE_PLAY = 2;
    int STATE_END = 3;
    int STATE_STOP = 4;
    int STATE_ERROR = 5;
    int STATE_SEEKED = 6;
    int STATE_BUFFERING = 7;
}
