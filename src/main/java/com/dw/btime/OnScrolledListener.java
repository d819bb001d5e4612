package com.dw.btime;

/**
 * Gets the scroll offset of a list as it moves, and the moment it comes to rest.
 */
public interface OnScrolledListener {
    void onScrolled(int distance);

    /**
     * The list stopped scrolling.
     */
    void onIde(boolean down);
}
