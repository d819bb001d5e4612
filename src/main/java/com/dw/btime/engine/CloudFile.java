package com.dw.btime.engine;

/** A local file of an activity that was uploaded, kept so pickers can mark it as in the cloud. */
public class CloudFile {
    public long actId;
    public String filename;
    public long fileId;
}
