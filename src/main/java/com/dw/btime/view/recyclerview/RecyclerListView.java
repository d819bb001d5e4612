/*
 * RecyclerView that tracks whether it is scrolling, reports scroll position to an
 * OnScrolledListener, and relays load-more requests from a BaseRecyclerAdapter to the app's
 * listener. setAdapter registers this view as the adapter's load-more listener. The adapter calls
 * it when a RecyclerMoreHolder attaches, and onUpMore passes the request on only when allowUpMore
 * is set. The click listener is stored here and copied into the current adapter and into any
 * adapter set later, so it can be set before or after setAdapter. BaseRecyclerAdapter.isScroll
 * reads the scrolling flag.
 */
package com.dw.btime.view.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;

public class RecyclerListView extends RecyclerView implements OnLoadMoreListener {

    /**
     * Off by default, so top load requests are dropped until setAllowUpMore(true).
     */
    private boolean allowUpMore = false;
    private OnLoadMoreListener loadMoreListener;
    private OnScrolledListener scrolledListener;
    private OnItemClickListener itemClickListener;
    private boolean scrolling = false;

    public RecyclerListView(Context context) {
        super(context);
        init();
    }

    public RecyclerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The Activity is taken from the context directly or through one ContextWrapper level;
        // otherwise it stays null, and null is what SimpleImageLoader.with receives.
        Activity activity = null;
        Context context = getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper cw = (ContextWrapper) context;
            Context baseContext = cw.getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        this.addOnScrollListener(new PauseRecycleViewOnScrollListener(
                SimpleImageLoader.with(activity), true, new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    // Dragging and settling both count as scrolling, so a fling keeps the flag set
                    // until it stops.
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        scrolling = true;
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // onIdea fires on each return to idle, after the flag has been cleared.
                        scrolling = false;
                        if (scrolledListener != null) {
                            scrolledListener.onIdea();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                if (scrolledListener != null) {
                    // Only LinearLayoutManager and its subclasses report positions; other layout
                    // managers produce no onScrolled calls.
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                        int pos = llm.findFirstVisibleItemPosition();
                        View view = llm.findViewByPosition(pos);
                        // With no items, the first position is NO_POSITION and no view is found,
                        // so nothing is reported.
                        if (view != null) {
                            // top is in pixels relative to this view and turns negative once the
                            // first item is partly scrolled off.
                            int top = view.getTop();
                            scrolledListener.onScrolled(pos, dy, top);
                        }
                    }
                }
            }
        }));
    }

    public void setScrolledListener(OnScrolledListener listener) {
        this.scrolledListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        // Stored so that setAdapter can hand it to an adapter set later.
        this.itemClickListener = listener;
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter)adapter).setItemClickListener(listener);
        }
    }

    public void setAllowUpMore(boolean allowUpMore) {
        this.allowUpMore = allowUpMore;
    }

    public boolean isScrolling() {
        return this.scrolling;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // A null adapter, or one not derived from BaseRecyclerAdapter, gets neither listener.
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter)adapter).setLoadMoreListener(this);
            ((BaseRecyclerAdapter)adapter).setItemClickListener(itemClickListener);
        }
    }

    private void callBottomMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onBTMore();
        }
    }

    private void callUpMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onUpMore();
        }
    }

    @Override
    public void onBTMore() {
        callBottomMore();
    }

    @Override
    public void onUpMore() {
        // Requests from a top more holder stop here unless allowUpMore is true; bottom requests
        // always pass.
        if (allowUpMore) {
            callUpMore();
        }
    }
}
