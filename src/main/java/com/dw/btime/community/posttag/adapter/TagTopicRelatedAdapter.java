/*
 * Recycler adapter for a tag page's related tab with four row kinds: related tags, related post
 * details, a view-more row and a load-more footer. Only tag and detail rows are bound with data;
 * the other two are only inflated. Each time a holder is attached to the window, its item is
 * logged as a view event, so rows scrolled back into sight are logged again. The detail click
 * listener is held here and handed to every detail holder on bind.
 */
package com.dw.btime.community.posttag.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.community.posttag.items.RelatedDetailViewHolder;
import com.dw.btime.community.posttag.items.RelatedTagViewHolder;
import com.dw.btime.community.posttag.items.TopicRelatedTagItem;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

public class TagTopicRelatedAdapter extends BaseRecyclerAdapter {
    /**
     * View-type codes; onCreateViewHolder and onBindViewHolder switch on these values.
     */
    public static final int TYPE_RELATED_TAG = 0;
    public static final int TYPE_RELATED_DETAIL = 1;
    public static final int TYPE_RELATED_VIEW_MORE = 2;
    public static final int TYPE_RELATED_MORE = 3;
    private RelatedDetailViewHolder.OnRelatedChildClickListener childClickListener;
    private long topicId;
    private long categoryId;
    /**
     * Stores the topic and category ids of the tab this adapter serves.
     */
    public TagTopicRelatedAdapter(RecyclerView recyclerView, long topicId, long categoryId) {
        super(recyclerView);
        this.topicId = topicId;
        this.categoryId = categoryId;
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // getAdapterPosition can be -1 while the layout is changing, so the range check keeps
        // logging from reading outside items.
        int pos = holder.getAdapterPosition();
        if (pos >= 0 && pos < items.size()) {
            BaseItem item = items.get(pos);
            logItem(item);
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // The layout and holder class are chosen by view type; no case handles other values.
        switch (viewType) {
            case TYPE_RELATED_TAG:
                view = inflater.inflate(R.layout.item_topic_tag_related_tag, parent, false);
                holder = new RelatedTagViewHolder(view);
                break;
            case TYPE_RELATED_DETAIL:
                view = inflater.inflate(R.layout.item_topic_tag_related_detail, parent, false);
                holder = new RelatedDetailViewHolder(view);
                break;
            case TYPE_RELATED_VIEW_MORE:
                view = inflater.inflate(R.layout.item_topic_tag_view_more, parent, false);
                holder = new BaseRecyclerHolder(view);
                break;
            case TYPE_RELATED_MORE:
                view = inflater
                        .inflate(R.layout.list_load_more, parent, false);
                // Gives the load-more footer full width and content height as a RecyclerView row.
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));

                holder = new RecyclerMoreHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base bind runs first. The casts below rely on each item's view type matching its
        // class, TopicRelatedTagItem for tags and CommunityPostItem for details.
        super.onBindViewHolder(holder, position);
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_RELATED_TAG:
                TopicRelatedTagItem relatedTagItem = (TopicRelatedTagItem) getItem(position);
                RelatedTagViewHolder tagViewHolder = (RelatedTagViewHolder) holder;
                tagViewHolder.setInfo(relatedTagItem);
                break;
            case TYPE_RELATED_DETAIL:
                CommunityPostItem postItem = (CommunityPostItem) getItem(position);
                RelatedDetailViewHolder detailViewHolder = (RelatedDetailViewHolder) holder;
                detailViewHolder.setInfo(postItem);
                // The listener is set on every bind, so recycled holders always carry the current
                // one.
                detailViewHolder.setOnChildClickListener(childClickListener);
                break;
        }
    }

    public RelatedDetailViewHolder.OnRelatedChildClickListener getOnChildClickListener() {
        return childClickListener;
    }

    /**
     * Rebinds all rows so that holders already on screen pick up the new listener.
     */
    public void setOnChildClickListener(RelatedDetailViewHolder.OnRelatedChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
        notifyDataSetChanged();
    }

    public void logItem(BaseItem item) {
        // Only tag and post items are logged, both as "View" on "Community_Tag_Detail" with the
        // item's own tracking info; other items are ignored.
        if (item instanceof TopicRelatedTagItem) {
            TopicRelatedTagItem relatedTagItem = (TopicRelatedTagItem) item;
            AliAnalytics.logCommunityV3("Community_Tag_Detail",
                    "View", relatedTagItem.logTrackInfo);
        }else if (item instanceof CommunityPostItem) {
            CommunityPostItem postItem = (CommunityPostItem) item;
            AliAnalytics.logCommunityV3("Community_Tag_Detail",
                    "View", postItem.logTrackInfo);
        }
    }
}
