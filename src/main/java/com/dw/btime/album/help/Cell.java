package com.dw.btime.album.help;

/**
 * One photo or video of an album row.
 */
public class Cell {
    public long actId;
    public long itemId;
    public long actTime;
    /** Index of the media in its activity's item list. */
    public int index;
    public int type;
    /** Upload state of the local activity, 0 once on the server. */
    public int status;
    public boolean isLocal;
    public String gsonData;
    public Object fileData;
    public String url;
    public String cachedFile;
    public int requestTag;
    public int loadState;
    public int startPos;
    public int endPos;

    public Cell(long actId, int local, com.dw.btime.dto.litclass.ActivityItem item, int index, long actTime) {
        this(actId, local, item.getItemid(), item.getLocal(), item.getData(), index, actTime);
    }

    public Cell(long actId, int local, com.dw.btime.dto.activity.ActivityItem item, int index, long actTime) {
        this(actId, local, item.getItemid(), item.getLocal(), item.getData(), index, actTime);
    }

    private Cell(long actId, int local, Long itemId, Integer itemLocal, String data, int index, long actTime) {
        this.actId = actId;
        this.status = local;
        this.itemId = itemId == null ? 0 : itemId;
        this.isLocal = itemLocal != null && itemLocal > 0;
        this.gsonData = data;
        this.index = index;
        this.actTime = actTime;
    }
}
