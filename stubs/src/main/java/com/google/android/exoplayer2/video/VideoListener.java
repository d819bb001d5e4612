// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which can't be had here: video size and first-frame events.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame();
}
