package com.dw.btime;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of list screens: a ListView of BaseItem rows with a pull-to-refresh bar, empty and
 * progress views, and a trailing "more" row that loads the next page when it scrolls into view.
 */
public class BTListBaseActivity extends AddPhotoBaseActivity implements AbsListView.OnScrollListener,
        RefreshableView.RefreshListener {
    public ListView mListView;
    public RefreshableView mUpdateBar;
    public List<BaseItem> mItems;
    protected View mEmpty;
    protected View mProgress;

    protected boolean mDestroy;
    public boolean mIsGetMore;
    protected boolean mIsScroll;
    protected int mState;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        stopFileLoad();
        if (mListView != null) {
            // The adapter goes first, so the list never reads the emptied items.
            mListView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    public void setEmptyVisible(boolean visible, boolean isNetError, String emptyText) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, isNetError, emptyText);
    }

    /**
     * State 1 shows the progress view and hides the refresh bar. State 3 loads more and disables
     * pull-to-refresh. State 2 refreshes, and keepRefreshing skips restarting a refresh already
     * running. Any other value, such as 0, is idle and re-enables paging.
     */
    public void setState(int state, boolean keepRefreshing, boolean bar, boolean allowPullRefresh) {
        this.mState = state;
        if (state == 1) {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        } else if (state == 3) {
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        } else if (state == 2) {
            if (!keepRefreshing && mUpdateBar != null) {
                mUpdateBar.startRefresh(!bar);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
                mUpdateBar.setRefreshEnabled(allowPullRefresh);
                mUpdateBar.finishRefresh();
            }
            setIsGetMore(false);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or hides the spinner of the "more" row while it is on screen.
     */
    protected void setIsGetMore(boolean isGetMore) {
        if (mItems == null || mListView == null) {
            return;
        }
        mIsGetMore = isGetMore;
        int headerViews = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int childNum = mListView.getChildCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == getBTItemMoreType()) {
                int start = first - headerViews;
                if (i >= start && i < (start + childNum)) {
                    View view = mListView.getChildAt(i - first + headerViews);
                    if (view != null) {
                        view = view.findViewById(R.id.more_item_progress);
                        if (view != null) {
                            view.setVisibility(mIsGetMore ? View.VISIBLE : View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    protected void removeMoreItem() {
        if (mItems == null) {
            mItems = new ArrayList<>();
            return;
        }
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == getBTItemMoreType()) {
                mItems.remove(i);
                break;
            }
        }
    }

    /**
     * Lets the image loader run again, e.g. once the list stops scrolling.
     */
    protected void startFileLoad() {
        SimpleImageLoader.with(this).resume();
    }

    /**
     * Drops the image loads still pending, e.g. before the rows are replaced.
     */
    protected void stopFileLoad() {
        SimpleImageLoader.with(this).stopAll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mIsScroll = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onBTMore is expected to move the state off 0 (setState(3)), or it runs again.
        if (isUpLoadMore()) {
            // Lists that page upwards load the older rows when their top "more" row shows.
            if (firstVisibleItem == 0 && mState == 0 && mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(0);
                if (item != null && item.itemType == getBTItemMoreType()) {
                    onBTUpMore();
                }
            }
        } else if ((firstVisibleItem + visibleItemCount == totalItemCount) && mState == 0) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(mItems.size() - 1);
                if (item != null && item.itemType == getBTItemMoreType()) {
                    onBTMore();
                }
            }
        }
        onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /** Called on every scroll of the list, after the "more" row check. */
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
    }

    /**
     * Loads the next page; called when the "more" row comes into view.
     */
    protected void onBTMore() {
    }

    /**
     * True for lists whose "more" row is the first one (older rows load above).
     */
    protected boolean isUpLoadMore() {
        return false;
    }

    protected void onBTUpMore() {
    }

    /**
     * The itemType of the "more" row; -1 means the list has none.
     */
    protected int getBTItemMoreType() {
        return -1;
    }

    protected String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    public boolean isMessageOk(Message msg) {
        return msg.arg1 == 0;
    }
}
