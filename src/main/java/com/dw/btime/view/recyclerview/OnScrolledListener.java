package com.dw.btime.view.recyclerview;

/**
 * Scroll callbacks: onIdea when scrolling stops, and onScrolled with the first visible position,
 * dy and that item's top.
 */
public interface OnScrolledListener {
    void onIdea();
    void onScrolled(int firstVisibleItem, int dy, int firstItemTop);
}
