package com.dw.btime.util;

/** The app's Gson set-ups; see {@link com.dw.btime.core.utils.GsonUtil}. */
public class GsonUtil extends com.dw.btime.core.utils.GsonUtil {
}
