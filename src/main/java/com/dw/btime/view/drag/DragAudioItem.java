package com.dw.btime.view.drag;

import com.dw.btime.view.BaseItem;

/**
 * The audio tile of the photo strip, with the audio length in milliseconds.
 */
public class DragAudioItem extends BaseItem {
    public long duration;

    public DragAudioItem(int itemType, long duration) {
        super(itemType);
        this.duration = duration;
    }
}
