// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which can't be had here: a data source and its factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {}
}
