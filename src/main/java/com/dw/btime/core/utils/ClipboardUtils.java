package com.dw.btime.core.utils;

/** Stands elsewhere: see {@link com.dw.btime.util.ClipboardUtils}. */
public class ClipboardUtils extends com.dw.btime.util.ClipboardUtils {
}
