/*
 * Forwards a player state to the given callback and does nothing when the callback is null.
 */
package com.dw.btime.course.view;

public class CCVideoCallbacker {
    public static void callback(ICCVideoCallback listener, int state) {
        if (listener != null) {
            listener.callback(state);
        }
    }
}
