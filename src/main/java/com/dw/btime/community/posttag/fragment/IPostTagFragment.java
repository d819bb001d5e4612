/*
 * Calls a host makes on category fragments: refresh, emptiness, visibility, loading view.
 */
package com.dw.btime.community.posttag.fragment;

public interface IPostTagFragment {
    boolean isContentEmpty();
    boolean onRefresh();
    void onVisible();
    long getCid();
    void showLoadingView();
}
