package com.dw.btime.view.recyclerview;

/**
 * Requests more data: onUpMore for the top of the list, onBTMore for the bottom.
 */
public interface OnLoadMoreListener {
    void onUpMore();
    void onBTMore();
}
