/*
 * No-argument callback an implementer receives for album play events.
 */
package com.dw.btime.parenting.interfaces;

public interface OnAlbumMusicPlayListener {
    void onAlbumPlay();
}
