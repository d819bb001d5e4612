/*
 * Builds the rows of a habit list. onCreateViewHolder turns view types 3 through 9 into their
 * holders. onBindViewHolder casts each position's item to the model that type expects and hands it
 * to the holder. Two click listeners are kept as fields and passed to content and add rows at bind
 * time, so they should be set before those rows bind. A payload bind refreshes only the tip of a
 * page-head row, and other partial updates go to the base adapter.
 */
package com.dw.btime.hardware.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.hardware.holder.HdDividerViewHolder;
import com.dw.btime.hardware.holder.HdHabitAddViewHolder;
import com.dw.btime.hardware.holder.HdHabitContentViewHolder;
import com.dw.btime.hardware.holder.HdHabitCustomTipViewHolder;
import com.dw.btime.hardware.holder.HdHabitEmptyViewHolder;
import com.dw.btime.hardware.holder.HdHabitSystemViewHolder;
import com.dw.btime.hardware.holder.HdHabitThemeViewHolder;
import com.dw.btime.hardware.holder.HdPageHeadViewHolder;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.hardware.model.HdEmptyItem;
import com.dw.btime.hardware.model.HdHabitAddItem;
import com.dw.btime.hardware.model.HdHabitItem;
import com.dw.btime.hardware.model.HdPageItem;
import com.dw.btime.hardware.model.HdThemeItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

//AI生活馆习惯
public class HdHabitAdapter extends BaseRecyclerAdapter {

    /**
     * Passed to each content row (type 5) during binding; holders bound before the setter is
     * called received the earlier value, which may be null.
     */
    private HdHabitContentViewHolder.OnHabitItemClickListener habitItemClickListener;
    /**
     * Passed only to add rows (type 7), and read at the same bind step as the habit listener.
     */
    private HdHabitAddViewHolder.OnAddHabitClickListener addHabitClickListener;

    public HdHabitAdapter(RecyclerView view) {
        super(view);
    }


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each type number must match the type the base adapter reports for the item at that
        // position, because binding casts items and holders by the same numbers.
        switch (viewType) {
            case 3: {
                View view = inflater.inflate(HdHabitThemeViewHolder.getLayoutId(), parent, false);
                return new HdHabitThemeViewHolder(view);
            }
            case 4: {
                View view = inflater.inflate(HdHabitSystemViewHolder.getLayoutId(), parent, false);
                return new HdHabitSystemViewHolder(view);
            }
            case 5: {
                View view = inflater.inflate(HdHabitContentViewHolder.getLayoutId(), parent, false);
                return new HdHabitContentViewHolder(view);
            }
            case 6: {
                View view = inflater.inflate(HdHabitEmptyViewHolder.getLayoutId(), parent, false);
                return new HdHabitEmptyViewHolder(view);
            }
            case 7: {
                View view = inflater.inflate(HdHabitAddViewHolder.getLayoutId(), parent, false);
                return new HdHabitAddViewHolder(view);
            }
            case 8: {
                View view = inflater.inflate(HdDividerViewHolder.getLayoutId(), parent, false);
                return new HdDividerViewHolder(view);
            }
            case 9: {
                View view = inflater.inflate(HdHabitCustomTipViewHolder.getLayoutId(), parent, false);
                return new HdHabitCustomTipViewHolder(view);
            }
        }
        // View types outside 3 to 9 are created by the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base bind runs first, then the type-specific data is applied on top of it.
        super.onBindViewHolder(holder, position);
        int itemType = getItemViewType(position);
        // The item is cast only to BaseItem here; each case below casts it further and throws
        // ClassCastException if its class does not match its type number.
        BaseItem item = (BaseItem) getItem(position);
        switch (itemType) {
            case 3: {
                HdHabitThemeViewHolder viewHolder = (HdHabitThemeViewHolder) holder;
                viewHolder.setInfo((HdThemeItem) item);
                break;
            }
            case 4: {
                HdHabitSystemViewHolder viewHolder = (HdHabitSystemViewHolder) holder;
                viewHolder.setInfo((HdHabitItem) item);
                break;
            }
            case 5: {
                HdHabitContentViewHolder viewHolder = (HdHabitContentViewHolder) holder;
                viewHolder.setInfo((HdHabitItem) item, habitItemClickListener);
                break;
            }
            case 6: {
                HdHabitEmptyViewHolder viewHolder = (HdHabitEmptyViewHolder) holder;
                viewHolder.setInfo((HdEmptyItem) item);
                break;
            }
            case 7: {
                HdHabitAddViewHolder viewHolder = (HdHabitAddViewHolder) holder;
                viewHolder.setInfo((HdHabitAddItem) item, addHabitClickListener);
                break;
            }
            case 8: {
                HdDividerViewHolder viewHolder = (HdDividerViewHolder) holder;
                viewHolder.setInfo((HdDividerItem) item);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // No payloads means a full rebind, which the base class handles.
        if (payloads == null || payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Only page-head rows get a partial refresh: setTip receives the HdPageItem at that
        // position, whatever the payload holds. Page-head holders are not among the types created
        // above.
        if (holder instanceof HdPageHeadViewHolder) {
            HdPageItem item = (HdPageItem) getItem(position);
            HdPageHeadViewHolder viewHolder = (HdPageHeadViewHolder) holder;
            viewHolder.setTip(item);
            return;
        }
        // Any other holder with payloads is passed to the base class.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public String getCacheDir() {
        // No cache directory is supplied for this list.
        return null;
    }

    public void setOnHabitItemClickListener(HdHabitContentViewHolder.OnHabitItemClickListener listener) {
        this.habitItemClickListener = listener;
    }

    public void setOnAddHabitClickListener(HdHabitAddViewHolder.OnAddHabitClickListener listener) {
        this.addHabitClickListener = listener;
    }

}
