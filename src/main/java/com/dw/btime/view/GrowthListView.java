/*
 * Reads the baby and its growth records from the engine's managers and turns each record into a
 * list row. A row whose gid matches is reused, so its state survives a refresh. The constructor
 * loads once; onGrowthReturn and onDeleteReturn reload only when the message's arg1 is a success
 * code. onDestroy drops the rows and the listener.
 */
package com.dw.btime.view;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.BaseActivity;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The record page of the growth screen: the baby's growth records, one row each. A tap on a row
 * goes to the listener.
 */
public class GrowthListView extends ListView {

    public interface OnGrowthOperListener {
        void onItemClick(GrowthListItem item);
    }

    private final long babyId;
    /**
     * Replaced as a whole by onUpdateDatas and onDestroy and never changed in place, so the
     * adapter always reads a finished list.
     */
    private List<GrowthListItem> items = new ArrayList<>();
    private GrowthAdapter adapter;
    private OnGrowthOperListener listener;

    public GrowthListView(BaseActivity activity, BaseFragment fragment, long babyId) {
        super(activity);
        this.babyId = babyId;
        setDivider(null);
        adapter = new GrowthAdapter();
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the rows are ignored.
                if (listener != null && position >= 0 && position < items.size()) {
                    listener.onItemClick(items.get(position));
                }
            }
        });
        // Fills the list from the records already held by the growth manager, without waiting for
        // a reply.
        onUpdateDatas();
    }

    public void setOnGrowthOperListener(OnGrowthOperListener listener) {
        this.listener = listener;
    }

    public void onGrowthReturn(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
            onUpdateDatas();
        }
    }

    public void onDeleteReturn(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
            onUpdateDatas();
        }
    }

    /** Rebuilds the rows from the cached records, keeping the row of a record already shown. */
    public void onUpdateDatas() {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        List<GrowthData> growthList = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, false);
        List<GrowthListItem> newItems = new ArrayList<>();
        if (growthList != null) {
            for (GrowthData data : growthList) {
                if (data == null) {
                    continue;
                }
                GrowthListItem item = null;
                // A record is known by its actid (the id the server gives it); its id field is never set.
                long gid = data.getActid() != null ? data.getActid() : 0;
                // For each record, matching walks the old rows and stops at the first row with the
                // same gid.
                for (GrowthListItem old : items) {
                    if (old.gid == gid) {
                        item = old;
                        // The reused row is updated in place with the new record and baby.
                        item.update(data, baby);
                        break;
                    }
                }
                if (item == null) {
                    item = new GrowthListItem(data, baby, 0);
                }
                newItems.add(item);
            }
        }
        // The new list replaces the old one only after it is fully built, and then the adapter
        // redraws. Records no longer returned lose their rows.
        items = newItems;
        adapter.notifyDataSetChanged();
    }

    public void moveToTop() {
        setSelection(0);
    }

    public void onDestroy() {
        listener = null;
        // A fresh empty list rather than null, so the adapter's getCount still works after
        // destroy.
        items = new ArrayList<>();
        adapter.notifyDataSetChanged();
    }

    private class GrowthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused and refilled through setInfo.
            GrowthListItemView view = convertView instanceof GrowthListItemView
                    ? (GrowthListItemView) convertView : new GrowthListItemView(getContext());
            view.setInfo(items.get(position));
            return view;
        }
    }
}
