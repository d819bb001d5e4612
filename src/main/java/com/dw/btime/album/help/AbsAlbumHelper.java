package com.dw.btime.album.help;

import com.dw.btime.view.Common;

import java.util.List;

/**
 * Groups the media of activities (of type T) into album rows, filtered by the album's settings.
 */
public abstract class AbsAlbumHelper<T> {
    /** Whether media still waiting for upload are shown. */
    protected boolean showLocalMedia;
    /** Bit 1 takes photos, bit 2 videos. */
    protected int type;
    /** The album filter, e.g. "baby", "babyLiked", "classLiked". */
    protected String scope;

    public void setup(boolean showLocalMedia, int type, String scope) {
        this.showLocalMedia = showLocalMedia;
        this.type = type;
        this.scope = scope;
    }

    public abstract int getMediaNum(List<T> list);

    public abstract void setupList(List<T> list, List<Common.Item> items);
}
