/*
 * Shows the user's questions in a paged recycler list, opening a question's detail page on tap and
 * logging clicks and row impressions. onCreate and pull-to-refresh request the first page, and
 * scrolling to the end requests the next. Each request's id is kept, so the message receiver
 * handles only the reply to the latest request. Replies replace or extend mItems, which the
 * adapter reads directly, and a trailing load-more row (type 1) is kept only when the last page
 * looked full. The startIndex, startId and listId cursor is shared between requests and replies.
 */
package com.dw.btime.community.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.item.UserQuestionItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.UserIdeaItemListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionListActivity extends BTListBaseActivity implements OnLoadMoreListener {
    /**
     * Id of the most recent list request. Replies carrying any other id are ignored, and a
     * non-zero value is cancelled in onDestroy.
     */
    private int requestId = 0;
    /**
     * Paging cursor sent with every request. Each successful reply overwrites it wherever the
     * reply's field is non-null, and pull-to-refresh resets all three to 0 so the first page is
     * fetched again.
     */
    private int startIndex = 0;
    private long startId = 0;
    private long listId = 0;
    private RecyclerListView listView;
    private MyQuestionListActivity.MyQuestionAdapter adapter;
    private TitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_list);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_question_title_ask);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View backView) {
                finish();
            }
        });
        mUpdateBar = findViewById(R.id.refresh_view);

        listView = findViewById(R.id.list_view);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);

        listView.setLayoutManager(new LinearLayoutManager(this));
        mUpdateBar.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView refreshableView) {
                // Starts a refresh only when no other load is running. setState(2) then blocks
                // further loads until the reply sets state 0.
                if (mState == 0) {
                    startIndex = 0;
                    startId = 0;
                    listId = 0;
                    requestId = BTEngine.singleton().getIdeaMgr().requestUserQuestionList(
                            startIndex, startId, listId, true);
                    setState(2, false, false, true);
                }
            }
        });
        // Double-tapping the title scrolls the list back to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveRecyclerListViewToTop(listView);
            }
        });

        adapter = new MyQuestionListActivity.MyQuestionAdapter(listView);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems == null || mItems.get(position) == null) {
                    return;
                }
                BaseItem item = mItems.get(position);
                // Only question rows (type 0) open the detail page and log a click; the load-more
                // row is ignored.
                if (item.itemType == 0) {
                    UserQuestionItem questionItem = (UserQuestionItem) item;
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(MyQuestionListActivity.this, questionItem.qid);
                    startActivity(intent);
                    AliAnalytics.logCommunityV3(getPageName(), "Click", questionItem.logTrackInfo, null);
                }
            }
        });
        // Reaching the end of the list calls onBTMore through this listener.
        listView.setLoadMoreListener(this);
        listView.setAdapter(adapter);

        // The initial load uses the same true flag as pull-to-refresh, with state 1 while it runs.
        setState(1, false, true, true);
        requestId = BTEngine.singleton().getIdeaMgr().requestUserQuestionList(
                startIndex, startId, listId, true);
    }

    @Override
    public void onBTMore() {
        // Loads the next page from the stored cursor only when idle, passing false where
        // pull-to-refresh passes true. State 3 keeps another refresh or load-more from starting
        // meanwhile.
        if (mState == 0) {
            requestId = BTEngine.singleton().getIdeaMgr().requestUserQuestionList(
                    startIndex, startId, listId, false);
            setState(3, false, false, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stored request id is cancelled so its reply is not delivered to a destroyed activity.
        if (requestId != 0) {
            BTEngine.singleton().getIdeaMgr().cancelRequest(requestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/idea/my/question/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This local requestId shadows the field and stays 0 when the message has no data,
                // so such a message never matches.
                int requestId = 0;
                boolean refresh = false;
                Bundle data = msg.getData();
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                    refresh = data.getBoolean("refresh", false);
                }
                // Any reply to the current request first returns the state to 0, whatever its
                // outcome, so later refresh or load-more calls are allowed again.
                if (MyQuestionListActivity.this.requestId != 0 && MyQuestionListActivity.this.requestId == requestId) {
                    MyQuestionListActivity.this.setState(0, false, false, true);
                    if (BaseActivity.isMessageOK(msg)) {
                        UserIdeaItemListRes ret = (UserIdeaItemListRes) msg.obj;
                        if (ret != null) {
                            // Each cursor field is updated only when the reply supplies it;
                            // otherwise the previous value is kept for the next request.
                            if (ret.getStartIndex() != null) {
                                startIndex = ret.getStartIndex();
                            }
                            if (ret.getStartId() != null) {
                                startId = ret.getStartId();
                            }
                            if (ret.getListId() != null) {
                                listId = ret.getListId();
                            }

                            if (!refresh) {
                                appendQuestions(ret.getList());
                            } else {
                                showQuestions(ret.getList());
                            }

                        } else {
                            // A successful reply without a body: load-more just drops the trailing
                            // more row through appendQuestions(null), while refresh shows the
                            // empty view.
                            if (!refresh) {
                                appendQuestions(null);
                            } else {
                                setEmptyVisible(true, false, null);
                            }
                        }
                    } else {
                        // On failure, load-more also removes the more row, so paging stops until a
                        // refresh. A failed refresh shows the empty view (second flag true) only
                        // when nothing is listed yet; otherwise existing rows stay.
                        if (!refresh) {
                            appendQuestions(null);
                        } else {
                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces mItems with the given page and skips null questions. If the list is null or empty,
     * or nothing remains, the empty view is shown and the adapter is not notified, so earlier rows
     * stay in mItems. Example: 20 non-null questions give 21 items, the last a load-more row; 19
     * give no more row.
     */
    private void showQuestions(List<Question> list) {
        if (list != null && !list.isEmpty()) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            mItems.clear();
            for (int i = 0; i < list.size(); i++) {
                Question question = list.get(i);
                if (question != null) {
                    UserQuestionItem item = new UserQuestionItem(0, question);
                    mItems.add(item);
                }
            }
            if (mItems.isEmpty()) {
                setEmptyVisible(true, false, null);
            } else {
                if (mItems.size() >= 20) {
                    mItems.add(new BaseItem(1));
                }
                adapter.setItems(mItems);
                adapter.notifyDataSetChanged();
                setEmptyVisible(false, false, null);
            }
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Removes the last load-more row, scanning from the end and stopping at the first one found,
     * then appends the page's non-null questions. A new more row is added when the page had at
     * least 20 entries, counting nulls, whereas showQuestions counts added items. A null or empty
     * page therefore leaves no more row.
     */
    private void appendQuestions(List<Question> list) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 1) {
                mItems.remove(i);
                break;
            }
        }
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Question question = list.get(i);
                if (question != null) {
                    UserQuestionItem item = new UserQuestionItem(0, question);
                    mItems.add(item);
                }
            }
            if (list.size() >= 20) {
                mItems.add(new BaseItem(1));
            }
        }
        // Notifies even when nothing was appended, so the removed more row disappears from screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // log the currently visible question items
        MyQuestionListActivity.MyQuestionAdapter adapter = this.adapter;
        // Rows already on screen are not attached again when the activity resumes, so
        // onViewAttachedToWindow would not log them; this pass does.
        if (adapter != null) {
            adapter.callBottomMore();
        }
    }

    /**
     * Holder for question rows. bind also sets the inherited logTrackInfo that logItemView
     * reports.
     */
    class MyQuestionHolder extends BaseRecyclerHolder {
        public MonitorTextView titleView;
        public TextView answerNumView;

        public MyQuestionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_my_question_title);
            answerNumView = itemView.findViewById(R.id.tv_my_question_answer_num);
        }

        public void bind(UserQuestionItem item) {
            logTrackInfo = item == null ? null : item.logTrackInfo;
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setBTText(item.title);
            } else {
                titleView.setText("");
            }
            // Negative answer counts are clamped to 0 and written back to the item, so later binds
            // also see 0.
            if (item.answerNum < 0) {
                item.answerNum = 0;
            }
            // The count is formatted by CommunityUtils and inserted into the answer-count string
            // resource.
            answerNumView.setText(getString(R.string.str_question_num_answer, CommunityUtils.getCommunityFormatNum(MyQuestionListActivity.this, item.answerNum)));
        }
    }

    /**
     * Needs no extras, because the activity loads its list itself in onCreate.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MyQuestionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onUpMore() {
    }

    @Override
    public String getPageName() {
        return "Page_Question_List";
    }

    /**
     * Adapter over the activity's mItems, which setItems receives in showQuestions and
     * appendQuestions mutates in place. It shows type 0 question rows and type 1 load-more rows.
     */
    class MyQuestionAdapter extends BaseRecyclerAdapter {

        public MyQuestionAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 0 inflates a question row and type 1 a load-more row; any other type falls
            // back to the base adapter.
            if (viewType == 0) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_question_list, viewGroup, false);
                return new MyQuestionHolder(v);
            } else if (viewType == 1) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_load_more, viewGroup, false);
                // Explicit match-parent width makes the more row span the whole list.
                v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerMoreHolder(v);
            }
            return super.onCreateViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            // Only question rows are bound here. The instanceof check skips an entry of type 0
            // that is not a UserQuestionItem.
            int itemType = viewHolder.getItemViewType();
            if (itemType == 0) {
                BaseItem item = mItems.get(position);
                if (item instanceof UserQuestionItem) {
                    ((MyQuestionHolder) viewHolder).bind((UserQuestionItem) item);
                }
            }
        }

        @Override
        public String getCacheDir() {
            return null;
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Logs an impression each time a question row is attached, such as when it scrolls
            // into view.
            if (holder instanceof MyQuestionHolder) {
                logItemView(holder);
            }
        }

        public void callBottomMore() {
            if (recyclerView != null) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    // Either position can be -1 when nothing is visible. The bounds check skips
                    // such positions and any beyond mItems.
                    int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastItem = linearLayoutManager.findLastVisibleItemPosition();
                    for (int i = firstItem; i <= lastItem; i++) {
                        if (mItems == null || i < 0 || i >= mItems.size()) {
                            continue;
                        }
                        // A position with no holder on screen yields null and fails the instanceof
                        // check. logItemView also ignores the more row.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder instanceof BaseRecyclerHolder) {
                            logItemView((BaseRecyclerHolder) viewHolder);
                        }
                    }
                }
            }
        }

        private void logItemView(BaseRecyclerHolder holder) {
            if (holder == null) {
                return;
            }
            if (holder instanceof MyQuestionHolder) {
                // Reports a View event with the row's tracking info under this page's name,
                // alongside the Click event from onItemClick.
                AliAnalytics.logCommunityV3(getPageName(), "View", holder.logTrackInfo, null);
            }
        }
    }
}
