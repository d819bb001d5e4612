/*
 * Connects a fragment to BTListViewHelper as its client. The getters hand the helper the list
 * view, refresh bar, empty view and progress view that a subclass assigns, and the setters forward
 * state, empty-view text and items to it. The helper is built in BaseFragment.onCreate and
 * receives this client in onActivityCreated. After onDestroy the helper is null, and each
 * forwarder then does nothing. The scroll, refresh and load-more callbacks are empty defaults.
 */
package com.dw.btime.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.btime.BTListViewHelper;
import com.dw.btime.engine.Config;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.List;

public class BaseListFragment extends BaseFragment implements BTListViewHelper.BTListViewClient, RefreshableView.RefreshListener {
    public ListView mListView;
    public RefreshableView mUpdateBar;
    /**
     * The row list shared with adapters such as BabyListAdapter, which read it directly.
     */
    public List<BaseItem> mItems;
    protected View mEmpty;
    protected View mProgress;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBTListViewHelper.initConfig(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public RefreshableView getUpdateBar() {
        return mUpdateBar;
    }

    @Override
    public View getEmptyView() {
        return mEmpty;
    }

    @Override
    public View getProgressView() {
        return mProgress;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {

    }

    @Override
    public boolean isUpLoadMore() {
        return false;
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public void onBTUpMore() {

    }

    @Override
    public int getBTItemMoreType() {
        return -1;
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    @Override
    public Context getClientContext() {
        return getContext();
    }

    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected boolean isScroll() {
        // False when no helper exists, for example after onDestroy.
        return mBTListViewHelper != null && mBTListViewHelper.isInScroll();
    }

    public void setState(int state, boolean initLoading, boolean resetList, boolean isFromCache) {
        if (mBTListViewHelper != null) {
            mBTListViewHelper.setState(state, initLoading, resetList, isFromCache);
        }
    }

    protected boolean isStateFinished() {
        // A helper state of 0 counts as finished; without a helper this returns false.
        return mBTListViewHelper != null && mBTListViewHelper.getState() == 0;
    }

    /**
     * Unlike the boolean variant in BabyListBaseFragment, this one leaves the empty view to the
     * helper.
     */
    protected void setEmptyVisible(boolean isNetFail, boolean isServerFail, String text) {
        if (mBTListViewHelper != null) {
            mBTListViewHelper.setEmptyVisible(isNetFail, isServerFail, text);
        }
    }

    public void setItems(List<BaseItem> items) {
        if (mBTListViewHelper != null) {
            mBTListViewHelper.setItems(items);
        }
    }

    /** A tap on a list row; subclasses open what the row shows. */
    protected void onListItemClick(BaseItem item) {
    }
}
