// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which can't be had here: the error a player reports.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
