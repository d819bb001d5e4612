package com.dw.btime.util;

/** See {@link com.dw.btime.core.utils.MD5Digest}. */
public class MD5Digest extends com.dw.btime.core.utils.MD5Digest {
}
