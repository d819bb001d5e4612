/*
 * Declares two getters: an int from getType and a long from getCid.
 */
package com.dw.btime.community.my;

public interface OnTabFragmentCallback {
    int getType();
    long getCid();
}
