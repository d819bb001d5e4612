/*
 * Implements a slide-in panel of similar questions built from an inflated layout. onFinishInflate
 * finds the add-description button and the list, sets up click handling and loads both animations,
 * so it must run before show or hide is called. show turns each non-null QuestionData into a type
 * 1 SameQuestionItem, makes the panel visible and plays the show animation. hide only plays the
 * hide animation, whose end listener sets the view to GONE. The button triggers onAddDesClick on
 * the caller's listener, and a row triggers onJump with that row's url and tracking info.
 */
package com.dw.btime.goodidea.action;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.dto.idea.QuestionData;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class SameQuestionPopupWindow extends RelativeLayout {

    private Context context;
    private View addDesButton;
    private RecyclerListView listView;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Caller callback of the inner interface declared below; because its type differs from
     * View.OnClickListener, setOnClickListener here overloads the View method rather than
     * overriding it.
     */
    private OnClickListener clickListener;
    private List<BaseItem> items;
    private SameQuestionAdapter adapter;

    public SameQuestionPopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public SameQuestionPopupWindow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SameQuestionPopupWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addDesButton = findViewById(R.id.btn_add_des);
        // The type is written out as View.OnClickListener because inside this class the simple
        // name OnClickListener resolves to the inner interface.
        addDesButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (SameQuestionPopupWindow.this.clickListener != null) {
                    SameQuestionPopupWindow.this.clickListener.onAddDesClick();
                }
            }
        });
        listView = (RecyclerListView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder vh, int position) {
                // The null and bounds checks drop clicks for positions the adapter no longer
                // holds. Only type 1 rows, which are the SameQuestionItem rows built in
                // updateItems, lead to onJump.
                if (adapter == null) return;
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                BaseItem item = (BaseItem) adapter.getItem(position);
                if (item == null) return;
                switch (item.itemType) {
                    case 1:
                        SameQuestionItem sameQuestionItem = (SameQuestionItem) item;
                        if (sameQuestionItem != null && clickListener != null) {
                            clickListener.onJump(sameQuestionItem.qbb6Url, sameQuestionItem.logTrackInfo);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.idea_same_question_show);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.idea_same_question_hide);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes GONE only when the animation ends, so isShown keeps returning
                // true while the hide animation is still playing.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void show(List<QuestionData> dataList) {
        updateItems(dataList);
        setVisibility(VISIBLE);
        startAnimation(showAnimation);
    }

    public void hide() {
        startAnimation(hideAnimation);
    }

    /**
     * Checks only this view's own visibility, unlike View.isShown, which also takes ancestors into
     * account.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    private void updateItems(List<QuestionData> dataList) {
        // A null or empty list returns before anything is cleared, so the previous rows stay as
        // they were, yet show still makes the panel visible.
        if (dataList == null || dataList.isEmpty()) return;
        if (items == null) {
            items = new ArrayList<BaseItem>();
        } else {
            items.clear();
        }

        for (int i = 0; i < dataList.size(); i++) {
            QuestionData data = dataList.get(i);
            if (data == null) continue;
            // Type 1 matches both the view type the adapter inflates and the type the click
            // handler opens. A list of three entries with one null builds two rows.
            SameQuestionItem item = new SameQuestionItem(1, data);
            items.add(item);
        }

        // The adapter is created on the first non-empty update and reused afterwards.
        // notifyDataSetChanged redraws the list from the refilled shared items list.
        if (adapter == null) {
            adapter = new SameQuestionAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the adapter and items means the next show after reattachment builds a fresh
        // adapter.
        adapter = null;
        items = null;
        context = null;
    }

    class SameQuestionAdapter extends BaseRecyclerAdapter {

        public SameQuestionAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder viewHolder) {
            super.onViewAttachedToWindow(viewHolder);
            // Logs an Idea_Add_Question View event with the row's tracking info each time a
            // same-question row is attached, so a row scrolled back into view is logged again.
            if (viewHolder != null && viewHolder instanceof SameQuestionHolder) {
                AliAnalytics.logParentingV3("Idea_Add_Question", "View", viewHolder.logTrackInfo);
            }
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder viewHolder = null;
            View view;
            // Only view type 1 gets a holder; any other type returns null.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.idea_same_question_item, parent, false);
                viewHolder = new SameQuestionHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int type = getItemViewType(position);
            Object item = getItem(position);

            if (type == 1) {
                SameQuestionItem sameQuestionItem = (SameQuestionItem) item;
                ((SameQuestionHolder) holder).setInfo(sameQuestionItem);
            }
        }

        @Override
        public String getCacheDir() {
            return null;
        }
    }

    public interface OnClickListener {
        void onAddDesClick();
        void onJump(String url, String logTrackInfo );
    }

}
