/*
 * Shows a pregnancy weight record list inside a pull-to-refresh container, with an empty
 * placeholder and an optional start button. updateList flattens the records into items: a divider
 * (type 3) at the start and after each record, a type 1 row for an initial BMI record, and a type
 * 2 row for any other record. RecordAdapter creates and binds holders by those same type numbers.
 * Refresh, start-button and item clicks are passed to OnPgntWeightListListener. edcTime and
 * showSuggestion, stored by updateList, are read whenever a row is bound.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.PgntWeightItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgntWeightRecordListView extends FrameLayout {
    private OnPgntWeightListListener listListener;
    private RefreshableView refreshView;
    private View emptyView;
    private RecyclerListView recyclerView;
    private Button startButton;
    private RecordAdapter adapter;
    /**
     * The same list object is handed to the adapter and is later cleared and refilled in place
     * rather than reassigned.
     */
    private List<BaseItem> items;
    /**
     * Changes only when updateList gets a non-empty list.
     */
    private long edcTime;
    private boolean showSuggestion;

    public PgntWeightRecordListView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * The starting state is placeholder shown, refresh bar hidden and start button hidden until
     * setHasRight(true).
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_weight_list, this, true);
        recyclerView = this.findViewById(R.id.recycler_view);
        emptyView = this.findViewById(R.id.empty);
        startButton = this.findViewById(R.id.btn_start);
        refreshView = this.findViewById(R.id.update_bar);
        updateEmptyAndRefresh(true, false);

        refreshView.setRefreshListener(refreshListener);
        recyclerView.setItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecordAdapter(recyclerView);
        items = new ArrayList<>();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        startButton.setVisibility(GONE);
    }

    /**
     * The click handler reads listListener when clicked, so setPgntWeightListener may be called
     * before or after this.
     */
    public void setHasRight(boolean hasRight){
        if(hasRight){
            startButton.setVisibility(VISIBLE);
            startButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listListener != null){
                        listListener.onStart();
                    }
                }
            });
        }else {
            startButton.setVisibility(GONE);
        }
    }

    /**
     * Null-checked because it also runs from initView and clearAllData.
     */
    private void updateEmptyAndRefresh(boolean showEmpty, boolean showRefresh){
        if(emptyView != null){
            emptyView.setVisibility(showEmpty ? VISIBLE : GONE);
        }
        if(refreshView != null){
            refreshView.setVisibility(showRefresh ? VISIBLE : GONE);
        }
    }

    /**
     * A pull asks the host to reload. The host's next updateList call ends the refresh, because
     * that method always calls finishRefresh.
     */
    private RefreshableView.RefreshListener refreshListener
            = new RefreshableView.RefreshListener() {
        @Override
        public void onDoRefresh(RefreshableView view) {
            if(listListener != null){
                listListener.onLoadData();
            }
        }
    };

    private OnItemClickListener itemClickListener
            = new OnItemClickListener() {

        @Override
        public void onItemClick(BaseRecyclerHolder holder, int position) {
            // The size check ignores a click whose position no longer exists in the current list.
            if(listListener != null && items != null && items.size() > position){
                BaseItem item = items.get(position);
                // Divider items are plain BaseItem instances, so clicks on them are ignored.
                if(item != null && item instanceof PgntWeightItem){
                    listListener.onItemClick((PgntWeightItem) item);
                }
            }
        }
    };

    /**
     * finishRefresh runs on every call, including empty input. An empty or null list shows the
     * placeholder and hides the refresh bar, but keeps the old items, edcTime and adapter state.
     * Two records produce five items: divider, record, divider, record, divider.
     */
    public void updateList(List<PregnantWeight> weightList, long edcTime, boolean showSuggestion){
        this.showSuggestion = showSuggestion;
        refreshView.finishRefresh();
        if (weightList == null || weightList.size() == 0) {
            updateEmptyAndRefresh(true, false);
            return;
        }
        updateEmptyAndRefresh(false, true);
        this.edcTime = edcTime;
        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();

        items.add(new BaseItem(3));

        for (int i = 0; i < weightList.size(); ++i) {
            PregnantWeight growthData = weightList.get(i);
            if (growthData == null) {
                continue;
            }
            // Type 1 becomes a BMI row; every other type becomes a plain weight row.
            if (growthData.getType().intValue() == 1) {// 带bmi指数，初始化体重
                PgntWeightItem item = new PgntWeightItem(1, growthData);
                items.add(item);
            } else {
                PgntWeightItem item = new PgntWeightItem(2, growthData);
                items.add(item);
            }
            items.add(new BaseItem(3));
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike an empty updateList, this hides both the placeholder and the refresh bar, leaving
     * neither visible.
     */
    public void clearAllData(){
        if(items != null && !items.isEmpty()){
            items.clear();
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
        showSuggestion = false;
        if(refreshView != null){
            refreshView.finishRefresh();
        }
        updateEmptyAndRefresh(false, false);
    }

    /**
     * After updateList, the last item is always a trailing divider, so this scrolls to the very
     * bottom.
     */
    public void toEnd(){
        if(recyclerView != null && items != null && !items.isEmpty()){
            recyclerView.scrollToPosition(items.size() - 1);
        }
    }

    public void setPgntWeightListener(OnPgntWeightListListener listListener) {
        this.listListener = listListener;
    }

    class RecordAdapter extends BaseRecyclerAdapter{

        public RecordAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public String getCacheDir() {
            return Config.getPregnentCachePath();
        }

        /**
         * A viewType other than 1, 2 or 3 returns a null holder.
         */
        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            if(viewType == 1){
                View view;
                view = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.view_pgnt_weight_bmi_item, parent, false);
                holder = new BmiRecordHolder(view);
            }else if(viewType == 2){
                View view;
                view = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.view_pgnt_weight_record_item, parent, false);
                holder = new WeightRecordHolder(view);
            }else if(viewType == 3){
                View view;
                view = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.pgnt_main_list_div_item, parent, false);
                holder = new DividerHolder(view);
            }
            return holder;
        }

        /**
         * Each item is bound only when the holder class matches its type, so a mismatched pair is
         * skipped silently.
         */
        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            if(items == null || holder == null){
                return;
            }
            BaseItem baseItem = items.get(position);
            if(baseItem == null){
                return;
            }
            if(baseItem.itemType == 3){
                if(holder instanceof DividerHolder){
                    // The first divider hides its top line so the list does not begin with a line.
                    if(position == 0){
                        ((DividerHolder) holder).topLine.setVisibility(GONE);
                    }else{
                        ((DividerHolder) holder).topLine.setVisibility(VISIBLE);
                    }
                }
            }else if(baseItem.itemType == 1){
                if(holder instanceof BmiRecordHolder){
                    PgntWeightItem item = (PgntWeightItem) baseItem;
                    ((BmiRecordHolder) holder).bindItem(item);
                }
            }else if(baseItem.itemType == 2){
                if(holder instanceof WeightRecordHolder){
                    PgntWeightItem item = (PgntWeightItem) baseItem;
                    ((WeightRecordHolder) holder).bindItem(item, edcTime, showSuggestion);
                }
            }
        }
    }

    static class DividerHolder extends BaseRecyclerHolder{
        private View topLine;

        public DividerHolder(View view){
            super(view);
            topLine = view.findViewById(R.id.top_line);
        }
    }

    static class BmiRecordHolder extends BaseRecyclerHolder{
        private MonitorTextView bmiView;
        private MonitorTextView adviceView;
        private MonitorTextView heightView;
        private MonitorTextView weightView;

        public BmiRecordHolder(View view){
            super(view);
            bmiView = view.findViewById(R.id.tv_bmi_value);
            adviceView = view.findViewById(R.id.tv_advice);
            heightView = view.findViewById(R.id.tv_height_value);
            weightView = view.findViewById(R.id.tv_weight_value);
        }

        /**
         * BMI is shown with one decimal, so 21.36 becomes "21.4". Zero or negative values show the
         * blank string. The advice text is built from the item's range even when that range is
         * null.
         */
        public void bindItem(@NonNull PgntWeightItem item){
            if(itemView == null || itemView.getContext() == null){
                return;
            }
            final Context context = itemView.getContext();

            if(item.bmi > 0){
                bmiView.setText(String.format("%.1f", item.bmi));
            }else{
                bmiView.setText(context.getString(R.string.growth_blank));
            }

            adviceView.setText(String.format(context.getString(R.string.pgnt_weight_advice_weight_range_ph), item.bmiRange));

            // A height or weight of 0 shows the blank string; other values are formatted by
            // GrowthMgr.
            if(item.height == 0){
                heightView.setText(context.getString(R.string.growth_blank));
            }else{
                String result = GrowthMgr.height2String(item.height);
                heightView.setText(result);
            }

            if(item.weight == 0){
                weightView.setText(context.getString(R.string.growth_blank));
            }else {
                String result = GrowthMgr.weight2String(item.weight);
                weightView.setText(result);
            }
        }
    }

    static class WeightRecordHolder extends BaseRecyclerHolder{
        private MonitorTextView timeView;
        private MonitorTextView stateView;
        private MonitorTextView weightView;
        private SimpleDateFormat dateFormat;

        public WeightRecordHolder(View view){
            super(view);
            // The date pattern comes from a string resource. The formatter is built once per
            // holder and reused on every bind.
            dateFormat = new SimpleDateFormat(view.getContext().getResources().getString(R.string.data_format_3));
            timeView = view.findViewById(R.id.tv_time);
            stateView = view.findViewById(R.id.tv_state);
            weightView = view.findViewById(R.id.tv_weight_value);
        }

        public void bindItem(@NonNull PgntWeightItem item, long edcTime, boolean isShowSuggestion){
            if(itemView == null || itemView.getContext() == null){
                return;
            }
            final Context context = itemView.getContext();
            StringBuilder sb = new StringBuilder();
            // The time text is the date plus two spaces, followed by the pregnancy duration only
            // when edcTime is positive.
            if(item.recordTime != null){
                sb.append(dateFormat.format(item.recordTime));
                sb.append("  ");
            }
            if (item.recordTime != null && edcTime > 0) {
                sb.append(formatPregDuration(context, edcTime, item.recordTime));
            }
            timeView.setText(sb);

            // Shown only when suggestions are enabled and the item has text. Otherwise the text is
            // cleared so a recycled holder keeps no old suggestion.
            if (isShowSuggestion && !TextUtils.isEmpty(item.suggestion)) {
                stateView.setText(item.suggestion);
                stateView.setVisibility(VISIBLE);
            } else {
                stateView.setText("");
                stateView.setVisibility(GONE);
            }

            // riseRate 1 colours both the state and the weight with color_41C710; any other value
            // uses Y2 for both.
            if (item.riseRate == 1) {
                stateView.setTextColor(context.getResources().getColor(R.color.color_41C710));
                weightView.setTextColor(context.getResources().getColor(R.color.color_41C710));
            } else {
                stateView.setTextColor(context.getResources().getColor(R.color.Y2));
                weightView.setTextColor(context.getResources().getColor(R.color.Y2));
            }

            if(item.weight == 0){
                weightView.setText(context.getString(R.string.growth_blank));
            }else {
                String result = GrowthMgr.weight2String(item.weight);
                weightView.setText(result);
            }
        }

        /**
         * The day count is the pregnancy index + 1 minus the days before the due date. Within
         * 1..294 it is split into weeks and days: 93 gives 13 weeks 2 days (format21), 91 gives 13
         * weeks (format20), and 5 gives days only (format9). Anything outside that range shows the
         * due-time string.
         */
        protected String formatPregDuration(Context context, long edcTime, Date recordDate) {
            int value = BTDateUtils.calculatePregIndex(edcTime, recordDate, BTDateUtils.getBeforeDays(edcTime));
            int days = value + 1 - BTDateUtils.getBeforeDays(edcTime);
            String result;
            if (days > 0 && days <= 294) {
                int weeks = days / 7;
                days = days % 7;
                if (weeks > 0) {
                    if (days == 0) {
                        result = context.getResources().getString(R.string.str_pgnt_format20, weeks);
                    } else {
                        result = context.getResources().getString(R.string.str_pgnt_format21, weeks, days);
                    }
                } else {
                    result = context.getResources().getString(R.string.str_pgnt_format9, days);
                }
            } else {
                result = context.getResources().getString(R.string.str_baby_due_time);
            }
            return result;
        }
    }

    /**
     * The host implements this to reload data, start a new record and open a tapped record.
     */
    public interface OnPgntWeightListListener {
        void onLoadData();

        void onStart();

        void onItemClick(PgntWeightItem item);
    }
}
