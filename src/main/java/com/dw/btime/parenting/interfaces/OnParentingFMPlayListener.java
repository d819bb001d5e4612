/*
 * Play, previous and next controls that a ParentingAlbumCardItem passes to an implementer.
 */
package com.dw.btime.parenting.interfaces;

import com.dw.btime.parenting.view.ParentingAlbumCardItem;

public interface OnParentingFMPlayListener {
    void play(ParentingAlbumCardItem item);
    void prev(ParentingAlbumCardItem item);
    void next(ParentingAlbumCardItem item);
}
