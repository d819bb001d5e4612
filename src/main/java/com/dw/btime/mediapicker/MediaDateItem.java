package com.dw.btime.mediapicker;

import java.util.List;

/**
 * One date section of the picker grid: its time, its label and the media taken in it.
 */
public class MediaDateItem {
    public long time;
    public int count;
    public String info;
    /** Media store ids of the face-detected files of this day (old-baby mode). */
    public List<Long> fdPathIdList;
    public IImageList allImageList;

    public MediaDateItem(long time, int count, String info) {
        this.time = time;
        this.count = count;
        this.info = info;
    }

    public IImageList getImageList() {
        return allImageList;
    }
}
