/*
 * Drives the home page list. onCreateViewHolder maps view types 1 to 9, 16 and 17 to holders
 * through a lazily created inflater. onBindViewHolder checks that both the item and the holder
 * have the expected classes before handing over data and callbacks. A partial bind with a string
 * tag refreshes only the device status or the related-baby part of the type 1 info row. Analytics
 * view events go to AliAnalytics from two paths: onViewAttachedToWindow logs each row as it
 * attaches, and resumeLog logs every row on screen. Both skip types 1, 16 and 17 and log one event
 * per navigation sub item.
 */
package com.dw.btime.hardware.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.hardware.holder.HdDividerViewHolder;
import com.dw.btime.hardware.holder.HdHomeFestivalHolder;
import com.dw.btime.hardware.holder.HdHomeGreetHolder;
import com.dw.btime.hardware.holder.HdHomeNavHolder;
import com.dw.btime.hardware.holder.HdHomeSleepHolder;
import com.dw.btime.hardware.holder.HdHomeSongHolder;
import com.dw.btime.hardware.holder.HdHomeStatisticsHolder;
import com.dw.btime.hardware.holder.HdHomeTitleHolder;
import com.dw.btime.hardware.holder.HdHomeToolHolder;
import com.dw.btime.hardware.holder.HdMainInfoViewHolder;
import com.dw.btime.hardware.holder.HdNoBabyBindHolder;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.hardware.model.HdHomeDailyListenItem;
import com.dw.btime.hardware.model.HdHomeFestivalItem;
import com.dw.btime.hardware.model.HdHomeHabitItem;
import com.dw.btime.hardware.model.HdHomeNavDataItem;
import com.dw.btime.hardware.model.HdHomeSleepItem;
import com.dw.btime.hardware.model.HdHomeStatisItem;
import com.dw.btime.hardware.model.HdHomeTitleItem;
import com.dw.btime.hardware.model.HdHomeToolsItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.BaseLogItem;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

/**
 * 主页面adapter
 */
public class HdHomeAdapter extends BaseRecyclerAdapter {


    /**
     * Given only to song rows (type 5); the other clickable rows share clickCallBack instead.
     */
    private HdHomeSongHolder.OnSongClickCallBack songClickCallBack;
    private HdNoBabyBindHolder.OnToBindListener toBindListener;
    /**
     * Shared by navigation, festival, title, sleep, greet and tool rows. Each holder receives it
     * at bind time, so it should be set before the list binds.
     */
    private OnClickCallBack clickCallBack;

    public void setOnClickCallBack(OnClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }
    public void setOnSongClickCallBack(HdHomeSongHolder.OnSongClickCallBack clickCallBack) {
        this.songClickCallBack = clickCallBack;
    }
    public void setOnToBindListener(HdNoBabyBindHolder.OnToBindListener toBindListener) {
        // Read only when a type 17 row is bound.
        this.toBindListener = toBindListener;
    }

