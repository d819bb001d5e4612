package com.dw.btime.album.help;

import android.content.Context;

import com.dw.btime.view.BaseItem;

import java.util.List;

/**
 * Builds the rows of the album overview (latest upload, totals, then years and months) from the
 * month statistics (of type T) of a baby or a class.
 */
public abstract class AbsAlbumStatisHelper<T> {
    /** The baby or class id. */
    protected long id;
    protected boolean showLastUpload;
    protected int lastSelectPos;
    /** Bit 1 takes photos, bit 2 videos. */
    protected int mediaType;
    protected Context context;

    public void init(long id, boolean lastUploadShown, int lastSelectPos, int mediaType, Context context) {
        this.id = id;
        this.showLastUpload = lastUploadShown;
        this.lastSelectPos = lastSelectPos;
        this.mediaType = mediaType;
        this.context = context;
    }

    public abstract List<BaseItem> makeupList(List<T> list, List<BaseItem> lastList);

    public abstract void setupList(List<T> list, List<BaseItem> items, int year);
}
