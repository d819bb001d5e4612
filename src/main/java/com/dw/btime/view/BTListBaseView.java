/*
 * An abstract FrameLayout base for list screens. It holds the ListView, refresh bar, progress and
 * empty views, and the item list that subclasses fill. setState switches these views for a numeric
 * state. onScroll calls onBTMore when the list bottom shows in state 0 and the last item has the
 * subclass's "more" type. setIsGetMore toggles the spinner inside that more row when it is on
 * screen. Subclasses supply the more type, the load-more action and a cache directory name.
 * onDestroy detaches the adapter and drops the items.
 */
package com.dw.btime.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BTListBaseView extends FrameLayout implements AbsListView.OnScrollListener, RefreshableView.RefreshListener{
    public BaseActivity mActivity;
    public ListView mListView;
    public RefreshableView mUpdateBar;

    protected boolean mDestroy;
    protected View mEmpty;
    protected View mProgress;

    public List<BaseItem> mItems;
    public boolean mIsGetMore;
    protected boolean mIsScroll;
    protected int mState;

    public BTListBaseView(Context context) {
        super(context);
    }

    public BTListBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTListBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyVisible(boolean visible, boolean isShowEmptyView, String emptyText) {
        BTViewUtils.setEmptyViewVisible(mEmpty, mActivity, visible, isShowEmptyView, emptyText);
    }

    /**
     * State 1 hides the refresh bar and shows progress. State 3 disables pull refresh and shows
     * the more spinner. State 2 starts the refresh animation unless keepRefreshing is set, passing
     * !bar. Any other state restores the bar, applies allowPullRefresh, ends refreshing and hides
     * the spinner.
     */
    public void setState(int state, boolean keepRefreshing, boolean bar, boolean allowPullRefresh) {
        this.mState = state;
        if (state == 1) {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(GONE);
            }
            if (mProgress != null) {
                mProgress.setVisibility(VISIBLE);
            }
        } else if (state == 3) {
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
            if (mProgress != null) {
                mProgress.setVisibility(GONE);
            }
        } else if (state == 2) {
            if (!keepRefreshing && mUpdateBar != null) {
                mUpdateBar.startRefresh(!bar);
            }
            if (mProgress != null) {
                mProgress.setVisibility(GONE);
            }
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(VISIBLE);
                mUpdateBar.setRefreshEnabled(allowPullRefresh);
                mUpdateBar.finishRefresh();
            }
            setIsGetMore(false);
            if (mProgress != null) {
                mProgress.setVisibility(GONE);
            }
        }
    }

    /**
     * Does nothing, and leaves mIsGetMore unchanged, while mItems or mListView is null. Only the
     * first item of the more type is considered, whether or not it is visible.
     */
    protected void setIsGetMore(boolean isGetMore) {
        if (mItems == null || mListView == null) {
            return;
        }
        mIsGetMore = isGetMore;
        View view;
        BaseItem item;
        int headerViews = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int childNum = mListView.getChildCount();
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null) {
                if(item.itemType == getBTItemMoreType()){
                    // Converts an item index to a child index. Example: 1 header, first visible
                    // position 5 and 8 children give start 4; an item at index 10 lies in [4, 12)
                    // and maps to child 10 - 5 + 1 = 6.
                    int start = first - headerViews;
                    if (i >= start && i < (start + childNum)) {
                        view = mListView.getChildAt(i - first + headerViews);
                        if (view != null) {
                            view = view.findViewById(R.id.more_item_progress);
                            if (mIsGetMore) {
                                if (view != null) {
                                    view.setVisibility(VISIBLE);
                                }
                            } else {
                                if (view != null) {
                                    view.setVisibility(GONE);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * mDestroy is set first. After this mItems is null until removeMoreItem recreates it.
     */
    public void onDestroy() {
        mDestroy = true;
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs each time the callback reports the last row visible while mState is 0, so it can
        // repeat until the state changes.
        if((firstVisibleItem + visibleItemCount == totalItemCount) && (mState == 0)){
            if(mItems != null && mItems.size() > 0){
                BaseItem item = mItems.get(mItems.size()-1);
                if(item.itemType == getBTItemMoreType()){
                    onBTMore();
                }
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {

    }

    protected abstract void onBTMore();

    protected abstract int getBTItemMoreType();

    protected abstract String getBTCacheDirName();

    /**
     * A message counts as successful only when arg1 is 0.
     */
    public boolean isMessageOk(Message msg) {
        return msg.arg1 == 0;
    }

    /**
     * A null list is replaced with an empty one and nothing is removed. Otherwise only the last
     * item of the more type is removed, searching from the end.
     */
    protected void removeMoreItem() {
        if (mItems == null) {
            mItems = new ArrayList<>();
            return;
        }
        BaseItem item;
        if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                item = mItems.get(i);
                if (item != null && item.itemType == getBTItemMoreType()) {
                    mItems.remove(i);
                    break;
                }
            }
        }
    }
}
