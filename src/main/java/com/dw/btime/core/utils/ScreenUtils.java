package com.dw.btime.core.utils;

/** Stands elsewhere: see {@link com.dw.btime.util.ScreenUtils}. */
public class ScreenUtils extends com.dw.btime.util.ScreenUtils {
}
