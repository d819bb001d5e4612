/*
 * Keeps a fixed tag string and builds instances from a ContentResolver.
 */
package com.dw.btime.musicplayer;

import android.content.ContentResolver;

public class MusicRetriever {
    final String tag = "MusicRetriever";

    public MusicRetriever(ContentResolver resolver) {
    }
}
