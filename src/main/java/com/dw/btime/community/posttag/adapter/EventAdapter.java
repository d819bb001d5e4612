/*
 * Backs a RecyclerView that lists event topics for one tag, mixed with divider strips and a
 * loading footer. onCreateViewHolder picks one of three row kinds from the view type.
 * onBindViewHolder fills topic rows from the inherited items list and loads each topic's first
 * image through the fragment. onViewAttachedToWindow logs a view event for every topic row as it
 * appears, adding tagId and cid. Binding and logging read the same items list, and both check the
 * position against its bounds first.
 */
package com.dw.btime.community.posttag.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.event.view.EventTopicItem;
import com.dw.btime.event.view.EventTopicItemViewHolder;
import com.dw.btime.event.view.EventTopicListItemView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.HashMap;
import java.util.List;

public class EventAdapter extends BaseRecyclerAdapter {
    /**
     * View type codes: onCreateViewHolder treats 0 as a topic row, 2 as a divider, and any other
     * value, TYPE_MORE included, as the loading footer.
     */
    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_DIVIDER = 2;
    private Fragment fragment;
    /**
     * tagId and cid are read only by callBottomMore, to build the extra fields for analytics.
     */
    private long tagId;
    private long cid;


    public EventAdapter(Fragment fragment, RecyclerView recyclerView, long tagId, long cid) {
        super(recyclerView);
        this.fragment = fragment;
        this.tagId = tagId;
        this.cid = cid;
    }

    @Override
    public String getCacheDir() {
        // Returns null, so this list supplies no cache directory.
        return null;
    }

    /**
     * Builds a new map on every call, so callers never share one; e.g. tagId 12 and cid 7 give
     * {tagId=12, Cid=7}.
     */
    private HashMap<String, String> callBottomMore() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tagId", String.valueOf(tagId));
        map.put("Cid", String.valueOf(cid));
        return map;
    }

    /***************在attachedToWindow调用该方法*********************/
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // getAdapterPosition can be -1 when the holder has no position yet. The pos >= 0 check
        // covers that case, and the size check covers a list that has since shrunk.
        int pos = holder.getAdapterPosition();
        if (items != null && items.size() > pos && pos >= 0) {
            BaseItem item = items.get(pos);
            logItem(item);
        }
    }

    /**
     * Only EventTopicItem rows are logged; dividers and footer items fall through without a log
     * call.
     */
    public void logItem(BaseItem item) {
        if (item instanceof EventTopicItem) {
            AliAnalytics.logCommunityV3("Community_Tag_Detail", "View", ((EventTopicItem) item).logTrackInfo, callBottomMore());
        }

    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_TOPIC) {
            // Both dp values are converted to pixels for the current screen density before they
            // reach the view.
            EventTopicListItemView itemView = new EventTopicListItemView(context, ScreenUtils.dp2px(context, 16.0f), ScreenUtils.dp2px(context, 4.0f));
            itemView.setJoinTvColor("#666666");
            itemView.hideTopLine();
            return new EventTopicItemViewHolder(itemView);
        } else if (viewType == TYPE_DIVIDER) {
            ImageView imageView = new ImageView(context);
            Resources resources = context.getResources();
            // The divider is a full-width strip whose height comes from a dimension resource;
            // FIT_XY stretches the colour drawable to fill it.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.event_topic_list_item_margin));
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(new ColorDrawable(resources.getColor(R.color.bg)));
            return new BaseRecyclerHolder(imageView);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(v);
            // The footer is created already showing its loading state, so it appears busy as soon
            // as it scrolls into view.
            moreHolder.setLoading(true);
            return moreHolder;
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Guards against positions outside the current items list before indexing.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            if(holder instanceof EventTopicItemViewHolder && item instanceof EventTopicItem){
                EventTopicItemViewHolder itemViewHolder = (EventTopicItemViewHolder) holder;
                itemViewHolder.setInfo((EventTopicItem) item);
                // Load photo.
                List<FileItem> fileItems = item.fileItemList;
                // fileItem stays null when the topic has no files, and loadImage is still called
                // with that null.
                FileItem fileItem = null;
                if (fileItems != null && !fileItems.isEmpty()) {
                    fileItem = fileItems.get(0);
                }
                BTImageLoader.loadImage(fragment, fileItem, itemViewHolder.getThumbTarget());
            }
        }
    }
}
