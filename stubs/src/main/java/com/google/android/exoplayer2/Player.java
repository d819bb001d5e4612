// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which can't be had here: the player interface, its states and listener.
package com.google.android.exoplayer2;

/**
 * Only three of ExoPlayer's listener callbacks exist here; the library's listener also has
 * timeline, track and loading events.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        default void onPlayerError(ExoPlaybackException error) {}

        default void onSeekProcessed() {}
    }

    abstract class DefaultEventListener implements EventListener {}

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
