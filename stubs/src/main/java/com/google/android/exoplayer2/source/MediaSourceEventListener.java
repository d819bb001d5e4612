// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which can't be had here: load events of a media source.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSourceEventListener {
    final class LoadEventInfo {}

    final class MediaLoadData {}

    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                     MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);
}