    public HdHomeAdapter(RecyclerView view) {
        super(view);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once, from the first parent's context, and kept in the inflater
        // field for all later calls.
        if(inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(HdMainInfoViewHolder.getLayoutId(), parent, false);
                return new HdMainInfoViewHolder(view);
            }
            case 2: {
                View view = inflater.inflate(HdHomeNavHolder.getLayoutId(), parent, false);
                return new HdHomeNavHolder(view);
            }
            case 3: {
                View view = inflater.inflate(HdHomeFestivalHolder.getLayoutId(), parent, false);
                return new HdHomeFestivalHolder(view);
            } 
            case 4: {
                View view = inflater.inflate(HdHomeTitleHolder.getLayoutId(), parent, false);
                return new HdHomeTitleHolder(view);
            }
            
            case 5: {
                View view = inflater.inflate(HdHomeSongHolder.getLayoutId(), parent, false);
                return new HdHomeSongHolder(view);
            }
            case 6: {
                View view = inflater.inflate(HdHomeSleepHolder.getLayoutId(), parent, false);
                return new HdHomeSleepHolder(view);
            }
            case 7: {
                View view = inflater.inflate(HdHomeGreetHolder.getLayoutId(), parent, false);
                return new HdHomeGreetHolder(view);
            }
            case 8: {
                View view = inflater.inflate(HdHomeToolHolder.getLayoutId(), parent, false);
                return new HdHomeToolHolder(view);
            }
            case 9: {
                View view = inflater.inflate(HdHomeStatisticsHolder.getLayoutId(), parent, false);
                return new HdHomeStatisticsHolder(view);
            }
            case 16: {
                View view = inflater.inflate(HdDividerViewHolder.getLayoutId(), parent, false);
                return new HdDividerViewHolder(view);
            }
            case 17: {
                View view = inflater.inflate(HdNoBabyBindHolder.getLayoutId(), parent, false);
                return new HdNoBabyBindHolder(view);
            }
            // Unknown view types produce no holder here, and the base class is not consulted.
            default: return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Base binding runs before the type-specific data below.
        super.onBindViewHolder(holder, position);
        int itemType = getItemViewType(position);
        Object info = getItem(position);
        switch (itemType) {
            case 1: {
                // Every case checks both the item and holder classes, so a mismatch leaves the row
                // with only the base binding instead of throwing.
                if(info instanceof HDBindInfoItem && holder instanceof HdMainInfoViewHolder) {
                    ((HdMainInfoViewHolder) holder).setInfo((HDBindInfoItem) info);
                }
                break;
            }
            case 2: {
                if(info instanceof HdHomeNavDataItem && holder instanceof HdHomeNavHolder) {
                    HdHomeNavHolder navHolder = (HdHomeNavHolder) holder;
                    navHolder.setInfo((HdHomeNavDataItem) info);
                    navHolder.setOnNavClickCallBack(clickCallBack);
                }
                break;
            }
            case 3: {
                if(info instanceof HdHomeFestivalItem && holder instanceof HdHomeFestivalHolder) {
                    HdHomeFestivalHolder festHolder = (HdHomeFestivalHolder) holder;
                    festHolder.setInfo((HdHomeFestivalItem) info);
                    festHolder.setFestivalCallBack(clickCallBack);
                }
                break;
            }
            case 4: {
                if(info instanceof HdHomeTitleItem && holder instanceof HdHomeTitleHolder) {
                    HdHomeTitleHolder titleHolder = (HdHomeTitleHolder) holder;
                    titleHolder.setInfo((HdHomeTitleItem) info);
                    titleHolder.setOnClickTitleCallback(clickCallBack);
                }
                break;
            }
            case 5: {
                if(info instanceof HdHomeDailyListenItem && holder instanceof HdHomeSongHolder) {

                    HdHomeSongHolder songHolder = (HdHomeSongHolder) holder;
                    songHolder.setInfo((HdHomeDailyListenItem) info);
                    // Song rows get their own callback rather than the shared click callback.
                    songHolder.setOnSongClickCallBack(songClickCallBack);
                }
                break;
            }
            case 6: {
                if(info instanceof HdHomeSleepItem && holder instanceof HdHomeSleepHolder) {

                    HdHomeSleepHolder sleepHolder = (HdHomeSleepHolder) holder;
                    sleepHolder.setInfo((HdHomeSleepItem) info);
                    sleepHolder.setOnClickCallBack(clickCallBack);
                }
                break;
            }
            case 7: {
                if(info instanceof HdHomeHabitItem && holder instanceof HdHomeGreetHolder) {

                    HdHomeGreetHolder greetHolder = (HdHomeGreetHolder) holder;
                    greetHolder.setInfo((HdHomeHabitItem) info);
                    greetHolder.setOnClickCallBack(clickCallBack);
                }
                break;
            }
            case 8: {
                if(info instanceof HdHomeToolsItem && holder instanceof HdHomeToolHolder) {

                    HdHomeToolHolder toolHolder = (HdHomeToolHolder) holder;
                    toolHolder.setInfo((HdHomeToolsItem) info);
                    toolHolder.setOnToolClickCallBack(clickCallBack);
                }
                break;
            }
            case 9: {
                // Statistics and divider rows receive data but no callback.
                if(info instanceof HdHomeStatisItem && holder instanceof HdHomeStatisticsHolder) {
                    HdHomeStatisticsHolder statisticsHolder = (HdHomeStatisticsHolder) holder;
                    statisticsHolder.setInfo((HdHomeStatisItem) info);
                }
                break;
            }
            case 16: {
                if(info instanceof HdDividerItem && holder instanceof HdDividerViewHolder) {
                    HdDividerViewHolder dividerViewHolder = (HdDividerViewHolder) holder;
                    dividerViewHolder.setInfo((HdDividerItem) info);
                }
                break;
            }
            case 17: {
                // This row takes no item data and is cast without a class check, so type 17 must
                // always produce an HdNoBabyBindHolder, as onCreateViewHolder does.
                HdNoBabyBindHolder noBabyBindHolder = (HdNoBabyBindHolder) holder;
                noBabyBindHolder.setToBindListener(toBindListener);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        if(payloads == null || payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Partial updates are handled here only for the type 1 info row; every other type goes to
        // the base class.
        int itemViewType = getItemViewType(position);
        if (itemViewType != 1) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Only the first payload is read, and it must be a String or the cast throws. A tag that
        // matches neither branch leaves the row unchanged and does not trigger a full bind.
        String tag = (String) payloads.get(0);
        if ("s_part_ais_status".equals(tag)) {
            // 单独更新设备状态
            ((HdMainInfoViewHolder)holder).notifyDeviceStatus((HDBindInfoItem) getItem(position));
        } else if ("s_part_relate_baby".equals(tag)) {
            // 单独更新设备关联宝宝状态
            ((HdMainInfoViewHolder)holder).notifyRelateBaby((HDBindInfoItem) getItem(position));
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // getAdapterPosition returns -1 when the holder has no position, so the range check below
        // drops such holders before the base adapter's items list is indexed.
        int adapterPosition = holder.getAdapterPosition();
        if(items != null && items.size() > adapterPosition && adapterPosition >= 0) {
            BaseItem baseItem = items.get(adapterPosition);
            // Info, divider and no-bind rows are not logged; every other item is treated as a
            // BaseLogItem carrying logTrackInfo.
            if(baseItem.itemType != 1
                    && baseItem.itemType != 16 &&
                    baseItem.itemType != 17) {
                BaseLogItem  baseLogItem = (BaseLogItem) baseItem;
                // A navigation row logs one view event per sub item; for example, four entries
                // give four calls. A null list logs nothing.
                if (baseLogItem instanceof HdHomeNavDataItem) {
                    HdHomeNavDataItem itemData = (HdHomeNavDataItem) baseItem;
                    if (itemData.navigationItems != null) {
                        for (HdHomeNavDataItem.HdHomeNavSubItem navSubItem : itemData.navigationItems) {
                            AliAnalytics.logAiV3("AI_MAIN", "View", navSubItem.logTrackInfo, null);
                        }
                    }
                } else {
                    AliAnalytics.logAiV3("AI_MAIN", "View", baseLogItem.logTrackInfo, null);
                }
            }
        }
    }

    /**
     * Logs view events for the rows visible now, without waiting for an attach. It uses the same
     * type filter and navigation expansion as onViewAttachedToWindow.
     */
    public void resumeLog() {
        if(recyclerView == null) return;
        if(items == null || items.isEmpty()) return;
        try{
            // Assumes a LinearLayoutManager. Any other manager class makes the cast throw, and a
            // null manager makes the call throw; in both cases the catch below only prints the
            // stack trace.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int end = linearLayoutManager.findLastVisibleItemPosition();
            // Both ends must be valid indices; when no rows are visible the manager reports -1 and
            // nothing is logged. For example, first 2 and end 5 in a list of 8 logs rows 2, 3, 4
            // and 5, leaving out any of type 1, 16 or 17.
            if(first >= 0 && first < items.size() &&
                    end >= 0 && end < items.size()) {
                for(int idx = first; idx <= end; idx++) {
                    BaseItem item = items.get(idx);
                    // Null entries are skipped before their type is read.
                    if(item == null) continue;
                    if(item.itemType == 1
                            || item.itemType == 16
                            || item.itemType == 17) continue;
                    BaseLogItem  baseLogItem = (BaseLogItem) item;
                    if (baseLogItem instanceof HdHomeNavDataItem) {
                        HdHomeNavDataItem itemData = (HdHomeNavDataItem) item;
                        if (itemData.navigationItems != null) {
                            for (HdHomeNavDataItem.HdHomeNavSubItem navSubItem : itemData.navigationItems) {
                                AliAnalytics.logAiV3("AI_MAIN", "View", navSubItem.logTrackInfo, null);
                            }
                        }
                    } else {
                        AliAnalytics.logAiV3("AI_MAIN", "View", baseLogItem.logTrackInfo, null);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Created lazily by onCreateViewHolder and reused for all later holders.
     */
    private LayoutInflater inflater;

}
