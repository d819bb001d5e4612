/*
 * Drives list paging for a client that owns the ListView, refresh bar, empty view and progress
 * view. initConfig binds the client and installs this helper as the list's scroll listener.
 * setItems must pass the same row list the adapter shows, because "more" rows are found by
 * position in it. setState switches the views between loading, refreshing, loading more and idle.
 * onScroll calls onBTMore or onBTUpMore only while the state is 0, so the client should move the
 * state off 0 when a load starts, or the callback fires again on the next scroll event. onDestroy
 * unhooks the listener and drops client and items.
 */
package com.dw.btime;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.List;

/**
 * The list machinery of list fragments: state (0 idle, 1 loading, 2 refreshing, 3 loading
 * more), the empty and progress views, and the "more" rows at the end (onBTMore) and, for lists
 * that page upwards, at the top (onBTUpMore).
 */
public class BTListViewHelper implements AbsListView.OnScrollListener {
    /**
     * Null before initConfig and after onDestroy; public methods check it before use.
     */
    private BTListViewClient client;
    private List<BaseItem> items;
    private int state;
    private boolean isScroll;
    private boolean isGetMore;

    /**
     * Resets only the flags; client and items keep their values.
     */
    public void onCreate() {
        state = 0;
        isScroll = false;
        isGetMore = false;
    }

    public void onDestroy() {
        // Detaches this helper from the list so it stops receiving the list's scroll events.
        if (client != null && client.getListView() != null) {
            client.getListView().setOnScrollListener(null);
        }
        client = null;
        items = null;
    }

    /**
     * Binds the client and starts watching its list's scrolling.
     */
    public void initConfig(BTListViewClient client) {
        this.client = client;
        ListView listView = client.getListView();
        if (listView != null) {
            listView.setOnScrollListener(this);
        }
    }

    public void setItems(List<BaseItem> items) {
        // Stored by reference, so later changes the caller makes to the list are seen here.
        this.items = items;
    }

    public int getState() {
        return state;
    }

    public boolean isInScroll() {
        return isScroll;
    }

    public boolean isGetMore() {
        return isGetMore;
    }

    public void setEmptyVisible(boolean visible, boolean isNetError, String text) {
        if (client != null) {
            BTViewUtils.setEmptyViewVisible(client.getEmptyView(), client.getClientContext(), visible, isNetError, text);
        }
    }

    /**
     * State 1 shows the progress view and hides the refresh bar; 3 loads more with pull-to-refresh
     * off; 2 refreshes (keepRefreshing leaves a running refresh alone); anything else is idle.
     */
    public void setState(int state, boolean keepRefreshing, boolean bar, boolean allowPullRefresh) {
        this.state = state;
        if (client == null) {
            return;
        }
        RefreshableView updateBar = client.getUpdateBar();
        View progress = client.getProgressView();
        if (state == 1) {
            if (updateBar != null) {
                updateBar.setVisibility(View.GONE);
            }
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
            // Loading returns early so the progress view stays visible; every other state hides it
            // first.
            return;
        }
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (state == 3) {
            if (updateBar != null) {
                updateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
        } else if (state == 2) {
            // With keepRefreshing true, a refresh already running is left alone; bar is inverted
            // before it reaches startRefresh.
            if (!keepRefreshing && updateBar != null) {
                updateBar.startRefresh(!bar);
            }
        } else {
            if (updateBar != null) {
                updateBar.setVisibility(View.VISIBLE);
                // Idle re-enables pull-to-refresh only if allowPullRefresh is true, and ends any
                // refresh still showing.
                updateBar.setRefreshEnabled(allowPullRefresh);
                updateBar.finishRefresh();
            }
            setIsGetMore(false);
        }
    }

    /**
     * Reads client without a null check; setState calls it only after checking that client is
     * bound.
     */
    private void setIsGetMore(boolean getMore) {
        isGetMore = getMore;
        ListView listView = client.getListView();
        if (items == null || listView == null) {
            return;
        }
        int headers = listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Maps a visible child back to an item index: with 1 header and first visible position
            // 5, child 0 is item 4. Header and footer children fall outside 0 to size-1 and are
            // skipped.
            int index = first + i - headers;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            BaseItem item = items.get(index);
            if (item != null && item.itemType == client.getBTItemMoreType()) {
                // Only rows on screen are changed here.
                View progress = listView.getChildAt(i).findViewById(R.id.more_item_progress);
                if (progress != null) {
                    progress.setVisibility(getMore ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle state counts as scrolling; isInScroll exposes this flag.
        isScroll = scrollState != SCROLL_STATE_IDLE;
        if (client != null) {
            client.onListScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (client == null) {
            return;
        }
        // The client sees every scroll event, whatever the paging checks below decide.
        client.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Paging triggers only while idle with rows present, since states 1 to 3 mean a load is
        // already under way.
        if (state != 0 || items == null || items.isEmpty()) {
            return;
        }
        int moreType = client.getBTItemMoreType();
        if (client.isUpLoadMore()) {
            BaseItem firstItem = items.get(0);
            if (firstVisibleItem == 0 && firstItem != null && firstItem.itemType == moreType) {
                client.onBTUpMore();
            }
        } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // The "more" row is looked for only as the last item; any other last row means no
            // further page is requested.
            BaseItem last = items.get(items.size() - 1);
            if (last != null && last.itemType == moreType) {
                client.onBTMore();
            }
        }
    }

    /**
     * Implemented by the owner of the list; the helper gets its views and paging callbacks only
     * through these methods.
     */
    public interface BTListViewClient {
        ListView getListView();

        RefreshableView getUpdateBar();

        View getEmptyView();

        View getProgressView();

        void onDoRefresh(RefreshableView view);

        boolean isUpLoadMore();

        void onBTMore();

        void onBTUpMore();

        int getBTItemMoreType();

        String getBTCacheDirName();

        Context getClientContext();

        void onListScrollStateChanged(AbsListView view, int scrollState);

        void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
