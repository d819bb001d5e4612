package com.dw.btime.view.drag;

import android.graphics.RectF;

import com.dw.btime.view.BaseItem;

/**
 * A tile of the photo strip: type 0 a thumbnail (local file or remote url), type 1 the add tile.
 */
public class AutoFixedItem extends BaseItem {
    public String filename;
    public String url;
    public String existFile;
    public boolean islocal;
    public boolean last;
    public long fid;
    public int fileSize;
    public RectF rectF;

    public AutoFixedItem(int itemType) {
        super(itemType);
    }
}
