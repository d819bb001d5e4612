/*
 * Shows a daily-listening list made of audio-track, album and divider rows, and logs an
 * "AI_TingTingList" view event for audio rows as they appear. The view type of each item picks
 * both the holder inflated in onCreateViewHolder and the model class that onBindViewHolder casts
 * the item to, so an item's type and its object class must agree. Audio rows are logged each time
 * they attach to the window, and resumeLog repeats the logging for rows that are already on
 * screen.
 */
package com.dw.btime.hardware.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.hardware.holder.HdDailyListenAudioViewHolder;
import com.dw.btime.hardware.holder.HdDividerViewHolder;
import com.dw.btime.hardware.holder.HdHomeSongHolder;
import com.dw.btime.hardware.model.HDAudioFullItem;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.hardware.model.HdHomeDailyListenItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HDDailyListenAdapter extends BaseRecyclerAdapter {
    /**
     * Built once from the RecyclerView's context and reused for every row inflation.
     */
    private LayoutInflater layoutInflater;

    /**
     * View-type codes that getItemViewType must return; onCreateViewHolder and onBindViewHolder
     * branch on them in the same way.
     */
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_DIV = 2;


    public HDDailyListenAdapter(RecyclerView rv) {
        super(rv);
        layoutInflater = LayoutInflater.from(rv.getContext());
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three constants.
        BaseRecyclerHolder baseRecyclerHolder = null;
        if(viewType == TYPE_AUDIO){
            View v = layoutInflater.inflate(HdDailyListenAudioViewHolder.getLayoutId(), parent, false);
            baseRecyclerHolder = new HdDailyListenAudioViewHolder(v);
        }else if(viewType == TYPE_ALBUM){
            View v = layoutInflater.inflate(HdHomeSongHolder.getLayoutId(), parent, false);
            baseRecyclerHolder = new HdHomeSongHolder(v);
        }else if(viewType == TYPE_DIV){
            View v = layoutInflater.inflate(HdDividerViewHolder.getLayoutId(), parent, false);
            baseRecyclerHolder = new HdDividerViewHolder(v);
        }
        return baseRecyclerHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The type read here decides the casts below, so an item typed TYPE_AUDIO that is not an
        // HDAudioFullItem throws a ClassCastException.
        int type = getItemViewType(position);
        Object object = getItem(position);
        if(type == TYPE_AUDIO){
            HDAudioFullItem item = (HDAudioFullItem)object;
            HdDailyListenAudioViewHolder holder0 = (HdDailyListenAudioViewHolder) holder;
            holder0.setInfo(item);
        }else if(type == TYPE_ALBUM){
            HdHomeDailyListenItem item = (HdHomeDailyListenItem)object;
            HdHomeSongHolder holder0 = (HdHomeSongHolder) holder;
            holder0.setInfo(item);
        }else if(type == TYPE_DIV){
            HdDividerItem item = (HdDividerItem)object;
            HdDividerViewHolder holder0 = (HdDividerViewHolder) holder;
            holder0.setInfo(item);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // getAdapterPosition can be NO_POSITION (-1) while updates are pending; the range check
        // below filters that out, along with positions past the list end.
        int pos = holder.getAdapterPosition();
        if (items != null && items.size() > pos && pos >= 0) {
            BaseItem item = items.get(pos);
            // Divider and album rows log nothing; only other items that are HDAudioFullItem send a
            // view event with their track info.
            if(item.itemType == TYPE_DIV || item.itemType == TYPE_ALBUM){
            }else {
                if(item instanceof HDAudioFullItem){
                    AliAnalytics.logAiV3("AI_TingTingList", "View", ((HDAudioFullItem)item).getLogTrackInfo(), null);
                }
            }
        }
    }

    /**
     * Logs a view event for each audio item currently visible. For example, with 10 items and
     * visible positions 3 to 6, items 3 through 6 are checked and each HDAudioFullItem among them
     * is logged. When nothing is visible, the layout manager reports -1, the range check fails and
     * nothing is logged.
     */
    public void resumeLog(){
        if (recyclerView != null && items != null && !items.isEmpty()){
            try {
                // Any exception, such as a ClassCastException when the manager is not a
                // LinearLayoutManager or a NullPointerException when there is none, is printed and
                // ends the pass.
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int startPos = layoutManager.findFirstVisibleItemPosition();
                int endPos = layoutManager.findLastVisibleItemPosition();
                if (startPos >= 0 && startPos < items.size()
                        && endPos >= 0 && endPos < items.size()) {
                    for (int i = startPos; i <= endPos; i++) {
                        BaseItem baseItem = items.get(i);
                        if(baseItem == null || baseItem.itemType == TYPE_DIV
                                || baseItem.itemType == TYPE_ALBUM){

                        } else {
                            if(baseItem instanceof HDAudioFullItem){
                                AliAnalytics.logAiV3("AI_TingTingList", "View", ((HDAudioFullItem)baseItem).getLogTrackInfo(), null);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
