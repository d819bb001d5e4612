/*
 * Shows a paged "hot" list of idea questions with pull-to-refresh and load-more, and keeps it in
 * step with like, comment, reply and answer changes announced on the message bus.
 * onActivityCreated reads puid, wires the refresh and load-more listeners, builds the adapter over
 * the shared items list, and starts the first page request through the idea manager. The
 * "/idea/question/list" receiver takes the reply, stores the paging cursors, and either rebuilds
 * the list (refresh) or appends a page (load-more). requestId allows one list request at a time: a
 * new one is sent only while it is 0, and it is cleared when the matching reply arrives. The other
 * receivers find the affected row in items by qid/aid, patch its answer in place and redraw that
 * row.
 */
package com.dw.btime.goodidea.hot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;
import com.dw.btime.dto.idea.IdeaItemListRes;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.IdeaAnswerItem;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The items list is shared by reference with the adapter, so every change to it must be followed
 * by an adapter notify call, made on the main thread.
 */
public class HotIdeaFragment extends BaseFragment {
    private RefreshableView refreshView;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;
    private MonitorTextView searchView;
    private View askView;
    private HotIdeaAdapter adapter;
    private List<BaseItem> items;
    /**
     * Stays -1 if the fragment has no arguments; it is sent with every list request and with the
     * "newest" screen intent.
     */
    private int puid = -1;

    /**
     * Id of the outstanding list request, or 0 when none is in flight. Refresh and load-more only
     * send a request while it is 0. The list receiver clears it when it sees this id.
     */
    private int requestId = 0;
    private int pendingRequestId = 0;

    /**
     * Paging cursors copied from each successful reply and sent back with the next request. A
     * startId below 0 means the reply carried no startId, and in that case no footer row is added.
     */
    private int startIndex;
    private long listId;
    private long startId = -1;
    /**
     * True while a first-page request is in flight. It makes the reply replace the whole list
     * instead of appending, and it blocks load-more. It is reset after every matching reply.
     */
    private boolean refreshing = false;

