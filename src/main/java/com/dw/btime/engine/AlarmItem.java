package com.dw.btime.engine;

/**
 * A reminder to schedule: its kind (type), the baby, when it fires (time) and for what day
 * (oriTime), how many days before it fires, and the request code of its pending intent.
 */
public class AlarmItem {
    public int type;
    public long bid;
    public String babyName;
    public boolean isBabyClose;
    public long time;
    public long oriTime;
    public float days;
    public String vaccName;
    public long intentType;
    public int requestCode;
}
