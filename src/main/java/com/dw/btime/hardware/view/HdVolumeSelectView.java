/*
 * Shows a closable vertical list of volume values, with a flag on the selected one, and reports
 * row taps and the close icon to an OnVolumeSelectClickListener. onFinishInflate builds the
 * adapter around an empty list. setInfo swaps in the caller's items, and notifyDataChanged rebinds
 * after the caller has changed them, since this view never sets a selected flag itself. The nested
 * holder renders one HdVolumeItem per row.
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
import com.dw.btime.hardware.model.HdVolumeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HdVolumeSelectView extends LinearLayout implements OnItemClickListener {
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private ImageView closeView;
    private OnVolumeSelectClickListener listener;

    public void setOnVolumeSelectClickListener(OnVolumeSelectClickListener l) {
        this.listener = l;
    }

    public HdVolumeSelectView(Context context) {
        super(context);
        // Set after the super call, so it overrides any orientation given in the attributes.
        setOrientation(LinearLayout.VERTICAL);
    }

    public HdVolumeSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public HdVolumeSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<BaseItem> baseItemList = new ArrayList<>();

        closeView = (ImageView) findViewById(R.id.close_iv);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVolumeCloseClick();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter(recyclerView);
        // Here the click listener is set on the adapter rather than on the list view; taps arrive
        // in onItemClick with the row position.
        adapter.setItemClickListener(this);
        adapter.setItems(baseItemList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (listener != null) {
            // Only the position is reported; this view does not change any item's selected flag
            // itself.
            listener.onVolumeSelectClick(position);
        }
    }

    public void setInfo(List<BaseItem> itemList) {
        // Null or empty input is ignored, so the previous list stays shown rather than being
        // cleared.
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        adapter.setItems(itemList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds every row, for use after the caller has changed items in the list it passed to
     * setInfo.
     */
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public class MyAdapter extends BaseRecyclerAdapter {

        public MyAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent's context rather than the outer view's.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(VolumeViewHolder.getLayoutId(), parent, false);
            return new VolumeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ((VolumeViewHolder) holder).setInfo((HdVolumeItem) getItem(position));
        }

        @Override
        public String getCacheDir() {
            return null;
        }
    }

    public interface OnVolumeSelectClickListener {
        void onVolumeSelectClick(int position);

        void onVolumeCloseClick();
    }

    public static class VolumeViewHolder extends BaseRecyclerHolder {

        private TextView valueView;
        private ImageView flagView;

        public VolumeViewHolder(View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.value_tv);
            flagView = itemView.findViewById(R.id.flag_iv);
        }

        /**
         * A null item leaves the row as it was last bound. The text shows the numeric value and
         * takes the item's selected state. The flag icon is shown only for the selected item and
         * is removed from the layout otherwise.
         */
        public void setInfo(HdVolumeItem item) {
            if (item == null) {
                return;
            }
            if (valueView != null) {
                valueView.setText(String.valueOf(item.getValue()));
                valueView.setSelected(item.isSelect());
            }
            if (item.isSelect()) {
                BTViewUtils.setViewVisible(flagView);
            } else {
                BTViewUtils.setViewGone(flagView);
            }
        }

        public static int getLayoutId() {
            return R.layout.item_hd_volume;
        }
    }
}
