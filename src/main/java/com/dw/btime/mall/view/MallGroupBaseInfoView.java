/*
 * Shows the title and price of a group-buy item above two tabs, goods detail and buyer records.
 * Both constructors inflate the same layout into this view, look up its children and start in
 * detail mode. A tab tap asks the listener first, and the tab marks move only when the listener
 * returns true. setRecordState toggles the empty marker and progress indicator on their own, while
 * setRecordMode sets which tab looks selected.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.mall.MallUtils;

/**
 * Base-info block of the group-buy detail; its two tabs switch the list between the goods detail
 * and the buyer records.
 */
public class MallGroupBaseInfoView extends LinearLayout implements View.OnClickListener {

    public interface OnBaseInfoClickListener {
        /** Returns true when the list switched to the detail content. */
        boolean onGroupDetail();

        /** Returns true when the list switched to the buyer records. */
        boolean onRecord();
    }

    private TextView titleView, priceView, detailTab, recordTab;
    private View emptyView, progressView;
    private OnBaseInfoClickListener listener;

    public MallGroupBaseInfoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mall_group_buy_base_info, this, true);
        titleView = findViewById(R.id.tv_title);
        priceView = findViewById(R.id.tv_price);
        detailTab = findViewById(R.id.tv_group_detail);
        recordTab = findViewById(R.id.tv_group_record);
        emptyView = findViewById(R.id.tv_record_empty);
        progressView = findViewById(R.id.record_progress);
        detailTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);
        setRecordMode(false);
    }

    /**
     * Does the same work as the one-argument constructor; a change to one needs the same change in
     * the other.
     */
    public MallGroupBaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mall_group_buy_base_info, this, true);
        titleView = findViewById(R.id.tv_title);
        priceView = findViewById(R.id.tv_price);
        detailTab = findViewById(R.id.tv_group_detail);
        recordTab = findViewById(R.id.tv_group_record);
        emptyView = findViewById(R.id.tv_record_empty);
        progressView = findViewById(R.id.record_progress);
        detailTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);
        setRecordMode(false);
    }

    public void setOnBaseInfoClickListener(OnBaseInfoClickListener l) {
        listener = l;
    }

    public void setInfo(MallMommyBuyItemBaseInfoItem item) {
        if (item == null) {
            return;
        }
        titleView.setText(item.title);
        // The promotional price is used when it is set; otherwise the original price. When both
        // are null the price text is empty.
        Long price = item.proPrice != null ? item.proPrice : item.oriPrice;
        priceView.setText(price != null ? MallUtils.getAdaptivePrice(getContext(), price) : "");
    }

    /** Empty marker and progress below the tabs (record mode); at most one shows. */
    public void setRecordState(boolean empty, boolean progress) {
        // The two flags are applied one by one, so passing true for both shows both views.
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        progressView.setVisibility(progress ? VISIBLE : GONE);
    }

    public void setRecordMode(boolean record) {
        // Only changes which tab looks selected; it does not switch the list, which is up to the
        // listener.
        detailTab.setSelected(!record);
        recordTab.setSelected(record);
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps do nothing and the selected tab stays as it is.
        if (listener == null) {
            return;
        }
        if (v == detailTab) {
            // The highlight moves only when the listener reports a switch, so a refused tap leaves
            // the old tab selected.
            if (listener.onGroupDetail()) {
                setRecordMode(false);
            }
        } else if (v == recordTab) {
            if (listener.onRecord()) {
                setRecordMode(true);
            }
        }
    }
}
