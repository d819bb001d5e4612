package com.dw.btime.mall.view;

/**
 * Navigation callbacks. This view calls only onQbb6Click and onSearchClick.
 */
public interface MallCrazyBuyBaseListView$OnCrazyUrlClickListener {
    void onQbb6Click(String url);

    void onRecomItemClick(long series, int position);

    void onSearchClick();

    void onBuyCountReset(boolean isErrorTime);
}
