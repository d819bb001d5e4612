package com.dw.btime.util;

/** See {@link com.dw.btime.core.utils.NetWorkUtils}. */
public class NetWorkUtils extends com.dw.btime.core.utils.NetWorkUtils {
}
