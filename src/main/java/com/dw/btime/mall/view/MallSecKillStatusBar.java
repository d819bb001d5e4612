/*
 * Renders a row of sale sessions as a horizontally scrolling strip and keeps one of them
 * highlighted. setInfo inflates one child per session, and populateItems chooses the layout mode
 * before any child is built, because createItemView and updateItemStates read the padded and
 * smallText fields. With more than five sessions, the items get a fixed width, two blank children
 * are added on each side, and a centred flag view marks the selection. When a drag ends, a polling
 * Runnable snaps the strip to the nearest item. Taps, scroll syncing, update and the snap all
 * share selectedIndex and report changes through OnSecKillStatusBarItemClickListener.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.sale.SaleSeckillSet;

import java.util.List;

public class MallSecKillStatusBar extends FrameLayout {
    private LinearLayout itemContainer;
    private HorizontalScrollView scrollView;
    private View selectFlag;

    /**
     * Pixel width of the display, read once when the view is constructed.
     */
    private int screenWidth;
    /**
     * Item width used in the padded mode, one fifth of the screen: a 1080 px screen gives 216.
     */
    private int defaultItemWidth;

    /**
     * Index into the sessions list, not into the container, whose padded children are shifted by
     * two.
     */
    private int selectedIndex;
    /**
     * Width of every child, including blank pad children; the scroll offsets and the snap
     * arithmetic all divide or multiply by it.
     */
    private int itemWidth;
    /**
     * True when more than five sessions are shown. It turns on the pad children, the centred flag
     * and the snap polling, and it suppresses the per-item background and indicator.
     */
    private boolean padded = false;
    /**
     * Set when there are four or more sessions, so the single-line status text is drawn one size
     * smaller.
     */
    private boolean smallText = false;

    /**
     * Scroll position seen on the previous poll; two equal reads in a row mean scrolling has
     * stopped.
     */
    private int lastScrollX = 0;

    private OnSecKillStatusBarItemClickListener itemClickListener;

    public MallSecKillStatusBar(Context context) {
        super(context);
        initMetrics();
    }

    public MallSecKillStatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMetrics();
    }

    public MallSecKillStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics();
    }

    public void setOnSecKillStatusBarItemClickListener(OnSecKillStatusBarItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Called from every constructor, so the widths exist before onFinishInflate or setInfo runs.
     */
    private void initMetrics() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        defaultItemWidth = screenWidth / 5;
    }

    /**
     * Drops all item views and cancels any pending snap poll, so the Runnable stops reposting
     * itself once the bar is no longer used.
     */
    public void unInit() {
        if (itemContainer != null) {
            itemContainer.removeAllViews();
        }
        removeCallbacks(scrollChecker);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain these three ids; the casts require a LinearLayout and a
        // HorizontalScrollView.
        itemContainer = (LinearLayout) findViewById(R.id.viewgroup);
        scrollView = (HorizontalScrollView)findViewById(R.id.scroll_view);
        selectFlag = findViewById(R.id.select_flag);

        // Returning false leaves normal scrolling to the HorizontalScrollView. The listener only
        // pauses snap polling while a finger moves and restarts it on release or cancel, so a
        // fling is followed until it settles.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startAutoCheck();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopAutoCheck();
                }
                return false;
            }
        });
    }

    /**
     * Does nothing if called before inflation has found the item container.
     */
    public void setInfo(List<SaleSeckillSet> items) {
        if (itemContainer == null)
            return;

        populateItems(items);
    }

    /**
     * Restyles and jumps to the given session, with no smooth animation and no listener call;
     * repeating the current index is ignored.
     */
    public void update(int current) {
        if (current != selectedIndex) {
            selectedIndex = current;
            updateItemStates(selectedIndex, false, true);
        }
    }

    /**
     * Gives the flag the same width as one item and centres it in this FrameLayout, which is where
     * the padded layout scrolls the selected item.
     */
    private void updateSelectFlagLayout() {
        if (selectFlag == null)
            return;
        FrameLayout.LayoutParams lp = (LayoutParams) selectFlag.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
        } else {
            lp.width = itemWidth;
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
        }
        selectFlag.setLayoutParams(lp);
    }

    private void setSelectFlagViewVisible(boolean visible) {
        if (selectFlag == null)
            return;
        selectFlag.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty or null list returns early and leaves the previous children in place. Each non-null
     * session becomes one child. If several sessions are flagged as default, the last one wins
     * because the loop keeps overwriting curSelectedIndex.
     */
    private void populateItems(List<SaleSeckillSet> items) {
        if (items == null || items.isEmpty())
            return;

        int itemSize = items.size();

        // Set before any child is created, because createItemView reads it for text sizes.
        smallText = itemSize >= 4;

        // Six or more sessions scroll at a fixed width. Five or fewer share the screen evenly:
        // three sessions on 1080 px each get 360 px, and no flag is shown.
        if (itemSize > 5) {
            itemWidth = defaultItemWidth;
            updateSelectFlagLayout();
            setSelectFlagViewVisible(true);
            padded = true;
        } else {
            itemWidth = screenWidth / itemSize;
            setSelectFlagViewVisible(false);
            padded = false;
        }

        itemContainer.removeAllViews();

        int curSelectedIndex = -1;

        for (int i=0; i<itemSize; i++) {
            SaleSeckillSet setInfo = items.get(i);
            // A null session adds no child, so the later child-index arithmetic in
            // updateItemStates counts only the children that were actually added.
            if (setInfo == null)
                continue;
            if (setInfo.getIsDefault() != null && setInfo.getIsDefault()) {
                curSelectedIndex = i;
            }
            View itemView = createItemView(i, setInfo, false);
            if (itemView != null) {
                // The item layout is inflated without a parent, so its width is fixed here on
                // insertion.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemContainer.addView(itemView, llp);
            }
        }

        // two blank items on each side so the first and last entries can be centered
        if (padded) {
            for (int i=0; i<2; i++) {
                // Pad children carry no ItemHolder tag and no click listener, so updateItemStates
                // skips them.
                View padView = createItemView(0, null, true);
                if (padView != null) {
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Inserting at index 0 twice puts two pads before the first session; the loop
                    // below appends two after the last.
                    itemContainer.addView(padView, 0, llp);
                }
            }
            for (int i=0; i<2; i++) {
                View padView = createItemView(0, null, true);
                if (padView != null) {
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemContainer.addView(padView, llp);
                }
            }
        }

        // Without a flagged default the first session is selected. Restyling leaves only the
        // selected session styled, and the jump brings it under the centred flag.
        if (curSelectedIndex < 0) {
            curSelectedIndex = 0;
        }
        // Writes selectedIndex after the restyle, so update() called later with the same index is
        // ignored.
        updateItemStates(curSelectedIndex, false, true);
        selectedIndex = curSelectedIndex;
        if (itemClickListener != null) {
            // Reports the starting selection once per populate, separately from user clicks.
            itemClickListener.onSecKillInited(curSelectedIndex);
        }
    }

    /**
     * Builds one child and, for real sessions, stores an ItemHolder as its tag; that tag is how
     * updateItemStates later finds and restyles the child.
     */
    private View createItemView(int index, SaleSeckillSet setInfo, boolean pad) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.mall_status_bar_item, null);
        ItemHolder holder = new ItemHolder();
        holder.itemView = v.findViewById(R.id.item);
        holder.timeTv = (TextView) v.findViewById(R.id.time_tv);
        holder.stateTv = (TextView) v.findViewById(R.id.state_tv);
        holder.statusTv = (TextView) v.findViewById(R.id.status_tv);
        holder.selectedIv = (ImageView) v.findViewById(R.id.selected_iv);

        if (!pad) {
            // Initial highlighting follows the session's own default flag, which populateItems
            // then overrides through updateItemStates.
            boolean selected = setInfo.getIsDefault() != null ? setInfo.getIsDefault() : false;
            // A missing type counts as 1. Type 1 shows only the status line; type 2 shows a time
            // line over a state line. Any other type keeps the layout's default visibility and
            // sets no text.
            int type = setInfo.getType() != null ? setInfo.getType() : 1;
            if (type == 1) {
                holder.timeTv.setVisibility(View.GONE);
                holder.stateTv.setVisibility(View.GONE);
                holder.statusTv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(setInfo.getTitle())) {
                    holder.statusTv.setText(setInfo.getTitle());
                } else {
                    holder.statusTv.setText("");
                }
            } else if (type == 2) {
                holder.timeTv.setVisibility(View.VISIBLE);
                holder.stateTv.setVisibility(View.VISIBLE);
                holder.statusTv.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(setInfo.getTitle())) {
                    holder.stateTv.setText(setInfo.getTitle());
                } else {
                    holder.stateTv.setText("");
                }
                if (!TextUtils.isEmpty(setInfo.getTitleDate())) {
                    holder.timeTv.setText(setInfo.getTitleDate());
                } else {
                    holder.timeTv.setText("");
                }
            }

            if (selected) {
                // In padded mode the centred flag marks the selection, so the per-item indicator
                // stays hidden and the background stays transparent.
                holder.selectedIv.setVisibility(padded ? View.INVISIBLE : View.VISIBLE);
                // These sizes and colours must match the selected branch of updateItemStates;
                // setTextSize without a unit uses sp.
                holder.timeTv.setTextSize(18);
                holder.stateTv.setTextSize(12);
                holder.statusTv.setTextSize(smallText ? 14 : 15);
                holder.timeTv.setTextColor(getResources().getColor(R.color.mall_seckill_status_bar_item_text_selected));
                holder.stateTv.setTextColor(getResources().getColor(R.color.mall_seckill_status_bar_item_text_selected));
                holder.statusTv.setTextColor(getResources().getColor(R.color.mall_seckill_status_bar_item_text_selected));
                holder.itemView.setBackgroundColor(padded ? 0x00000000 : getResources().getColor(R.color.mall_seckill_status_bar_item_selected));
            } else {
                holder.selectedIv.setVisibility(View.INVISIBLE);
                holder.timeTv.setTextSize(17);
                holder.stateTv.setTextSize(11);
                holder.statusTv.setTextSize(smallText ? 13 : 14);
                holder.timeTv.setTextColor(getResources().getColor(R.color.mall_seckill_status_bar_item_text_unselected));
                holder.stateTv.setTextColor(getResources().getColor(R.color.mall_seckill_status_bar_item_text_unselected));
                holder.statusTv.setTextColor(getResources().getColor(R.color.mall_seckill_status_bar_item_text_unselected));
                holder.itemView.setBackgroundColor(0x00000000);
            }
            // Captures the session index, not the child index, so a click reports the position in
            // the original list.
            v.setOnClickListener(new ItemClickListener(index));
            v.setTag(holder);
        } else {
            holder.selectedIv.setVisibility(View.INVISIBLE);
            holder.timeTv.setText("");
            holder.stateTv.setText("");
            holder.statusTv.setText("");
            holder.itemView.setBackgroundColor(0x00000000);
        }

        return v;
    }

    /**
     * Restyles every tagged child. The selected child is the one at current plus two when padded,
     * to skip the leading pads. When needScroll is set, the strip scrolls to current times
     * itemWidth, posted so it runs after layout. That offset makes child current the leftmost
     * visible one, so with padding the selected child sits third from the left. For example, with
     * session 3 at 216 px the scroll is to 648.
     */
    private void updateItemStates(final int current, boolean smooth, boolean needScroll) {
        if (itemContainer == null)
            return;

        int itemSelectedTextColor = getResources().getColor(R.color.mall_seckill_status_bar_item_text_selected);
        int itemUnSelectedTextColor = getResources().getColor(R.color.mall_seckill_status_bar_item_text_unselected);
        int itemSelectedColor = getResources().getColor(R.color.mall_seckill_status_bar_item_selected);

        final int realSelectedIndex;
        if (padded) {
            realSelectedIndex = current + 2;
        } else {
            realSelectedIndex = current;
        }

        int itemCount = itemContainer.getChildCount();

        for (int i=0; i<itemCount; i++) {
            View v = itemContainer.getChildAt(i);
            if (v == null)
                continue;
            ItemHolder holder = null;
            // Children that are not ItemHolders, or have no tag, such as pads, are skipped instead
            // of stopping the loop.
            try {
                holder = (ItemHolder) v.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (holder == null)
                continue;

            if (realSelectedIndex == i) {
                holder.timeTv.setTextSize(18);
                holder.stateTv.setTextSize(12);
                holder.statusTv.setTextSize(smallText ? 14 : 15);
                holder.timeTv.setTextColor(itemSelectedTextColor);
                holder.stateTv.setTextColor(itemSelectedTextColor);
                holder.statusTv.setTextColor(itemSelectedTextColor);
                holder.itemView.setBackgroundColor(padded ? 0x00000000 : itemSelectedColor);
                holder.selectedIv.setVisibility(padded ? View.INVISIBLE : View.VISIBLE);
                if (needScroll) {
                    final int offset = current * itemWidth;
                    if (smooth) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollToX(offset);
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                scrollToX(offset);
                            }
                        });
                    }
                }
            } else {
                holder.timeTv.setTextSize(17);
                holder.stateTv.setTextSize(11);
                holder.statusTv.setTextSize(smallText ? 13 : 14);
                holder.selectedIv.setVisibility(View.INVISIBLE);
                holder.timeTv.setTextColor(itemUnSelectedTextColor);
                holder.stateTv.setTextColor(itemUnSelectedTextColor);
                holder.statusTv.setTextColor(itemUnSelectedTextColor);
                holder.itemView.setBackgroundColor(0x00000000);
            }
        }
    }

    /**
     * Follows a paging component: pageIndex whole items plus a fractional ratio of one item. For
     * example, ratio 0.5 on page 3 at 216 px scrolls to 108 + 648 = 756. Only the scroll position
     * changes; selection and styling do not.
     */
    public void scrollSycn(final float ratio, final int pageIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollToX((int)(ratio * itemWidth) + pageIndex * itemWidth);
            }
        });
    }

    private void scrollToX(int x) {
        if (scrollView != null)
            scrollView.scrollTo(x, 0);
    }

    private void smoothScrollToX(int x) {
        if (scrollView != null)
            scrollView.smoothScrollTo(x, 0);
    }

    /**
     * Used after a snap: the scroll has already been issued, so it restyles without scrolling and
     * then reports the choice as if it were a click.
     */
    private void notifySelection() {
        updateItemStates(selectedIndex, false, false);
        if (itemClickListener != null) {
            itemClickListener.onSecKillItemClick(selectedIndex);
        }
    }

    /**
     * Snapping only applies in padded mode; with five or fewer sessions every item is already on
     * screen.
     */
    private void startAutoCheck() {
        if (padded)
            post(scrollChecker);
    }

    private void stopAutoCheck() {
        if (padded)
            removeCallbacks(scrollChecker);
    }

    private int getScrollXEx() {
        if (scrollView != null)
            return scrollView.getScrollX();
        return 0;
    }

    // polls the scroll position and snaps to the nearest item once scrolling has stopped
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            final int scrollX = getScrollXEx();
            if (scrollX == lastScrollX) {
                final int offset = lastScrollX % itemWidth;
                final int index = lastScrollX / itemWidth;
                if (offset == 0) {
                    if (index == selectedIndex)
                        return;
                    selectedIndex = index;
                    notifySelection();
                } else {
                    if (offset > itemWidth / 2) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollToX(lastScrollX - offset + itemWidth);
                                selectedIndex = index + 1;
                                notifySelection();
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollToX(lastScrollX - offset);
                                selectedIndex = index;
                                notifySelection();
                            }
                        });
                    }
                }
                // Removes only queued copies of this checker; the postDelayed below still
                // reschedules it, so the next poll can confirm the snap landed and then stop.
                removeCallbacks(this);
            }
            lastScrollX = scrollX;
            postDelayed(this, 50);
        }
    };

    /**
     * Handles taps on a real session: it selects it, restyles with a smooth scroll and notifies
     * the listener, even if the session was already selected.
     */
    class ItemClickListener implements OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            selectedIndex = position;
            updateItemStates(position, true, true);
            if (itemClickListener != null) {
                itemClickListener.onSecKillItemClick(position);
            }
        }
    }

    /**
     * onSecKillInited fires once per populate with the starting index; onSecKillItemClick fires
     * for taps and for snaps, always with a session index, never a child index.
     */
    public interface OnSecKillStatusBarItemClickListener {
        public void onSecKillItemClick(int index);
        public void onSecKillInited(int index);
    }

    static class ItemHolder {
        public View itemView;
        public TextView timeTv;
        public TextView stateTv;
        public TextView statusTv;
        public ImageView selectedIv;
    }

}
