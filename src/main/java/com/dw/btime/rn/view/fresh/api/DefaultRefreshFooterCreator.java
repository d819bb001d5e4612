package com.dw.btime.rn.view.fresh.api;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 创建刷新脚布局特征[?]任何既想要在它皮肤里固定Footer又想在App内置公用Footer的项目都应该实现该接口
 * Create a refresh foot layout feature [?] Any project that wants to have a fixed footer in its skin and also wants to have a public footer in the App should implement this interface
 */
public interface DefaultRefreshFooterCreator {
    /**
     * 创建Footer,每一次调用RefreshLayout.setRefreshFooter都会触发[?]因此不需要调用setRefreshFooter,如果在此方法内部调用setEnableLoadMore跟setNoMoreData是无效的
     * Creating Footer, each call to RefreshLayout.setRefreshFooter will trigger [?]so it's not necessary to call setRefreshFooter,If you call setEnableLoadMore() and setNoMoreData inside this method () is not valid
     */
    @NonNull
    RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout);
}
