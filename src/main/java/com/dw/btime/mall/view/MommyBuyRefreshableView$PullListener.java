package com.dw.btime.mall.view;

/**
 * This view calls only onPull, with the raw finger distance, before the header moves.
 */
public interface MommyBuyRefreshableView$PullListener {

    public void onPull(MommyBuyRefreshableView view, int distance);

    public void onReset(MommyBuyRefreshableView view);
}
