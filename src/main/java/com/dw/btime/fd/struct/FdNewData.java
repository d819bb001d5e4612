package com.dw.btime.fd.struct;

import java.util.List;

/**
 * The files of one new-baby record found by the face scan: its photos, or its single video.
 */
public class FdNewData {
    public long actId;
    public long actTime;
    public boolean isVideo;
    public List<FdFile> fileList;
    public FdFile videoFile;
}
