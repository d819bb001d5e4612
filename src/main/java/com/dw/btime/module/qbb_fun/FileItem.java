package com.dw.btime.module.qbb_fun;

/**
 * One picture or video of a list item, as the image loader sees it: the raw data (gsonData, or
 * the parsed fileData), the size it is shown at, and what the loader resolved (url, cachedFile,
 * existedFile) together with the request tag of its load.
 */
public class FileItem {
    public int itemType;
    public int index;
    public String key;
    /** 1 fits the image inside the display size, 2 fills it. */
    public int fitType;
    public long id;

    public String gsonData;
    public Object fileData;
    public boolean local;
    public boolean isAvatar;
    public boolean isVideo;
    public boolean isSquare;
    public boolean needOri;
    public int displayWidth;
    public int displayHeight;

    public String url;
    public String cachedFile;
    public String smallerCacheFile;
    public String existedFile;
    public String existedFileType;
    public int requestTag;
    public int loadState;
    public Object loadTag;
    public String viewTag;

    public int duration;
    public long fileSize;
    public int startPos;
    public int endPos;

    public FileItem(int itemType, int index, String key) {
        this.itemType = itemType;
        this.index = index;
        this.key = key;
    }

    public FileItem(int itemType, int index, int fitType, String key) {
        this(itemType, index, key);
        this.fitType = fitType;
    }

    public FileItem(int itemType, int index, int fitType, String key, int requestTag) {
        this(itemType, index, fitType, key);
        this.requestTag = requestTag;
    }
}
