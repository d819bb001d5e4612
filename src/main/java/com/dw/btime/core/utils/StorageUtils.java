package com.dw.btime.core.utils;

/** Stands elsewhere: see {@link com.dw.btime.util.StorageUtils}. */
public class StorageUtils extends com.dw.btime.util.StorageUtils {
}
