// Stand-in for the AMap SDK (com.amap.api), which can't be had here: its error codes.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
