/*
 * Single-method callback taking a count, a long total, an idle value and a source.
 */
package com.dw.btime.mall.view;

public interface IScrollLogListener {
    void onScrollLoged(int count, long total, int idle, String source);
}
