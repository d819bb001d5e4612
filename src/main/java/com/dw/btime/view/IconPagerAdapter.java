package com.dw.btime.view;

/**
 * Supplies one icon resource per page; getCount should match the pager's page count.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
