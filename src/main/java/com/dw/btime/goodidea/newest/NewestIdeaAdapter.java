/*
 * Turns a list of BaseItem rows into three kinds of row views for the newest-ideas list: question
 * cards, divider rows and a load-more footer, chosen by itemType. Question cards pass title taps
 * and add-answer taps to the two abstract callbacks as a current adapter position, so the owner
 * must map that position back into its own item list. Each card that is attached to the window is
 * logged as a View analytics event under the Idea_Newest_Main page. Each visible card is logged
 * the same way when resumeRecyclerView is called.
 */
package com.dw.btime.goodidea.newest;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.Config;
import com.dw.btime.goodidea.IdeaItemHolder;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.parenting.interfaces.OnParentingIdeaListener;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.HashMap;
import java.util.List;

public abstract class NewestIdeaAdapter extends BaseRecyclerAdapter {

    /**
     * View type constants, matched against BaseItem.itemType; resumeRecyclerView tests the literal
     * 1, so it depends on TYPE_IDEA staying 1.
     */
    public static final int TYPE_IDEA = 1;
    public static final int TYPE_DIV = 3;
    public static final int TYPE_MORE = 2;

    NewestIdeaAdapter(RecyclerView view) {
        super(view);
    }

    @Override
    public String getCacheDir() {
        return Config.getIdeaCachePath();
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only question cards carry tracking info, so dividers and the footer log nothing. This
        // fires each time a card comes back into view, not once per item.
        if(holder != null && holder instanceof IdeaItemHolder) {
            logTrackEvent("View", ((IdeaItemHolder) holder).logTrackInfo, null);
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        // Any view type other than the three constants leaves holder null.
        if (viewType == TYPE_IDEA) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.idea_item_view, parent, false);
            holder = new IdeaItemHolder(v, parent.getContext());
        }else if(viewType == TYPE_MORE){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_load_more,parent, false);
            // Replaces the inflated params so the footer spans the list width and wraps its
            // height.
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            holder = new RecyclerMoreHolder(v);
        }else if(viewType == TYPE_DIV){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.idea_div, parent, false);
            holder = new BaseRecyclerHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        Object item = getItem(position);
        // All three checks must pass; a mismatched holder or item gets only the base-class
        // binding.
        if (type == TYPE_IDEA && holder instanceof IdeaItemHolder && item instanceof IdeaQuestionItem) {
            IdeaItemHolder ideaItemHolder = (IdeaItemHolder) holder;
            ideaItemHolder.setInfo((IdeaQuestionItem) item);
            // A new listener is set on every bind. Positions are read with getAdapterPosition at
            // tap time, so a recycled or shifted card reports where it is now, not where it was
            // bound. The value can be RecyclerView.NO_POSITION (-1), which the fragment's bounds
            // checks reject.
            ideaItemHolder.setOnParentingIdeaListener(new OnParentingIdeaListener() {

                @Override
                public void onQuestionTitleClick(long qid, String title, String logTrackInfo, List<AdTrackApi> list) {
                    onTitleClick(holder.getAdapterPosition());
                }

                // Answer taps and the ask action do nothing on this list.
                @Override
                public void onAnswerClick(long aid, String title, String logTrackInfo, List<AdTrackApi> list) {
                }

                @Override
                public void toIdeaAsk(String bbsName) {

                }

                @Override
                public void onAddAnswerClick(Question question, long qid, String title, String logTrackInfo) {
                    onLetMeAnswerClick(holder.getAdapterPosition());
                }
            });
        }
    }



    private void logTrackEvent(String actEvent, String logTrackInfo, HashMap<String, String> kvs) {
        AliAnalytics.logParentingV3("Idea_Newest_Main", actEvent, logTrackInfo, kvs);
    }

    public abstract void onLetMeAnswerClick(int pos);

    public abstract void onTitleClick(int pos);

    /**
     * Called from the fragment's onResume. It logs View events again for the cards now on screen,
     * since cards that stayed attached get no new attach event to report them.
     */
    public void resumeRecyclerView() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Returns early when there is nothing to scan or the layout manager cannot report visible
        // positions.
        if (layoutManager == null || items == null || items.isEmpty() || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
        int lastPos = linearLayoutManager.findLastVisibleItemPosition();
        // The visible-position finders return -1 when nothing is visible, and the size checks
        // reject positions past the current list. Example: first 2 and last 5 with 9 items scans
        // rows 2 to 5 and logs those of type 1.
        if (firstPos >= 0 && firstPos < items.size() && lastPos >= 0 && lastPos < items.size()) {
            for (int i = firstPos; i <= lastPos; i++) {
                BaseItem item = items.get(i);
                // The cast relies on every item of type 1 being an IdeaQuestionItem, which is how
                // the fragment builds its rows.
                if (item != null && item.itemType == 1) {
                    logTrackEvent("View", ((IdeaQuestionItem) item).logTrackInfo, null);
                }
            }
        }
    }
}