    /**
     * Stores puid under "key_puid", which onActivityCreated reads back.
     */
    public static HotIdeaFragment newInstance(int puid) {
        Bundle bundle = new Bundle();
        HotIdeaFragment fragment = new HotIdeaFragment();
        bundle.putInt("key_puid", puid);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hot_idea, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        listView = (RecyclerListView) findViewById(R.id.list_view);
        // Registers a scroll listener bound to this fragment's image loader on the list.
        PauseRecycleViewOnScrollListener onScrollListener = new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null);
        listView.addOnScrollListener(onScrollListener);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        askView = findViewById(R.id.rl_ask);
        askView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddQuestion();
            }
        });
        findViewById(R.id.img_idea_main_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_idea_main_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-entry menu. Type 769 is tied to the "mine" entry and type 1 to cancel. Only
                // 769 is acted on below, so cancel just closes the dialog.
                ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
                builder.withTitle(getString(R.string.more));
                builder.withValues(getString(R.string.idea_str_mine), getString(R.string.str_cancel));
                builder.withTypes(769, 1);
                builder.withCanCancel(true);
                BTDialogV2.showListDialogV2(HotIdeaFragment.this, builder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if (type == 769) {
                            openMyCommunity();
                        }
                    }
                });
            }
        });
        searchView = (MonitorTextView) findViewById(R.id.tv_idea_main_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索
                logEvent("Open_Search", null, null);
                // Opens the search screen through the category-search intent builder, passing the
                // constant 256.
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(getContext(), 256);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments puid keeps its -1 default.
        if (getArguments() != null) {
            puid = getArguments().getInt("key_puid");
        }
        // Created before the adapter so that adapter.setItems gets this same instance.
        items = new ArrayList<>();

        refreshView.setRefreshEnabled(true);
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView view) {
                // A pull is ignored while any request (refresh or load-more) is outstanding. The
                // spinner is then closed by that request's reply, which calls finishRefresh.
                if (requestId == 0) {
                    refreshing = true;
                    // Refresh resets all cursors to 0. The first request further down instead
                    // sends the field defaults: startIndex 0, startId -1, listId 0.
                    startIndex = 0;
                    startId = 0;
                    listId = 0;
                    requestId = BTEngine.singleton().getIdeaMgr().requestHotIdeas(puid, startIndex, startId, listId, true);
                }
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HotIdeaAdapter("Idea_Hot_Main", listView, null) {
            @Override
            public void onTitleClick(int position) {
                // position indexes the shared items list, so out-of-range positions are dropped
                // instead of throwing.
                if (items == null || items.size() <= position || position < 0) {
                    return;
                }
                BaseItem item = items.get(position);
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    // The item's mAnswer string is passed to the detail screen as its alg
                    // argument.
                    String alg = questionItem.mAnswer;
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), questionItem.qid, alg);
                    startActivity(intent);
                    logEvent("Click", questionItem.logTrackInfo, null);
                    if (questionItem.answerItem != null) {
                        // Click on an answer that has ad tracking: its adTrackApiList is reported
                        // to AdMonitor with type 2.
                        AdMonitor.addMonitorLog(getContext(), questionItem.answerItem.adTrackApiList, 2);
                    }
                }
            }

            @Override
            public void onAnswerClick(int position, int answerIndex) {
                if (items == null || items.size() <= position || position < 0) {
                    return;
                }
                BaseItem item = items.get(position);
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    String alg = questionItem.mAnswer;
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), questionItem.qid, alg);
                    startActivity(intent);
                    logEvent("Click", questionItem.logTrackInfo, null);
                    if (questionItem.answerItem != null) {
                        AdMonitor.addMonitorLog(getContext(), questionItem.answerItem.adTrackApiList, 2);
                    }
                }
            }

            @Override
            public void onMoreClick() {
                // Opens the "newest" list for the same puid.
                AliAnalytics.logParentingV3(getPageName(), "Click_List", null, null);
                Intent intent = IdeaContainerActivity.buildIntentToNewest(getContext(), puid);
                startActivity(intent);
            }

            @Override
            public void onWaitQuestionClick(long qid, String trackInfo) {
                // Waiting-question rows give their qid and track info directly, so no items lookup
                // is needed.
                AliAnalytics.logParentingV3(getPageName(), "Click", trackInfo, null);
                Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), qid);
                startActivity(intent);
            }
        };
        adapter.setItems(items);
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Load-more is allowed only when no refresh is pending and no request is in
                // flight. It sends the cursors stored from the last reply with the refresh flag
                // false.
                if (!refreshing && requestId == 0) {
                    requestId = BTEngine.singleton().getIdeaMgr().requestHotIdeas(puid, startIndex, startId, listId, false);
                }
            }

            @Override
            public void onUpMore() {

            }
        });

        listView.setAdapter(adapter);

        //加载本地数据
        BTEngine.singleton().getIdeaMgr().getHotIdeas(puid);
        BTEngine.singleton().getIdeaMgr().getHotWaitingQuestions();

        // The progress view stays up until the first matching list reply arrives.
        setLoadingVisible(true);
        //开启问题列表请求
        if (requestId == 0) {
            refreshing = true;
            requestId = BTEngine.singleton().getIdeaMgr().requestHotIdeas(puid, startIndex, startId, listId, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeRecyclerView();
        }
    }

    private void openAddQuestion() {
        Intent jumpIntent = IdeaContainerActivity.buildIntentToAddQuestion(getContext(), null);
        startActivity(jumpIntent);
    }

    private void openMyCommunity() {
        AliAnalytics.logParentingV3(getPageName(), "Click_My", null, null);
        // Opens the community screen for the signed-in user's uid, passing type 2.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        Intent intent = MyCommunityActivity.buildIntent(getContext(), uid, 2, false);
        startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "Idea_Main";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any list request still in flight before the adapter is released. After the
        // adapter is set to null, the row-update helpers' adapter null checks turn their redraws
        // into no-ops.
        if (requestId != 0) {
            BTEngine.singleton().getIdeaMgr().cancelRequest(requestId);
        }
        if (pendingRequestId != 0) {
            BTEngine.singleton().getIdeaMgr().cancelRequest(pendingRequestId);
        }
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/idea/question/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply without a requestId, or one for another request, is ignored. That
                // includes requests sent by other screens on the same path.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == HotIdeaFragment.this.requestId) {
                    // Clearing the id first reopens refresh and load-more for later events.
                    HotIdeaFragment.this.requestId = 0;
                    // Off the main thread, removeFooterItem posts its own notify. The view changes
                    // here are posted to the main handler.
                    if (Utils.isMainThread()) {
                        setLoadingVisible(false);
                        removeFooterItem();
                        if (refreshView != null) {
                            refreshView.finishRefresh();
                        }
                    } else {
                        removeFooterItem();
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingVisible(false);
                                if (refreshView != null) {
                                    refreshView.finishRefresh();
                                }
                            }
                        });
                    }
                    if (isMessageOK(msg)) {
                        List<Question> ideas;
                        IdeaItemListRes res = (IdeaItemListRes) msg.obj;
                        int waitAnswerQuestionsIndex = 0;
                        if (res != null) {
                            // The reply may carry a search hint; an empty one leaves the current
                            // hint in place.
                            String defaultSearchKey = res.getDefaultSearchKey();
                            if (!TextUtils.isEmpty(defaultSearchKey)) {
                                searchView.setHint(defaultSearchKey);
                            }
                            if (res.getStartIndex() != null) {
                                startIndex = res.getStartIndex();
                            }
                            // A missing startId becomes -1, so the list built below ends with a
                            // divider instead of a loading footer.
                            if (res.getStartId() != null) {
                                startId = res.getStartId();
                            }else {
                                startId = -1;
                            }
                            if (res.getListId() != null) {
                                listId = res.getListId();
                            }
                            if (res.getWaitAnswerQuestionsIndex() != null) {
                                waitAnswerQuestionsIndex = res.getWaitAnswerQuestionsIndex();
                            }
                            // Saved in the manager (0 if the reply had none) so that the error
                            // path below can place the waiting block the same way.
                            BTEngine.singleton().getIdeaMgr().setWaitForYourAnswerIndex(waitAnswerQuestionsIndex);
                        }
                        // A refresh rebuilds the whole list from the manager's stored hot list
                        // plus the waiting questions. A load-more appends only the page the
                        // manager holds in its request cache.
                        if (refreshing) {
                            ideas = BTEngine.singleton().getIdeaMgr().getHotIdeas(puid);
                            List<Question> waitQuestions = BTEngine.singleton().getIdeaMgr().getHotWaitingQuestions();
                            setIdeaListWithWaitQuestions(ideas, waitQuestions, waitAnswerQuestionsIndex);
                        } else {
                            ideas = BTEngine.singleton().getIdeaMgr().getHotIdeasRequestCache();
                            setIdeaList(ideas);
                        }
                    } else {
                        // On failure the error is shown and the list is rebuilt from whatever the
                        // manager still holds. If that is empty, the progress view is shown again
                        // instead of an empty page.
                        CommonUI.showError(getContext(), getErrorInfo(msg));
                        List<Question> ideas = BTEngine.singleton().getIdeaMgr().getHotIdeas(puid);
                        List<Question> waitQuestions = BTEngine.singleton().getIdeaMgr().getHotWaitingQuestions();
                        if (ideas == null || ideas.isEmpty()) {
                            setLoadingVisible(true);
                        } else {
                            int waitForYourAnswerIndex = BTEngine.singleton().getIdeaMgr().getWaitForYourAnswerIndex();
                            setIdeaListWithWaitQuestions(ideas, waitQuestions, waitForYourAnswerIndex);
                        }
                        // After a failed refresh that left no rows, the empty view is shown with
                        // the ask button.
                        if (refreshing) {
                            if (items != null && items.isEmpty()) {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setEmptyState(true, true);
                                    }
                                });
                            }
                        }
                    }
                    // Reset after both success and failure, so the next reply is treated as a
                    // load-more unless a new refresh sets it again.
                    HotIdeaFragment.this.refreshing = false;
                }
            }
        });

        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                // A message without a bundle leaves all three values at -1 before the lookup.
                long qid = -1, aid = -1;
                int status = -1;
                if (bd != null) {
                    qid = bd.getLong("key_qid", -1);
                    aid = bd.getLong("key_aid", -1);
                    status = bd.getInt("key_like_status", -1);
                }
                updateLikeStatus(qid, aid, status);
            }
        });
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The wait dialog is hidden whether or not the add succeeded.
                hideBTWaittingDialog();
                Bundle data = message.getData();
                long qid = data.getLong("key_qid", -1);
                long aid = data.getLong("key_aid", -1);
                if (isMessageOK(message)) {
                    // getCommentNum returns -1 when no row has this aid. Then -1 + 1 = 0 is passed
                    // to setCommentNum, which also finds no row, so nothing changes.
                    int commentNum = getCommentNum(aid);
                    commentNum += 1;
                    setCommentNum(aid, commentNum);
                }
            }
        });
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long aid = data.getLong("key_aid", 0);
                if (isMessageOK(message)) {
                    // Only positive answer ids are looked up.
                    if (aid > 0) {
                        int commentNum = getCommentNum(aid);
                        commentNum += 1;
                        setCommentNum(aid, commentNum);
                    }
                }
            }
        });
        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long aid = data.getLong("key_aid", 0);
                int replyNum = data.getInt("reply_num", 0);
                if (isMessageOK(message)) {
                    if (aid > 0) {
                        int commentNum = getCommentNum(aid);
                        // Deleting a comment also removes its replies. For example, 10 comments
                        // minus a comment with 3 replies gives 10 - (1 + 3) = 6. The result is
                        // clamped at 0.
                        commentNum -= (1 + replyNum);
                        commentNum = commentNum < 0 ? 0 : commentNum;
                        setCommentNum(aid, commentNum);
                    }
                }
            }
        });
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long aid = data.getLong("key_aid", 0);
                int replyNum = data.getInt("reply_num", 0);
                if (isMessageOK(message)) {
                    if (aid > 0) {
                        int commentNum = getCommentNum(aid);
                        // Same count rule as "/idea/comment/delete", for the other delete path:
                        // the comment plus its reply_num replies, never below 0.
                        commentNum -= (1 + replyNum);
                        commentNum = commentNum < 0 ? 0 : commentNum;
                        setCommentNum(aid, commentNum);
                    }
                }
            }
        });
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long aid = data.getLong("key_aid", 0);
                if (isMessageOK(message) && aid > 0) {
                    int commentNum = getCommentNum(aid);
                    // A reply counts as one comment, so deleting it lowers the count by 1, clamped
                    // at 0.
                    commentNum -= 1;
                    commentNum = commentNum < 0 ? 0 : commentNum;
                    setCommentNum(aid, commentNum);
                }
            }
        });
        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long aid = data.getLong("key_aid", 0);
                if (isMessageOK(message) && aid > 0) {
                    int commentNum = getCommentNum(aid);
                    // Same as "/idea/reply/delete": minus 1, never below 0.
                    commentNum -= 1;
                    commentNum = commentNum < 0 ? 0 : commentNum;
                    setCommentNum(aid, commentNum);
                }
            }
        });

        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                if (data != null) {
                    long aid = data.getLong("key_aid", 0);
                    long qid = data.getLong("key_qid", 0);
                    if (isMessageOK(msg)) {
                        // Only a successful delete clears the answer from the matching row.
                        removeAnswer(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Finds the first question row (itemType 1) whose qid and aid both match, clears its answer
     * and redraws that single row. The cast relies on type 1 rows being IdeaQuestionItem, which is
     * how both list builders create them.
     */
    private void removeAnswer(long qid, long aid) {
        int index = -1;
        boolean had = false;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem != null && baseItem.itemType == 1) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    if (questionItem.qid == qid && questionItem.aid == aid) {
                        index = i;
                        questionItem.removeAnswer();
                        had = true;
                        break;
                    }
                }
            }
        }
        // index < items.size() holds whenever had is true; the check only guards the notify call.
        if (had && adapter != null && items != null && index < items.size()) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Updates the answer's like status on the first row matching both qid and aid, then redraws
     * that row. Rows without an answer item are skipped and the scan continues.
     */
    private void updateLikeStatus(long qid, long aid, int status) {
        if (items != null) {
            final int index;
            for (BaseItem baseItem : items) {
                if (baseItem instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    if (questionItem != null) {
                        if (questionItem.aid == aid && questionItem.qid == qid) {
                            if (questionItem.answerItem != null) {
                                IdeaAnswerItem answerItem = questionItem.answerItem;
                                answerItem.updateAnswerLikeStatus(status);
                                // Saved in a final local so the posted runnable redraws the same
                                // position.
                                index = items.indexOf(baseItem);
                                if (adapter != null) {
                                    if (Utils.isMainThread()) {
                                        adapter.notifyItemChanged(index);
                                    } else {
                                        MyApplication.mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null) {
                                                    adapter.notifyItemChanged(index);
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the comment count of the first row with this aid that has an answer item, matching
     * by aid only. Returns -1 when no row matches, which the receivers turn into an update of
     * nothing.
     */
    private int getCommentNum(long aid) {
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    if (questionItem != null) {
                        if (questionItem.aid == aid) {
                            if (questionItem.answerItem != null) {
                                IdeaAnswerItem answerItem = questionItem.answerItem;
                                return answerItem.commentNum;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Writes the count into the first row with this aid that has an answer item and redraws it.
     * The notify is posted when called off the main thread. When nothing matches, nothing changes.
     */
    private void setCommentNum(long aid, int commentCount) {
        if (items != null) {
            final int index;
            for (BaseItem baseItem : items) {
                if (baseItem instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    if (questionItem != null) {
                        if (questionItem.aid == aid) {
                            if (questionItem.answerItem != null) {
                                IdeaAnswerItem answerItem = questionItem.answerItem;
                                answerItem.commentNum = commentCount;
                                index = items.indexOf(baseItem);
                                if (adapter != null) {
                                    if (Utils.isMainThread()) {
                                        adapter.notifyItemChanged(index);
                                    } else {
                                        MyApplication.mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null) {
                                                    adapter.notifyItemChanged(index);
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole list. Each question becomes a divider (type 4) followed by a question row
     * (type 1). When waiting questions exist, a divider and a waiting block (type 2) are placed
     * just before the question at position index. Example: 3 ideas with index 1 give [Q0, div, W,
     * div, Q1, div, Q2] after the leading divider is dropped, then a footer if startId >= 0.
     */
    private void setIdeaListWithWaitQuestions(final List<Question> ideas, List<Question> waitQuestions, int index) {
        if (items == null) {
            items = new ArrayList<>(20);
        } else {
            items.clear();
        }
        // The adapter is handed the same list instance again in case items was just created.
        if (adapter != null) {
            adapter.setItems(items);
        }
        if (ideas != null && !ideas.isEmpty()) {
            for (int i = 0; i < ideas.size(); i++) {
                // i counts null entries too, so index refers to positions in ideas, not to rows
                // actually shown.
                if (i == index && waitQuestions != null && !waitQuestions.isEmpty()) {
                    WaitAnswerIdeaItem waitAnswerIdeaItem = new WaitAnswerIdeaItem(2, waitQuestions);
                    BaseItem baseItem = new BaseItem(4);
                    items.add(baseItem);
                    items.add(waitAnswerIdeaItem);
                }

                Question question = ideas.get(i);
                if (question != null) {
                    IdeaQuestionItem questionItem = new IdeaQuestionItem(1, question);
                    questionItem.needAskButton = false;
                    // 分隔项
                    BaseItem baseItem = new BaseItem(4);
                    items.add(baseItem);
                    items.add(questionItem);
                }
            }
            // The leading divider is dropped so the list starts with content. The size > 1 check
            // keeps a lone divider.
            if (items != null && items.size() > 1 && items.get(0) != null && items.get(0).itemType == 4) {
                items.remove(0);
            }
            // An index at or past the end puts the waiting block last. For example, 2 ideas with
            // index 5 give [Q0, div, Q1, div, W].
            if (ideas.size() <= index && waitQuestions != null && !waitQuestions.isEmpty()) {
                WaitAnswerIdeaItem waitAnswerIdeaItem = new WaitAnswerIdeaItem(2, waitQuestions);
                BaseItem baseItem = new BaseItem(4);
                items.add(baseItem);
                items.add(waitAnswerIdeaItem);
            }

            // Footer (type 3) when the reply gave a next cursor, otherwise a closing divider.
            // Neither is added when ideas is empty, which leaves items empty and shows the empty
            // view without the ask button.
            if (startId >= 0) {
                BaseItem footerBaseItem = new BaseItem(3);
                items.add(footerBaseItem);
            } else {
                items.add(new BaseItem(4));
            }
        }
        if (Utils.isMainThread()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (items.isEmpty()) {
                setEmptyState(true, false);
            }
        } else {
            // Off the main thread the notify and the empty check are posted to the main handler.
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (items.isEmpty()) {
                        setEmptyState(true, false);
                    }
                }
            });
        }
    }

    /**
     * Appends one page to the existing rows without clearing them, for load-more replies. The
     * previous footer has already been removed by removeFooterItem in the reply handler. As in the
     * refresh builder, each question is preceded by a divider and the page ends with a footer or a
     * divider.
     */
    private void setIdeaList(final List<Question> ideas) {
        if (items == null) {
            items = new ArrayList<>(20);
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
        // A null page leaves the rows unchanged but still triggers a redraw.
        if (ideas != null) {

            for (Question question : ideas) {
                if (question != null) {
                    IdeaQuestionItem questionItem = new IdeaQuestionItem(1, question);
                    questionItem.needAskButton = false;
                    BaseItem baseItem = new BaseItem(4);
                    items.add(baseItem);
                    items.add(questionItem);
                }
            }

            if (startId >= 0) {
                BaseItem footerBaseItem = new BaseItem(3);
                items.add(footerBaseItem);
            } else {
                items.add(new BaseItem(4));
            }
        }
        if (Utils.isMainThread()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * true shows the empty view (with or without the ask button) and hides progress. false only
     * hides the empty view and leaves progress alone.
     */
    private void setEmptyState(boolean state, boolean showAsk) {
        if (state) {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, showAsk);
            BTViewUtils.setViewGone(progressView);
        } else {
            BTViewUtils.setViewGone(emptyView);
        }
    }

    /**
     * Showing progress also hides the empty view. Hiding progress leaves the empty view as it is.
     */
    private void setLoadingVisible(boolean state) {
        if (state) {
            BTViewUtils.setViewVisible(progressView);
            BTViewUtils.setViewGone(emptyView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    /**
     * Removes the last footer row (type 3), scanning from the end, and stops after the first one
     * found. The removal is reported at position size - 1, the last position before removal, which
     * is the footer's position because both builders add it last.
     */
    private void removeFooterItem() {
        if (items != null && !items.isEmpty()) {
            final int size = items.size();
            for (int i = size - 1; i >= 0; i--) {
                BaseItem baseItem = items.get(i);
                if (baseItem.itemType == 3) {
                    items.remove(baseItem);
                    if (Utils.isMainThread()) {
                        if (adapter != null) {
                            // The list itself was changed on the calling thread. Only the adapter
                            // notification is posted when called off the main thread.
                            adapter.notifyItemRemoved(size - 1);
                        }
                    } else {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.notifyItemRemoved(size - 1);
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }

    }

    /**
     * Every event is logged under this fragment's page name, "Idea_Main".
     */
    private void logEvent(String event, String params, HashMap<String, String> kv) {
        AliAnalytics.logParentingV3(getPageName(), event, params, kv);
    }
}
