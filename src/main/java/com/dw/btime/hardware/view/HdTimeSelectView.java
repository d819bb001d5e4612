/*
 * Shows a titled, closable list of time choices, marks the tapped choice as selected, and reports
 * taps and the close button to an OnTimeSelectListener. onFinishInflate must run first because it
 * looks up the child views and wires the adapter that every other method uses. Items passed to
 * setInfo are kept by reference. Every item must be an HdTimeItem, for the casts in selectTime and
 * in binding.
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
import com.dw.btime.hardware.holder.HdTimeViewHolder;
import com.dw.btime.hardware.model.HdTimeItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class HdTimeSelectView extends LinearLayout implements View.OnClickListener, OnItemClickListener {
    private TextView titleView;
    private ImageView closeView;
    private List<BaseItem> items;
    private RecyclerListView recyclerView;
    private MyAdapter adapter;
    private OnTimeSelectListener listener;

    public HdTimeSelectView(Context context) {
        super(context);
    }

    public HdTimeSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HdTimeSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title_tv);
        closeView = findViewById(R.id.close_iv);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new MyAdapter(recyclerView);
        // Row taps arrive in onItemClick, which updates the selection before notifying the
        // listener.
        recyclerView.setItemClickListener(this);
        items = new ArrayList<>();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        closeView.setOnClickListener(this);
    }

    public void setTitle(String content) {
        titleView.setText(content);
    }

    /**
     * A null list is ignored and the old items stay. Unlike the theme list, the list height is not
     * changed here.
     */
    public void setInfo(List<BaseItem> items) {
        if (items == null) {
            return;
        }
        this.items = items;
        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects by time value, not by position: every item whose time equals the tapped item's time
     * is selected and the rest are cleared. If rows 0 and 3 both hold time 30, tapping row 0
     * selects both. Positions outside the list do nothing.
     */
    private void selectTime(int position) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        // The tapped row's time is read once and compared against every row, including itself.
        int select = ((HdTimeItem) (items.get(position))).getTime();
        for (int i = 0; i < items.size(); i++) {
            HdTimeItem timeItem = (HdTimeItem) items.get(i);
            timeItem.setSelect(false);
            if (timeItem.getTime() == select) {
                timeItem.setSelect(true);
            }
        }
        // A full rebind is used because any number of rows may change selection.
        adapter.notifyDataSetChanged();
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
            View itemView = LayoutInflater.from(HdTimeSelectView.this.getContext()).inflate(HdTimeViewHolder.getLayoutId(), parent, false);
            return new HdTimeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ((HdTimeViewHolder) holder).setInfo((HdTimeItem) getItem(position));
        }

        @Override
        public String getCacheDir() {
            return null;
        }
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Selection is updated before the callback, so the listener already sees the new selected
        // flags on the items.
        selectTime(position);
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

    public void setOnTimeSelectListener(OnTimeSelectListener l) {
        this.listener = l;
    }

    public interface OnTimeSelectListener {
        void onThemeSelected(View view, int position);

        void onCloseClick(View view);
    }

}
