/*
 * A RecyclerView adapter that builds rows for three view types and binds talent rows through
 * TalentViewHolder, with this adapter set as the follow-click listener. Each time a row is
 * attached to the window, logItem may send a "View" analytics event whose extras hold the tagId
 * and cid from the constructor. Subclasses must implement onClickFollow to act on follow taps.
 */
package com.dw.btime.community.posttag.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.community.posttag.items.TalentViewHolder;
import com.dw.btime.community.posttag.items.TopicTalentItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.HashMap;

public abstract class TagTopicTalentAdapter extends BaseRecyclerAdapter implements TalentViewHolder.OnFollowClickListener {

    /**
     * View type codes are compared in onCreateViewHolder, onBindViewHolder and logItem; any other
     * code falls through to the base adapter when the holder is created.
     */
    public static int TYPE_TALENT = 1;
    public static int TYPE_MORE = 2;
    public static int TYPE_DIV = 3;

    public void logItem(BaseItem item) {
        // Both checks are needed: an item with the talent type that is not a TopicTalentItem is
        // skipped, because the cast would fail.
        if (item.itemType == TYPE_TALENT) {
            if (item instanceof TopicTalentItem) {
                AliAnalytics.logCommunityV3("Community_Tag_Detail",
                        "View", ((TopicTalentItem) item).logTrackInfo, callBottomMore());
            }
        }
    }

    private long tagId;
    private long cid;

    public TagTopicTalentAdapter(RecyclerView recyclerView, long tagId, long cid) {
        super(recyclerView);
        this.tagId = tagId;
        this.cid = cid;
    }

    /**
     * Each call builds a new map. For example, tagId 12 and cid 5 give {tagId="12", Cid="5"},
     * using the key spelling "Cid" exactly as written.
     */
    private HashMap<String, String> callBottomMore() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tagId", String.valueOf(tagId));
        map.put("Cid", String.valueOf(cid));
        return map;
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // getAdapterPosition returns a negative value when the holder has no current position, so
        // out-of-range positions are dropped before items is indexed.
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        BaseItem item = items.get(pos);
        logItem(item);
    }


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TALENT) {
            View convertView = inflater.inflate(R.layout.item_tag_topic_talent, parent, false);
            TalentViewHolder holder = new TalentViewHolder(convertView);
            return holder;
        } else if (viewType == TYPE_MORE) {
            View view = inflater.inflate(R.layout.list_load_more, parent, false);
            // Full-width, wrap-content params are set in code on the inflated load-more view
            // before it is wrapped in its holder.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            RecyclerMoreHolder holder = new RecyclerMoreHolder(view);
            return holder;
        } else if (viewType == TYPE_DIV) {
            View view = inflater.inflate(R.layout.item_search_type_div, parent, false);
            BaseRecyclerHolder holder = new BaseRecyclerHolder(view);
            return holder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Base binding always runs first, and the range check then stops type-specific binding for
        // stale positions or a null list.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        int type = holder.getItemViewType();
        if (type == TYPE_TALENT) {
            BaseItem item = (BaseItem) getItem(position);
            TalentViewHolder holder1 = (TalentViewHolder) holder;
            // The listener is set again on every bind, so a recycled holder always sends follow
            // taps back to this adapter.
            holder1.setOnFollowClickListener(this);
            holder1.setInfo((TopicTalentItem) item);
        }
    }

    @Override
    public abstract void onClickFollow(long uid, String trackInfo);
}
