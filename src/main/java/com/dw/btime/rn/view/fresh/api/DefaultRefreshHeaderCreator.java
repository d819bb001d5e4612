package com.dw.btime.rn.view.fresh.api;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 创建刷新头部特征[?]任何既想要在它皮肤里固定Header又想在App内置公用Header的项目都应该实现该接口
 * Create a refresh header feature [?] Any project that wants to have a fixed header in its skin and also wants to have a public header in the App should implement this interface
 */
public interface DefaultRefreshHeaderCreator {

    /**
     * 创建Header,每一次调用RefreshLayout.setRefreshHeader都会触发[?]因此不需要调用setRefreshHeader,如果在此方法内部调用setEnableRefresh是无效的
     * Creating Header,Every time you call RefreshLayout.setRefreshHeader will trigger [?],so it's not necessary to call setRefreshHeader,setEnableRefresh() is not valid in this method
     */
    @NonNull
    RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout);
}
