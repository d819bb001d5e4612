package com.dw.btime.core.imageload.request;

/** Where a load stands after a cache step: done, failed, or still to fetch from the network. */
public class LoadStatus {
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int NET = 2;
}
