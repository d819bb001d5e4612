/*
 * Serializable mutable holder of a bid, a path id, an age, a count, the newest path and two
 * timestamps.
 */
package com.dw.btime.fd.struct;

import java.io.Serializable;

public class FaceData implements Serializable {
    public long bid;
    public long pathId;
    public int age;
    public long lastDetectTime;
    public long lastUploadTime;
    public int count;
    public String newestPath;
}
