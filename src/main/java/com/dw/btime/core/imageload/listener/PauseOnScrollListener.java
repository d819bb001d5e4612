/*
 * Wraps an optional list scroll listener. A fling pauses the manager's loads when pauseOnFling is
 * set, and idle or touch scrolling resumes them. Every event is then passed on to the wrapped
 * listener.
 */
package com.dw.btime.core.imageload.listener;

import android.widget.AbsListView;

import com.dw.btime.core.imageload.request.RequestManager;

/** Holds image loads back while a list flings (if asked) and passes scroll events on. */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final RequestManager requestManager;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener externalListener;

    public PauseOnScrollListener(RequestManager requestManager, boolean pauseOnFling, AbsListView.OnScrollListener externalListener) {
        this.requestManager = requestManager;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = externalListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (requestManager != null) {
            // A fling without pauseOnFling neither pauses nor resumes, so loads stay in whatever
            // state they were in.
            if (scrollState == SCROLL_STATE_FLING && pauseOnFling) {
                requestManager.pause();
            } else if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                requestManager.resume();
            }
        }
        // Forwarded after the pause or resume call, so the wrapped listener runs with the manager
        // already switched.
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalListener != null) {
            externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
