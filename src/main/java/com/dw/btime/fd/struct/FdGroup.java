package com.dw.btime.fd.struct;

import java.util.List;

/**
 * The media of one day for the face scan: the day (midnight millis), its distance in days from
 * the baby's birth, and how urgently it is scanned.
 */
public class FdGroup {
    public long time;
    public long days;
    public int priority;
    public List<FdFile> fileList;
}
