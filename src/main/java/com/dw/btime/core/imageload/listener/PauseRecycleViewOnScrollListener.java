/*
 * The RecyclerView version: settling after a fling pauses loads when pauseOnFling is set, and any
 * other state resumes them before the wrapped listener is told.
 */
package com.dw.btime.core.imageload.listener;

import android.support.v7.widget.RecyclerView;

import com.dw.btime.core.imageload.request.RequestManager;

/** The RecyclerView form of PauseOnScrollListener. */
public class PauseRecycleViewOnScrollListener extends RecyclerView.OnScrollListener {
    private final RequestManager requestManager;
    private final boolean pauseOnFling;
    private final RecyclerView.OnScrollListener externalListener;

    public PauseRecycleViewOnScrollListener(RequestManager requestManager, boolean pauseOnFling,
                                            RecyclerView.OnScrollListener externalListener) {
        this.requestManager = requestManager;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = externalListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (requestManager != null) {
            if (newState == RecyclerView.SCROLL_STATE_SETTLING && pauseOnFling) {
                requestManager.pause();
            } else {
                requestManager.resume();
            }
        }
        if (externalListener != null) {
            externalListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (externalListener != null) {
            externalListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
