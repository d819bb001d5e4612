/*
 * Keeps a pinned horizontal strip in step with a ListView as it scrolls. The view registers itself
 * as its own scroll listener and forwards each event to an optional outside listener before acting
 * on it. The first visible MallPinnedListItemView found during onScroll becomes the pinned view,
 * and its horizontal child supplies the scroll offset and index. List positions are turned into
 * adapter positions by subtracting header views, and the BTPinnedListAdapter answers which pinned
 * index applies. pinnedIndex remembers the last index sent, so updatePinnedView runs only on
 * change; refreshPinnedView repeats the check when scrolling stops.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dw.btime.R;

public class BTPinnedListView extends ListView implements AbsListView.OnScrollListener {

    public interface UpdatePinnedViewListener {
        public void updatePinnedView(View pinnedView, int position);
    }

    /**
     * Adapter contract the list relies on: positions passed in exclude header views, and
     * computePinnedIndex treats a negative next position as no next pinned item.
     */
    public interface BTPinnedListAdapter extends ListAdapter {
        public void preparePinnedView(int xOffset, int index);
        public int getNextPinnedItemPosition(int position);
        public int getNextPinnedItemIndex(int position);
        public int getLastPinnedItemIndex(int position);
        public int getLastPinnedPosition(int position);
        public int getFirstPinnedPosition();
        public void updatePinnedView(View pinnedView, boolean layout, int xOffset, int index);
        public View getListPinnedChild();
        public boolean isPinnedViewVisible();
        public boolean isPinnedViewType(int type);
    }

    private AbsListView.OnScrollListener scrollListener;
    /**
     * True from the start of a touch scroll or fling until the next idle state; the index
     * recomputation at the end of onScroll runs only while it is true.
     */
    private boolean scrolling = false;

    private View pinnedView;
    private BTPinnedListAdapter pinnedAdapter;
    private MallCrazyCategoryHorizonal pinnedHorizontal;
    /**
     * Pixel height of one strip item; a next pinned row whose top has risen to this value or above
     * takes over the pinned index.
     */
    private int pinnedItemHeight;
    /**
     * Last index pushed to the adapter or recorded by setBTIndex; starts at 0.
     */
    private int pinnedIndex;
    public BTPinnedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BTPinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public BTPinnedListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Installs this view as the list's scroll listener; outside code must use
        // setBTScrollListener, because calling setOnScrollListener again would replace this one.
        setOnScrollListener(this);
        Resources res = getResources();
        pinnedItemHeight = res.getDimensionPixelSize(R.dimen.crazy_category_horizontal_item_height);
    }

    public void setBTScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * A null adapter is ignored and the previous one stays; the adapter is kept both as the list
     * adapter and for the pinned calls.
     */
    public void setTBPinnedListAdapter(BTPinnedListAdapter adapter) {
        if (adapter == null) {
            return;
        }
        pinnedAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        switch(scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // The refresh runs before scrolling is cleared, once the list has come to rest.
                refreshPinnedView();
                scrolling = false;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
            default:
                break;
        }
    }

    /**
     * Example: with 2 headers and first visible row 10, normalPos is 8. If the adapter's next
     * pinned position is 12, its list row is 14, and when rows 10 to 16 are on screen nothing
     * changes.
     */
    private void refreshPinnedView() {
        if (pinnedAdapter == null || pinnedHorizontal == null) {
            return;
        }

        int firstPosition = this.getFirstVisiblePosition();
        int lastPosition = this.getLastVisiblePosition();
        int headers = getHeaderViewsCount();
        int normalPos = firstPosition - headers;
        int nextPos =  pinnedAdapter.getNextPinnedItemPosition(normalPos);
        nextPos += headers;
        if (nextPos >= firstPosition && nextPos <= lastPosition) {
            return;
        }
        int lastIndex = pinnedAdapter.getLastPinnedItemIndex(normalPos);
        // An index of 0 or below is not applied.
        if (lastIndex <= 0) {
            return;
        }
        // Only a changed index is pushed, along with the strip's current horizontal offset.
        if (lastIndex != pinnedIndex) {
            pinnedIndex = lastIndex;
            int xOffset = pinnedHorizontal.getBTScrollX();
            pinnedAdapter.updatePinnedView(pinnedHorizontal, true, xOffset, lastIndex);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // The pinned view is found lazily among the visible children; the first
        // MallPinnedListItemView wins, and once one is found the search does not run again.
        if (pinnedView == null) {
            for (int i = 0; i < visibleItemCount; i++) {
                View child = getChildAt(i);
                if (child != null && child instanceof MallPinnedListItemView) {
                    setPinnedView(child);
                    break;
                }
            }
        }

        int headers = getHeaderViewsCount();
        int normalPos = firstVisibleItem - headers;
        if (pinnedAdapter == null || pinnedAdapter.getCount() <= 0) {
            return;
        }
        // While the first visible row is above the first pinned position and the pinned row is
        // away from the top edge, the strip is updated with layout false, using its own current
        // offset and index.
        if (pinnedAdapter.getFirstPinnedPosition() > normalPos &&
                pinnedHorizontal != null &&
                (pinnedView != null && pinnedView.getTop() != 0)) {
            int xOffset = pinnedHorizontal.getBTScrollX();
            int index = pinnedHorizontal.getBTIndex();
            pinnedAdapter.updatePinnedView(pinnedHorizontal, false, xOffset, index);
        }

        // If the last pinned position is a pinned type but the adapter reports the pinned view
        // hidden, the adapter is prepared with the strip's offset and index. Once the list has
        // reached or passed that position, the strip is also updated with layout true.
        int lastPosition = pinnedAdapter.getLastPinnedPosition(normalPos);
        if (isPinnedPosition(lastPosition) && !pinnedAdapter.isPinnedViewVisible()) {
            if (pinnedView == null) {
                return;
            }
            if (pinnedHorizontal == null) {
                return;
            }
            int xOffset = pinnedHorizontal.getBTScrollX();
            int index = pinnedHorizontal.getBTIndex();
            pinnedAdapter.preparePinnedView(xOffset, index);
            if (normalPos >= lastPosition) {
                pinnedAdapter.updatePinnedView(pinnedHorizontal, true, xOffset, index);
            }
        }

        // The index recomputation below runs only while a scroll or fling is in progress and the
        // adapter reports the pinned view visible.
        if (!pinnedAdapter.isPinnedViewVisible() || !scrolling) {
            return;
        }
        if (pinnedView == null) {
            return;
        }
        if (pinnedHorizontal == null) {
            return;
        }
        int xOffset = pinnedHorizontal.getBTScrollX();
        // A negative index means no next pinned row is usable on screen, and the current index is
        // kept.
        int index = computePinnedIndex(normalPos, firstVisibleItem, visibleItemCount, headers);
        if (index < 0) {
            return;
        }
        if (pinnedIndex != index) {
            pinnedIndex = index;
            pinnedAdapter.updatePinnedView(pinnedHorizontal, true, xOffset, index);
        }
    }

    /**
     * Records an index chosen elsewhere so the next scroll does not push it again; negative values
     * and the current index are ignored.
     */
    public void setBTIndex(int index) {
        if (index < 0 || index == pinnedIndex) {
            return;
        }
        pinnedIndex = index;
    }

    /**
     * Chooses between the next and the last pinned index by how close the next pinned row is to
     * the top. With pinnedItemHeight 88, a top of 60 selects the next index and a top of 120 the
     * last. Returns -1 when there is no adapter, no next pinned item, the item is off screen, or
     * its child view is missing.
     */
    private int computePinnedIndex(int normalPos, int firstVisibleItem, int visibleItemCount, int headers) {
        int index = -1;
        if (pinnedAdapter == null) {
            return index;
        }
        int nextPos = pinnedAdapter.getNextPinnedItemPosition(normalPos);
        // The negative check comes before headers are added, so -1 cannot be mistaken for a real
        // row.
        if (nextPos < 0) {
            return index;
        }
        nextPos += headers;

        if (nextPos >= firstVisibleItem && nextPos < firstVisibleItem + visibleItemCount) {
            // getChildAt counts from the first visible row, hence the subtraction.
            View child = this.getChildAt(nextPos - firstVisibleItem);
            if (child == null) {
                return index;
            }
            if (child.getTop() <= pinnedItemHeight) {
                index = pinnedAdapter.getNextPinnedItemIndex(normalPos);
            } else {
                index = pinnedAdapter.getLastPinnedItemIndex(normalPos);
            }
        }
        return index;
    }

    /**
     * Anything that is not a MallPinnedListItemView is ignored, so it cannot replace the current
     * pinned view.
     */
    public void setPinnedView(View view) {
        if (view == null ||!(view instanceof MallPinnedListItemView)) {
            return;
        }
        pinnedView = view;
        pinnedHorizontal = ((MallPinnedListItemView) pinnedView).getBTHorizontal();
    }

    private boolean isPinnedPosition(int position) {
        if (pinnedAdapter == null) {
            return false;
        }
        // Out-of-range positions, negatives included, count as not pinned and never reach
        // getItemViewType.
        if (position < 0 || position >= pinnedAdapter.getCount()) {
            return false;
        }
        int type = pinnedAdapter.getItemViewType(position);
        return pinnedAdapter.isPinnedViewType(type);
    }
}
