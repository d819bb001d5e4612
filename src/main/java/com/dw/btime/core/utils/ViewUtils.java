package com.dw.btime.core.utils;

/** Stands elsewhere: see {@link com.dw.btime.util.ViewUtils}. */
public class ViewUtils extends com.dw.btime.util.ViewUtils {
}
