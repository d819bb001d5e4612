// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which can't be had here: a media source for a Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Listeners are dropped, so no load error is ever reported, unlike ExoPlayer.
     */
    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
