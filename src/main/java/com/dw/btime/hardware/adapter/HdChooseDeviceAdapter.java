/*
 * Lists devices to choose from, along with divider, add-new-device and unbind-device rows, and
 * records a view log for each row through its holder. View types 2 to 5 select the holders. Only
 * device rows (type 2, HDBindInfoItem) and dividers (type 3) receive item data; the add and unbind
 * rows get only the superclass bind. Logging on attach is skipped while isResume is false, and
 * resumeRecyclerView logs the rows already visible.
 */
package com.dw.btime.hardware.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.engine.Config;
import com.dw.btime.hardware.holder.HdAddNewDeviceViewHolder;
import com.dw.btime.hardware.holder.HdChooseDeviceHolder;
import com.dw.btime.hardware.holder.HdDividerViewHolder;
import com.dw.btime.hardware.holder.HdUnbindDeviceViewHolder;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.List;

public class HdChooseDeviceAdapter extends BaseRecyclerAdapter{
    /**
     * Passed to each device row's setInfo; only the RecyclerListView constructor sets it, so the
     * other constructors leave it null.
     */
    private String sourceTag;
    /**
     * Gates the per-attach view log; starts true.
     */
    public boolean isResume = true;

    public HdChooseDeviceAdapter(RecyclerView rv) {
        super(rv);
    }

    public HdChooseDeviceAdapter(RecyclerView rv, boolean hasLoading) {
        super(rv, hasLoading);
    }

    public HdChooseDeviceAdapter(RecyclerListView recyclerListView,String sourceTag) {
        super(recyclerListView);
        this.sourceTag = sourceTag;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType){
            // device item
            case 2:{
                View v = inflater.inflate(HdChooseDeviceHolder.getLayoutId(), parent, false);
                return new HdChooseDeviceHolder(v);
            }
            // divider item
            case 3:{
                View v = inflater.inflate(HdDividerViewHolder.getLayoutId(), parent, false);
                return new HdDividerViewHolder(v);
            }
            // add new device item
            case 4:{
                View v = inflater.inflate(HdAddNewDeviceViewHolder.getLayoutId(), parent, false);
                return new HdAddNewDeviceViewHolder(v);
            }
            // unbind device item
            case 5: {
                View v = inflater.inflate(HdUnbindDeviceViewHolder.getLayoutId(), parent, false);
                return new HdUnbindDeviceViewHolder(v);
            }
            default:
                break;
        }
        // Types outside 2 to 5 get whatever holder the superclass creates.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The cast to BaseItem happens for every row before the type is checked, so every list
        // entry must be a BaseItem.
        BaseItem baseItem = (BaseItem) getItem(position);
        int type = getItemViewType(position);

        switch (type){
            case 2:{
                HdChooseDeviceHolder h = (HdChooseDeviceHolder) holder;
                h.setInfo((HDBindInfoItem) baseItem,sourceTag);
            }
            break;
            case 3:{
                HdDividerViewHolder h = (HdDividerViewHolder) holder;
                h.setInfo((HdDividerItem)baseItem);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(!isResume){
            return;
        }
        // One log per attach, so a row that scrolls off and back on is logged again.
        holder.addViewLog();
    }

    /**
     * Logs rows already on screen, which onViewAttachedToWindow does not revisit. It returns early
     * when there is no layout manager, and does nothing unless the manager is a
     * LinearLayoutManager or a subclass of it.
     */
    public void resumeRecyclerView() {
        if(recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }

        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = linearLayoutManager
                    .findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager
                    .findLastVisibleItemPosition();
            // Both ends must lie inside the list, and an empty screen reports -1 and skips the
            // loop. For example, 8 items with positions 1 to 4 visible give up to four logged
            // rows.
            if(items != null && items.size() > 0 && firstVisibleItem >= 0 && firstVisibleItem < items.size()
                    && lastVisibleItem >= 0 && lastVisibleItem < items.size()) {
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    BaseItem baseItem = (BaseItem) items.get(i);
                    if(baseItem != null){
                        // A position whose holder is not laid out comes back null and is skipped.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if(holder != null){
                            ((BaseRecyclerHolder)holder).addViewLog();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // A null or empty payload means a full bind; a non-empty one only refreshes a device row
        // through notifyItem, and any other row type goes to the superclass.
        if(payloads == null || payloads.size() <= 0){
            super.onBindViewHolder(holder, position, payloads);
        }else {
            int type = getItemViewType(position);
            if(type == 2){
                HdChooseDeviceHolder h = (HdChooseDeviceHolder) holder;
                h.notifyItem((HDBindInfoItem) getItem(position));
            }else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    @Override
    public String getCacheDir() {
        return Config.getTreasuryCachePath();
    }
}
