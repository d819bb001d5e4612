package com.dw.btime.util.growth;

/**
 * One point of a growth or weight curve: the value, its place on the curve's time axis in
 * seconds (age since the curve's start), and the record's own time in ms.
 */
public class GrowthPoint {
    public float value;
    public long time;
    public long date;
    /** Drawn in red: outside the normal range. */
    public boolean red;

    public GrowthPoint(float value, long time) {
        this.value = value;
        this.time = time;
    }

    public GrowthPoint(float value, long time, long date) {
        this(value, time);
        this.date = date;
    }
}
