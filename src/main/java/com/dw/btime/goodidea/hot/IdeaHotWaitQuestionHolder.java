/*
 * Shows a horizontally scrolling strip of questions waiting for answers, inside one row of an
 * outer list. The constructor wires a horizontal LinearLayoutManager and a GallerySnapHelper onto
 * the inner list. setInfo turns at most six Question entries into QuestionItem rows flagged first
 * or last, shows the "more" icon only when questions were cut off, and creates or refreshes
 * WaitQuestionAdapter. The adapter sets each row's margins and width from those flags and then
 * binds it. Title and "more" clicks go to the OnWaitQuestionItemClick listener, which is read at
 * click time, so it may be set before or after setInfo.
 */
package com.dw.btime.goodidea.hot;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class IdeaHotWaitQuestionHolder extends BaseRecyclerHolder {


    /**
     * Horizontal inner list, paired with snapHelper so a fling settles on a row.
     */
    private RecyclerListView recyclerList;
    /**
     * Created lazily by the first setInfo call that gets that far, then reused for later calls.
     */
    private WaitQuestionAdapter questionAdapter;
    /**
     * moreLayout takes the click; moreImage is only shown or hidden.
     */
    private View moreLayout, moreImage;

    /**
     * Shared by the "more" listener and every QuestionViewHolder; a null value makes all clicks do
     * nothing.
     */
    private OnWaitQuestionItemClick itemClickListener;
    private GallerySnapHelper snapHelper;

    IdeaHotWaitQuestionHolder(View itemView) {
        super(itemView);

        moreLayout = itemView.findViewById(R.id.ll_wait_question_more);
        moreImage = itemView.findViewById(R.id.img_wait_question_more);
        recyclerList = itemView.findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerList.setLayoutManager(layoutManager);
        snapHelper = new GallerySnapHelper();
        snapHelper.attachToRecyclerView(recyclerList);
    }

    /**
     * A null item or an empty question list returns before the adapter is touched, so rows from an
     * earlier call stay on screen.
     */
    public void setInfo(WaitAnswerIdeaItem info) {
        if (info == null) return;
        List<Question> dataList = info.mWaitingQuestions;
        if (dataList == null || dataList.isEmpty()) return;

        List<BaseItem> list = new ArrayList<>();
        int i = 0;
        // Indexes here are positions in dataList, not in list. For example, with 8 questions,
        // indexes 0 to 5 are kept: 0 is first, 5 is last and 1 to 4 are neither. With 3 questions,
        // 0 is first, 2 is last and 1 is neither.
        for (i = 0; i < dataList.size(); i++) {
            // Caps the strip at six rows; the rest are reached through the "more" entry.
            if (i == 6) {
                break;
            }

            Question feedData = dataList.get(i);
            // Null entries are skipped but still use up one of the six indexes.
            if (feedData == null) {
                continue;
            }

            // View type 1 is the only type WaitQuestionAdapter inflates.
            QuestionItem questionItem = new QuestionItem(1, feedData);
            if (i == 0) {
                questionItem.isFirst = true;
                questionItem.isLast = false;
            } else if (i == dataList.size() - 1 || i == 5) {
                questionItem.isFirst = false;
                questionItem.isLast = true;
            } else {
                questionItem.isFirst = false;
                questionItem.isLast = false;
            }

            list.add(questionItem);
        }

        // A single item went through the i == 0 branch, so it is marked first only. Marking it
        // last as well lets the adapter stretch it across the full width. The cast holds because
        // only QuestionItem objects are added to this list.
        if (list.size() == 1) {
            QuestionItem questionItem = (QuestionItem) list.get(0);
            questionItem.isFirst = true;
            questionItem.isLast = true;
        }

        // More than six questions means some were dropped above, so the icon and click only appear
        // then. Clearing the listener otherwise matters because this holder can be rebound with a
        // shorter list.
        if (dataList.size() > 6) {
            BTViewUtils.setViewVisible(moreImage);
            moreLayout.setOnClickListener(moreClickListener);
        } else {
            BTViewUtils.setViewGone(moreImage);
            moreLayout.setOnClickListener(null);
        }

        // The first call builds the adapter and attaches it. Later calls swap the items and redraw
        // everything.
        if (questionAdapter == null) {
            questionAdapter = new WaitQuestionAdapter(recyclerList);
            questionAdapter.setItems(list);
            recyclerList.setAdapter(questionAdapter);
        } else {
            questionAdapter.setItems(list);
            questionAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The id check means only clicks on moreLayout reach onMoreClick.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null && v.getId() == R.id.ll_wait_question_more) {
                itemClickListener.onMoreClick();
            }
        }
    };


    /**
     * Stored in a field rather than passed to the rows, so rows created later also see the current
     * listener.
     */
    public void setOnWaitQuestionItemClick(OnWaitQuestionItemClick itemClick) {
        this.itemClickListener = itemClick;
    }

    public interface OnWaitQuestionItemClick {
        void onMoreClick();

        /**
         * qid and logTrackInfo come from the row's most recent bind.
         */
        void onQuestionClick(long qid, String logTrackInfo);
    }

    class WaitQuestionAdapter extends BaseRecyclerAdapter {

        public WaitQuestionAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public String getCacheDir() {
            // No cache directory is supplied for this adapter.
            return null;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only view type 1 is inflated; any other type returns null.
            View view = null;
            if (viewType == 1) {
                // Inflating with the parent but not attaching gives the view layout params from
                // the XML, which QuestionViewHolder reads as defaultWidth.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.idea_hot_wait_for_answer_item_view, parent, false);
                return new QuestionViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // Margins are fixed before bind. Each branch writes new layout params only when a
            // value differs, so an unchanged recycled row does not request a new layout.
            super.onBindViewHolder(holder, position);
            int viewType = getItemViewType(position);
            Object item = getItem(position);
            if (viewType == 1) {
                QuestionItem questionItem = (QuestionItem) item;
                // A lone row gets 5dp on both sides and fills the width. For a single question,
                // setInfo marks the row first and last.
                if (questionItem.isFirst && questionItem.isLast) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    if (layoutParams != null) {
                        int margin = ScreenUtils.dp2px(holder.itemView.getContext(), 5);
                        if (layoutParams.leftMargin != margin || layoutParams.rightMargin != margin) {
                            layoutParams.leftMargin = margin;
                            layoutParams.rightMargin = margin;
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            holder.itemView.setLayoutParams(layoutParams);
                        }
                    }
                } else if (questionItem.isFirst) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    if (layoutParams != null) {
                        int startMargin = ScreenUtils.dp2px(holder.itemView.getContext(), 5);
                        int endMargin = 0;
                        int defaultWidth = ((QuestionViewHolder) holder).defaultWidth;
                        if (layoutParams.leftMargin != startMargin || layoutParams.rightMargin != endMargin || layoutParams.width != defaultWidth) {
                            layoutParams.leftMargin = startMargin;
                            layoutParams.rightMargin = endMargin;
                            layoutParams.width = defaultWidth;
                            holder.itemView.setLayoutParams(layoutParams);
                        }
                    }
                } else if (questionItem.isLast) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    if (layoutParams != null) {
                        int margin = ScreenUtils.dp2px(holder.itemView.getContext(), 5);
                        if (layoutParams.rightMargin != margin || layoutParams.leftMargin != 0) {
                            layoutParams.rightMargin = margin;
                            layoutParams.leftMargin = 0;
                            holder.itemView.setLayoutParams(layoutParams);
                        }
                    }
                }
                ((QuestionViewHolder) holder).bind((QuestionItem) item);
            }

        }
    }

    /**
     * One question row. It keeps the id and track info of its last bind for the title click.
     */
    class QuestionViewHolder extends BaseRecyclerHolder {
        private long questionId;
        private MonitorTextView titleView;
        /**
         * Falls back to WRAP_CONTENT when the inflated view has no layout params.
         */
        private int defaultWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params != null) {
                defaultWidth = params.width;
            }
            titleView = itemView.findViewById(R.id.tv_question_title);
            // The listener reads questionId and logTrackInfo when clicked, so it reports whichever
            // question was bound last.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onQuestionClick(questionId, logTrackInfo);
                    }
                }
            });
        }

        public void bind(QuestionItem questionItem) {
            // A null item leaves the previous id, track info and text in place.
            if (questionItem == null) return;
            this.questionId = questionItem.qid;
            this.logTrackInfo = questionItem.logTrackInfo;
            if (titleView == null) return;
            // An empty title clears the text so a recycled row does not show the previous
            // question.
            if (!TextUtils.isEmpty(questionItem.title)) {
                titleView.setBTTextSmall(questionItem.title);
            } else {
                titleView.setText("");
            }
        }
    }

    /**
     * Row model for the strip. isFirst and isLast are set by setInfo and drive the margin branches
     * in onBindViewHolder.
     */
    class QuestionItem extends BaseItem {
        public String logTrackInfo;
        public long qid;
        public boolean isFirst = false;
        public boolean isLast = false;
        public String title;

        /**
         * Null title and track info become "" and a null qid becomes 0. A null question leaves the
         * field defaults, including a null title.
         */
        public QuestionItem(int itemType, Question question) {
            super(itemType);
            if (question != null) {
                this.title = question.getTitle() == null ? "" : question.getTitle();
                this.logTrackInfo = question.getLogTrackInfo() == null ? "" : question.getLogTrackInfo();
                this.qid = question.getQid() == null ? 0 : question.getQid();
            }
        }
    }


}
