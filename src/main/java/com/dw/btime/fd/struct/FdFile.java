/*
 * Mutable holder for one media file's path, video flag, timing and pixel size.
 */
package com.dw.btime.fd.struct;

public class FdFile {
    public long pathId;
    public String path;
    public boolean isVideo;
    public long dateTaken;
    public long duration;
    public int width;
    public int height;
}
