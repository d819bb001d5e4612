// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which can't be had here: a track selector.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
