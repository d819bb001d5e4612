package com.dw.btime;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Logs list rows as they come into view: after a resume every visible row, then only the row
 * newly revealed at the edge the list moves toward. Header rows go to addViewBannerLog, the
 * others are shifted by the header count to item indices.
 */
public class ListViewItemViewLogHelper {

    public interface OnItemViewLogListener {
        void addViewItemLog(int position);

        void addViewBannerLog();
    }

    private OnItemViewLogListener mLogListener;
    private boolean mIsFirstScroll = true;
    private boolean mScrollingUp;
    private int mOldFirstVisibleItem;
    private int mOldLastVisibleItem;
    private int mOldTop;

    public void setLogListener(OnItemViewLogListener listener) {
        mLogListener = listener;
    }

    /** The page is shown again: the next pass logs every visible row. */
    public void resumeLog(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        mIsFirstScroll = true;
        onScrollLog(view, firstVisibleItem, visibleItemCount);
    }

    public void onScrollLog(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (view == null) {
            return;
        }
        int headers = getHeaderCount(view);
        if (mIsFirstScroll) {
            // Before layout the list has no rows; the first pass waits for a callback that has some.
            if (visibleItemCount <= 0) {
                return;
            }
            mIsFirstScroll = false;
            mOldTop = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                logPosition(i, headers);
            }
        } else {
            View topView = view.getChildAt(0);
            int top = topView == null ? 0 : topView.getTop();
            if (firstVisibleItem == mOldFirstVisibleItem) {
                if (top > mOldTop) {
                    mScrollingUp = true;
                } else if (top < mOldTop) {
                    mScrollingUp = false;
                }
            } else {
                mScrollingUp = firstVisibleItem < mOldFirstVisibleItem;
            }
            if (mScrollingUp) {
                if (firstVisibleItem != mOldFirstVisibleItem) {
                    logPosition(firstVisibleItem, headers);
                }
            } else {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != mOldLastVisibleItem) {
                    logPosition(lastVisibleItem - 1, headers);
                }
            }
            mOldTop = top;
        }
        mOldFirstVisibleItem = firstVisibleItem;
        mOldLastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    private void logPosition(int listPosition, int headers) {
        if (mLogListener == null) {
            return;
        }
        if (listPosition < headers) {
            mLogListener.addViewBannerLog();
        } else {
            mLogListener.addViewItemLog(listPosition - headers);
        }
    }

    private static int getHeaderCount(AbsListView view) {
        if (view instanceof ListView) {
            return ((ListView) view).getHeaderViewsCount();
        }
        return 0;
    }
}
