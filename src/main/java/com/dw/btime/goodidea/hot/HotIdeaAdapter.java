/*
 * Adapter for a hot-ideas list of question cards with a featured answer, a block of questions
 * awaiting answers, a load-more row and dividers. The item view type chooses both the holder built
 * and the binding applied. Card clicks are forwarded by adapter position to four abstract
 * callbacks that subclasses implement. View analytics are sent each time an idea card is attached
 * to the window, and again for all visible cards through resumeRecyclerView. The context captured
 * when holders are created is reused by binding and attach logging.
 */
package com.dw.btime.goodidea.hot;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.Config;
import com.dw.btime.goodidea.IdeaAnswerItem;
import com.dw.btime.goodidea.IdeaItemHolder;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.interfaces.OnParentingIdeaListener;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.HashMap;
import java.util.List;

public abstract class HotIdeaAdapter extends BaseRecyclerAdapter {
    /**
     * View type ids reported by items and matched in onCreateViewHolder and onBindViewHolder.
     */
    public static final int TYPE_IDEA = 1;
    public static final int TYPE_WAIT_IDEA = 2;
    public static final int TYPE_MORE = 3;
    public static final int TYPE_DIV = 4;

    private String trackPage;
    private Context context;
    private HashMap<String, String> analyticsParams;
    /**
     * 1 selects the alternate card layout and avatar dimensions; any other value uses the default
     * ones.
     */
    private int layoutStyle;

    public HotIdeaAdapter(String trackPage, RecyclerView rv, HashMap<String, String> analyticsParams) {
        // Uses layout style 0, the default card layout.
        this(trackPage, rv, analyticsParams, 0);
    }

    public HotIdeaAdapter(String trackPage, RecyclerView rv, HashMap<String, String> analyticsParams, int layoutStyle) {
        super(rv);
        this.trackPage = trackPage;
        this.analyticsParams = analyticsParams;
        this.layoutStyle = layoutStyle;
    }

