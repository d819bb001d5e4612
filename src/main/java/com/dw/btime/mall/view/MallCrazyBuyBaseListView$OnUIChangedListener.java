package com.dw.btime.mall.view;

public interface MallCrazyBuyBaseListView$OnUIChangedListener {
    void onSpecTitleChanged(String TitleText);

    void onGlobalTitleChanged(String TitleText);

    /**
     * Receives true once the first visible position, counting headers, is 16 or more.
     */
    void onVisible(boolean isVisible);

}
