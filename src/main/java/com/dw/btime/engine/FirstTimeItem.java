package com.dw.btime.engine;

/** A kind of first-time record and the icon resource shown for it. */
public class FirstTimeItem {
    public long ftId;
    public int resId;
}
