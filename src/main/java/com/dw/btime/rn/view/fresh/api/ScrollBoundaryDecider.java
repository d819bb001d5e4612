package com.dw.btime.rn.view.fresh.api;

import android.view.View;

/**
 * 滚动边界判断器接口
 * ScrollBoundaryDecider interface for RefreshLayout
 * <p>
 * 1.默认情况下如果Content中的View不是竖直[不论是头部还是尾部]可滚动的就会触发刷新/加载
 * 1.By default, if the view in the content is not vertical [not depending on the head or tail] scrollable, it triggers refresh/loading
 * <p>
 * 2.更一般的做法是判断最后item完全可见才执行刷新/加载
 * 2.A more common approach is to execute refresh/load after the last item is fully visible
 */
public interface ScrollBoundaryDecider {

    /**
     * 是否可以刷新
     * @param content     内容视图
     * @return 返回true将触发下拉刷新，返回false交给内容视图处理
     */
    boolean canRefresh(View content);
    /**
     * 是否可以加载更多
     * @param content     内容视图
     * @return 返回true将触发上拉加载，返回false交给内容视图处理
     */
    boolean canLoadMore(View content);
}
