/*
 * A RecyclerView adapter that creates five kinds of rows by view type: trial event, report,
 * more-report, loading footer and spacer. Event and report rows are bound to their holders, and
 * their images are loaded through BTImageLoader with the fragment passed to the constructor. When
 * a row holding an EventTopicItem or EventReportItem is attached, a "View" analytics event is
 * logged with extras holding tagId and cid. Binding checks both the holder class and the item
 * class, so a row whose item does not match its holder gets only base binding. Subclasses must
 * implement onApplyForClick to handle apply taps.
 */
package com.dw.btime.community.posttag.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.community.posttag.items.PostTagTrialEventHolder;
import com.dw.btime.community.posttag.items.PostTagTrialReportHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.event.view.EventReportItem;
import com.dw.btime.event.view.EventTopicItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.HashMap;

public abstract class TrialAdapter extends BaseRecyclerAdapter implements PostTagTrialEventHolder.OnApplyForClickListener {
    /**
     * These codes are matched in onCreateViewHolder, and any other view type makes it return null.
     */
    public final static int TYPE_TRIAL = 0;
    public final static int TYPE_REPORT = 1;
    public final static int TYPE_MORE_REPORT = 2;
    public final static int TYPE_MORE = 3;
    public final static int TYPE_DIV = 4;



    /**
     * This fragment is passed as the first argument to every BTImageLoader.loadImage call in
     * onBindViewHolder.
     */
    private Fragment fragment;
    private long tagId;
    private long cid;

    public TrialAdapter(Fragment fragment, RecyclerView recyclerView, long tagId, long cid) {
        super(recyclerView);
        this.fragment = fragment;
        this.tagId = tagId;
        this.cid = cid;
    }

    /**
     * The map is rebuilt on every log call. For example, tagId 40 and cid 7 give {tagId="40",
     * Cid="7"}.
     */
    private HashMap<String, String> callBottomMore() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tagId", String.valueOf(tagId));
        map.put("Cid", String.valueOf(cid));
        return map;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        int pos = holder.getAdapterPosition();
        // Unlike the bind check, this guards a null items list as well as negative positions from
        // holders that have no current position.
        if (items == null || pos < 0 || pos >= items.size()) {
            return;
        }
        BaseItem item = items.get(pos);
        logItem(item);
    }

    /**
     * log（tagDetail）
     */
    public void logItem(BaseItem item) {
        // The choice is made by item class, not view type, so more-report, footer and spacer rows
        // never log anything.
        if (item instanceof EventTopicItem) {
            AliAnalytics.logCommunityV3("Community_Tag_Detail",
                    "View", ((EventTopicItem) item).logTrackInfo, callBottomMore());
        } else if (item instanceof EventReportItem) {
            AliAnalytics.logCommunityV3("Community_Tag_Detail",
                    "View", ((EventReportItem) item).logTrackInfo, callBottomMore());
        }
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_TRIAL) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_post_tag_trial_event, parent, false);
            PostTagTrialEventHolder holder = new PostTagTrialEventHolder(convertView);
            return holder;
        } else if (viewType == TYPE_REPORT) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_post_tag_trial_report, parent, false);
            convertView.setBackgroundColor(Color.WHITE);
            PostTagTrialReportHolder reportHolder = new PostTagTrialReportHolder(convertView);
            return reportHolder;
        } else if (viewType == TYPE_MORE_REPORT) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_post_tag_trial_report_more, parent, false);
            BaseRecyclerHolder holder = new BaseRecyclerHolder(convertView);
            return holder;
        } else if (viewType == TYPE_MORE) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder holder = new RecyclerMoreHolder(convertView);
            // The footer holder is put into its loading state as soon as it is created, before any
            // bind.
            holder.setLoading(true);
            return holder;
        } else if (viewType == TYPE_DIV) {
            // The spacer is a Space built in code rather than inflated, full width, with its 9dp
            // height converted to pixels by ScreenUtils.dp2px.
            Space space = new Space(context);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dp2px(context, 9.0F));
            space.setLayoutParams(layoutParams);
            BaseRecyclerHolder holder = new BaseRecyclerHolder(space);
            return holder;
        }
        // Unmatched view types return null here instead of being passed to the base adapter.
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // A holder and item that do not match, such as an event holder with a report item, skip
        // both branches.
        if (holder instanceof PostTagTrialEventHolder && item instanceof EventTopicItem) {
            PostTagTrialEventHolder trialEventHolder = (PostTagTrialEventHolder) holder;
            EventTopicItem info = (EventTopicItem) item;
            trialEventHolder.setInfo(info);
            // The listener is set again on every bind, so a recycled holder sends apply taps to
            // this adapter's onApplyForClick.
            trialEventHolder.setOnApplyForClickListener(this);
            FileItem eventTopicIcon = info.topicIconItem;
            // The topic icon is loaded with the holder itself as the target.
            BTImageLoader.loadImage(fragment, eventTopicIcon, trialEventHolder);
        } else if (holder instanceof PostTagTrialReportHolder && item instanceof EventReportItem) {
            PostTagTrialReportHolder reportHolder = (PostTagTrialReportHolder) holder;
            reportHolder.setInfo((EventReportItem) item);
            // The avatar and the thumbnail go to separate targets exposed by the report holder.
            BTImageLoader.loadImage(fragment, item.avatarItem, reportHolder.getAvatarTarget());
            // Only the first entry of fileItemList serves as the thumbnail. If the list is null or
            // empty, null is passed to loadImage for the thumb target.
            FileItem thumbFileItem = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                thumbFileItem = item.fileItemList.get(0);
            }
            BTImageLoader.loadImage(fragment, thumbFileItem, reportHolder.getThumbTarget());
        }
    }

    /**
     * This is re-declared abstract so that concrete subclasses decide what an apply tap does with
     * the url and trackInfo.
     */
    @Override
    public abstract void onApplyForClick(String url, String trackInfo);
}
