/*
 * String action names for player commands: play, stop, pause, toggle, next, previous, URL and
 * state. Each value is the package prefix plus an upper-case command, except state, which is
 * lower-case.
 */
package com.dw.btime.musicplayer.bbmusic;

public class BBControlAction {
    public static final String ACTION_PLAY = "com.dw.btime.musicplayer.action.PLAY";
    public static final String ACTION_STOP = "com.dw.btime.musicplayer.action.STOP";
    public static final String ACTION_PAUSE = "com.dw.btime.musicplayer.action.PAUSE";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.dw.btime.musicplayer.action.TOGGLE_PLAYBACK";
    public static final String ACTION_NEXT = "com.dw.btime.musicplayer.action.NEXT";
    public static final String ACTION_PREV = "com.dw.btime.musicplayer.action.PREV";
    public static final String ACTION_URL = "com.dw.btime.musicplayer.action.URL";
    public static final String ACTION_STATE = "com.dw.btime.musicplayer.action.state";
}
