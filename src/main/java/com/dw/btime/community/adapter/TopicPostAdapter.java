/*
 * Displays topic post cards in a RecyclerView. Only TYPE_TITLE rows get a view, a TopicPostHolder
 * that is bound from a TopicPostItem. Each bound card's margins are set from its position, so the
 * first card gets the wide left margin and the last card the wide right one. When a card attaches
 * to the window while this adapter's activity is on top of the ActivityStack, it logs a "View"
 * track event and an ad monitor entry taken from the holder.
 */
package com.dw.btime.community.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.community.holder.TopicPostHolder;
import com.dw.btime.community.item.TopicPostItem;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class TopicPostAdapter extends BaseRecyclerAdapter {
    /**
     * Must be supplied through the two-argument constructor, since view inflation and margin
     * lookups use it.
     */
    public Activity activity;
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_MORE = 1;

    public TopicPostAdapter(RecyclerView listView) {
        super(listView);
    }

    public TopicPostAdapter(RecyclerView listView, Activity activity) {
        this(listView);
        this.activity = activity;
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder viewHolder = null;
        // Only TYPE_TITLE produces a holder; every other view type gets null, so the data is
        // expected to hold title rows only.
        if (viewType == TYPE_TITLE) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.community_topic_post_item, parent, false);
            viewHolder = new TopicPostHolder(convertView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base class binds first; the title data and margins are applied afterwards.
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);
        BaseItem baseItem = (BaseItem) getItem(position);
        if (baseItem == null) {
            return;
        }
        if (TYPE_TITLE == viewType) {
            TopicPostHolder topicPostHolder = ((TopicPostHolder) holder);
            topicPostHolder.setInfo((TopicPostItem) baseItem);
            applyItemMargins(topicPostHolder.itemView, position);
        }
    }

    /**
     * Margins depend on the item count. With 5 items, position 0 gets left 15-margin and bottom
     * 25-margin; position 4 gets left 5-margin, right 15-margin and bottom 25-margin; positions 1
     * to 3 get left 5-margin only. With a single item the position 0 branch wins, so there is no
     * right margin.
     */
    private void applyItemMargins(View convertView, int position) {
        if (convertView == null || position < 0 || position >= getItemCount()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        if (layoutParams != null) {
            int dp15 = activity.getResources()
                    .getDimensionPixelSize(R.dimen.community_topic_post_left_margin);
            int dp25 = activity.getResources()
                    .getDimensionPixelSize(R.dimen.community_topic_post_bottom_margin);
            int dp5 = activity.getResources()
                    .getDimensionPixelSize(R.dimen.community_topic_post_margin);

            // New RelativeLayout params are built from the existing ones, keeping their width and
            // height.
            RelativeLayout.LayoutParams relativeLp = new RelativeLayout.LayoutParams(layoutParams);
            if (position == 0) {
                relativeLp.setMargins(dp15, 0, 0, dp25);
            } else if (position == getItemCount() - 1) {
                relativeLp.setMargins(dp5, 0, dp15, dp25);
            } else {
                relativeLp.setMargins(dp5, 0, 0, dp25);
            }
            convertView.setLayoutParams(relativeLp);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Cards that attach while another screen covers this activity are not logged.
        if (ActivityStack.getTopActivity() != activity) return;

        if (holder instanceof TopicPostHolder) {
            TopicPostHolder themeItemHolder = (TopicPostHolder) holder;
            logTrack("View", themeItemHolder.logTrackInfo);
            AdMonitor.addMonitorLog(activity, themeItemHolder.trackApiList, 1);
        }
    }

    /**
     * Track events are logged under the page name returned by callBottomMore.
     */
    private void logTrack(String track, String info) {
        AliAnalytics.logLoginV3(callBottomMore(), track, info, null);
    }

    private String callBottomMore() {
        return "Community_Add_Post";
    }
}