    @Override
    public String getCacheDir() {
        // Cache directory handed to the base adapter, set to the idea cache path.
        return Config.getIdeaCachePath();
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Fires each time a card is attached, so a card scrolled away and back is logged again.
        // The answer log and ad monitor calls happen only when the card has an answer and a
        // context has been captured.
        if (holder instanceof IdeaItemHolder) {
            IdeaItemHolder itemHolder = (IdeaItemHolder) holder;
            logParentingEvent("View", itemHolder.logTrackInfo, analyticsParams);
            if (itemHolder.answer != null) {
                logParentingEvent("View", itemHolder.answerLog, analyticsParams);
                if (context != null) {
                    AdMonitor.addMonitorLog(context, itemHolder.trackApiList, 1);
                }
            }
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because binding and attach logging need a Context and the constructor
        // receives none.
        context = parent.getContext();
        if (viewType == TYPE_IDEA) {
            View v;
            if (layoutStyle == 1) {
                v = LayoutInflater.from(context).inflate(R.layout.idea_item_view_2, parent, false);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.idea_item_view, parent, false);
            }
            return new IdeaItemHolder(v, parent.getContext());
        } else if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_load_more, parent, false);
            // Forces the load-more row to full width and content height, whatever the inflated
            // layout declares.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerMoreHolder(view);
        } else if (viewType == TYPE_WAIT_IDEA) {
            View v = LayoutInflater.from(context).inflate(R.layout.idea_hot_wait_questions, parent, false);
            return new IdeaHotWaitQuestionHolder(v);
        } else if (viewType == TYPE_DIV) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_div, parent, false);
            return new BaseRecyclerHolder(view);
        }
        // Unknown view types get no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        Object obj = getItem(position);
        if (type == TYPE_IDEA) {
            // Binding is skipped when holder or item does not match the type, leaving the view as
            // it was.
            if (holder instanceof IdeaItemHolder && obj instanceof IdeaQuestionItem) {
                IdeaItemHolder itemHolder = (IdeaItemHolder) holder;
                IdeaQuestionItem questionItem = (IdeaQuestionItem)obj;
                itemHolder.setInfo(questionItem);
                itemHolder.setOnParentingIdeaListener(new OnParentingIdeaListener() {
                    @Override
                    public void onQuestionTitleClick(long questionId, String logTrackInfo, String answerLog, List<AdTrackApi> trackApiList) {
                        // Position is read at click time, not bind time, so it stays correct after
                        // items are inserted or removed.
                        onTitleClick(holder.getAdapterPosition());
                    }

                    @Override
                    public void onAnswerClick(long answerId, String logTrackInfo, String answerLog, List<AdTrackApi> trackApiList) {
                        // Answer clicks always pass type 0 to the subclass.
                        HotIdeaAdapter.this.onAnswerClick(holder.getAdapterPosition(), 0);
                    }

                    // Adding an answer and asking take no action in this list.
                    @Override
                    public void onAddAnswerClick(Question question, long questionId, String logTrackInfo, String answerLog) {

                    }

                    @Override
                    public void toIdeaAsk(String logTrackInfo) {

                    }
                });
                IdeaAnswerItem answerItem = questionItem.answerItem;
                FileItem answerFileItem = null;
                // Sizes the answer photo to the card image dimensions before loading; with no
                // answer or photo the loader receives null.
                if (answerItem != null) {
                    itemHolder.setKey(answerItem.key);
                    answerFileItem = answerItem.answerPhoto;
                    if (answerFileItem != null) {
                        answerFileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_width);
                        answerFileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_height);
                    }
                }
                BTImageLoader.loadImage(context, answerFileItem, itemHolder.getAnswerThumb());


                answerFileItem = null;
                if (answerItem != null) {
                    itemHolder.setKey(answerItem.key);
                    // Avatar size follows layoutStyle, and the file is marked as an avatar before
                    // loading.
                    answerFileItem = answerItem.avatarItem;
                    if (answerFileItem != null) {
                        if (layoutStyle == 1) {
                            answerFileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_height_1);
                            answerFileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_width_1);
                        } else {
                            answerFileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_height);
                            answerFileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_width);
                        }
                        answerFileItem.isAvatar = true;
                    }
                }
                BTImageLoader.loadImage(context, answerFileItem, itemHolder.getAvatar(), true);
            }
        } else if (type == TYPE_WAIT_IDEA) {
            // Wait-question clicks are forwarded to onMoreClick and onWaitQuestionClick.
            if (holder instanceof IdeaHotWaitQuestionHolder && obj instanceof WaitAnswerIdeaItem) {
                IdeaHotWaitQuestionHolder itemHolder = (IdeaHotWaitQuestionHolder)holder;
                itemHolder.setInfo((WaitAnswerIdeaItem)obj);
                itemHolder.setOnWaitQuestionItemClick(new IdeaHotWaitQuestionHolder.OnWaitQuestionItemClick() {
                    @Override
                    public void onMoreClick() {
                        HotIdeaAdapter.this.onMoreClick();
                    }

                    @Override
                    public void onQuestionClick(long id, String logTrackInfo) {
                        onWaitQuestionClick(id, logTrackInfo);
                    }
                });
            }
        }
    }

    /**
     * Callbacks subclasses implement to react to clicks; positions are adapter positions read at
     * click time.
     */
    public abstract void onTitleClick(int position);
    public abstract void onAnswerClick(int position, int type);
    public abstract void onWaitQuestionClick(long id, String logTrackInfo);
    public abstract void onMoreClick();

    private void logParentingEvent(String event, String arg, HashMap<String, String> params) {
        // Every event is tagged with this adapter's trackPage and shares the same analytics
        // params.
        AliAnalytics.logParentingV3(trackPage, event, arg, params);
    }

    /**
     * Re-logs view events for every idea card currently on screen, the question log first and then
     * its answer's log.
     */
    public void resumeRecyclerView() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (items == null || items.isEmpty() || !(manager instanceof LinearLayoutManager)) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
        int iFirst = layoutManager.findFirstVisibleItemPosition();
        int iLast = layoutManager.findLastVisibleItemPosition();
        // Returns when the visible range is out of the item list, e.g. -1 when nothing is visible.
        if (iFirst < 0 || iFirst >= items.size() || iLast < 0 || iLast >= items.size()) {
            return;
        }
        for (int i=iFirst; i<=iLast; i++) {
            BaseItem item = items.get(i);
            // Relies on every TYPE_IDEA item being an IdeaQuestionItem, since the cast is
            // unchecked.
            if(item != null&&item.itemType == TYPE_IDEA){
                IdeaQuestionItem questionItem = (IdeaQuestionItem)item;
                logParentingEvent("View", questionItem.logTrackInfo, analyticsParams);
                if (questionItem.answerItem != null) {
                    logParentingEvent("View", questionItem.answerItem.logTrackInfo, analyticsParams);
                }
            }
        }
    }
}
