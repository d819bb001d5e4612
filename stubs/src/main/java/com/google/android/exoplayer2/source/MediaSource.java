// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which can't be had here: a source of media.
package com.google.android.exoplayer2.source;

import android.os.Handler;

public interface MediaSource {
    final class MediaPeriodId {}

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);
}
