package com.dw.btime.media;

/**
 * The controls laid over a playing video: what the player tells them and what they report.
 */
public interface ControllerOverlay {

    /** Actions of the controls that the screen carries out. */
    interface OnActionListener {
        void onBack();

        void onRotate();

        void onMore();

        void onDelete();
    }

    /** Requests of the controls that the player carries out. */
    interface Listener {
        void onPlayPause();

        void onSeekStart();

        void onSeekEnd(int time);

        void onShown();
    }

    void setListener(Listener listener);

    void showPlaying();

    void showPaused();

    void showEnded();

    void showLoading();

    void setTimes(int currentTime, int totalTime);

    void show();

    void hide();
}
