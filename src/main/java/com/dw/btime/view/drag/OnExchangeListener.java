package com.dw.btime.view.drag;

/**
 * Reports a dragged thumbnail moving from one place to another, and that a drag is going on.
 */
public interface OnExchangeListener {
    void onExchange(int from, int to);

    void onDragging();
}
