/*
 * Shows a titled, closable list of sleep album themes and reports taps to an
 * OnThemeSelectListener. onFinishInflate must run before any other method, because it looks up the
 * child views and builds the adapter and layout manager that every later call uses. setInfo keeps
 * the caller's list by reference and sizes the list to it. update, resetMore and updateShowMore
 * then flip flags on those same item objects and ask the adapter to rebind. The listener is handed
 * to each row holder as the row binds.
 */
package com.dw.btime.hardware.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.holder.HdSleepThemeViewHolder;
import com.dw.btime.hardware.model.ai.HdSleepAlbumItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class HdThemeSelectView extends LinearLayout implements View.OnClickListener, OnItemClickListener {
    private TextView titleView;
    private ImageView closeView;
    private List<BaseItem> items;
    private RecyclerListView recyclerView;
    private MyAdapter adapter;
    private OnThemeSelectListener listener;
    /**
     * Kept in a field so updateShowMore can ask which row is the last fully visible one.
     */
    LinearLayoutManager layoutManager;

    public HdThemeSelectView(Context context) {
        super(context);
    }

    public HdThemeSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HdThemeSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title_tv);
        closeView = findViewById(R.id.close_iv);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list so the adapter and the update methods have a non-null list
        // before setInfo is called; row taps come back through onItemClick.
        adapter = new MyAdapter(recyclerView);
        recyclerView.setItemClickListener(this);
        items = new ArrayList<>();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        closeView.setOnClickListener(this);
    }

    public void setTitle(String content) {
        titleView.setText(content);
    }

    public void setInfo(List<BaseItem> items) {
        if (items == null) {
            return;
        }
        // The caller's list is kept, not copied, so flag changes made by update or resetMore show
        // up in that list too.
        this.items = items;
        adapter.setItems(this.items);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Each row is given 73dp, so the list is exactly as tall as its rows: 4 items give 292dp,
        // converted to pixels, and an empty list gives height 0.
        params.height = ScreenUtils.dp2px(getContext(), items.size() * 73);
        recyclerView.setLayoutParams(params);

        adapter.notifyDataSetChanged();

    }

    /**
     * Marks as selected every item whose id equals the given one and clears the rest. With
     * duplicate ids all matches are selected, and an unknown id leaves nothing selected. Every
     * item must be an HdSleepAlbumItem or the cast throws.
     */
    public void update(long id) {
        if (items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            HdSleepAlbumItem item = (HdSleepAlbumItem) items.get(i);
            item.setSelectInView(false);
            if (item.getId() == id) {
                item.setSelectInView(true);
            }
        }
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    public void resetMore() {
        if (items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            HdSleepAlbumItem item = (HdSleepAlbumItem) items.get(i);
            item.setShowMore(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves at most one row expanded: all flags are cleared first, then only the row at position
     * is set, and only when showMore is true, so passing false collapses every row.
     */
    public void updateShowMore(int position, boolean showMore) {
        if (items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            HdSleepAlbumItem item = (HdSleepAlbumItem) items.get(i);
            item.setShowMore(false);
            if (position == i && showMore) {
                item.setShowMore(true);
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls only when the row is at or past the last fully visible one. For example, if row
        // 3 is the last fully visible row, position 5 scrolls and position 2 does not, so an
        // expanded row near the bottom is brought into view.
        if (layoutManager.findLastCompletelyVisibleItemPosition() <= position) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public class MyAdapter extends BaseRecyclerAdapter {

        public MyAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        public MyAdapter(RecyclerView recyclerView, boolean enabledNullItem) {
            super(recyclerView, enabledNullItem);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(HdThemeSelectView.this.getContext()).inflate(HdSleepThemeViewHolder.getLayoutId(), parent, false);
            return new HdSleepThemeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // The base bind runs first. Then the row gets its item and the same listener this view
            // reports to.
            super.onBindViewHolder(holder, position);
            ((HdSleepThemeViewHolder) holder).setInfo((HdSleepAlbumItem) getItem(position), listener);
        }

        @Override
        public String getCacheDir() {
            return null;
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            holder.addViewLog();
        }
    }

    /**
     * Makes the rows already on screen log their views, by way of resumeRecyclerView.
     */
    public void addViewLog(){
        resumeRecyclerView();
    }

    public void resumeRecyclerView() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // Both ends must be valid indexes into items. findFirstVisibleItemPosition gives -1
            // when no row is laid out, which makes this block skip.
            if (items != null && items.size() > 0 && firstVisibleItem >= 0 && firstVisibleItem < items.size() && lastVisibleItem >= 0 && lastVisibleItem < items.size()) {
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    BaseItem baseItem = items.get(i);
                    if (baseItem != null) {
                        // A position in range may have no holder bound yet, so null holders are
                        // skipped.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null) {
                            ((BaseRecyclerHolder)viewHolder).addViewLog();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Only forwards the tap; the selected flag changes only through update.
        if (listener != null) {
            listener.onThemeSelected(holder.itemView, position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_iv) {
            if (listener != null) listener.onCloseClick(v);
        }
    }

    public void setOnThemeSelectListener(OnThemeSelectListener l) {
        this.listener = l;
    }

    public interface OnThemeSelectListener {
        void onThemeSelected(View view, int position);

        void onCloseClick(View view);
        void onMoreClick(View view, int position, boolean showmore);
    }

}
