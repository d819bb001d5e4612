package com.dw.btime.mall.view;

public interface MommyBuyRefreshableView$RefreshListener {
    /**
     * Called from refresh() after release past the threshold. refreshing becomes true after this
     * returns.
     */
    public void onDoRefresh(MommyBuyRefreshableView view);
}
