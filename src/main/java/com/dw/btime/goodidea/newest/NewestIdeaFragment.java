/*
 * Shows a paged, pull-to-refresh list of questions, fetched through the idea manager for the puid
 * passed in the arguments. Requests start in onActivityCreated, on pull-to-refresh and from the
 * list's bottom load-more callback. Every request stores its id in refreshRequestId, so only one
 * is in flight at a time, and the refreshing flag tells the result handler whether it was a full
 * reload or a next page. Results arrive as /idea/question/list messages: a reload rebuilds items
 * from the manager's per-puid list, while a next page appends the manager's request cache. The
 * paging cursor (startIndex, startId, listId) comes from each successful response and is sent with
 * the next request.
 */
package com.dw.btime.goodidea.newest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;
import com.dw.btime.dto.idea.IdeaItemListRes;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.goodidea.action.AnswerFragment;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewestIdeaFragment extends BaseFragment {
    private RefreshableView refreshView;
    private RecyclerListView recyclerView;
    private View emptyView;
    private View progressView;
    private TitleBar titleBar;
    /**
     * Row list shared with the adapter through setItems. It is changed in place, so changes reach
     * the screen only after a notify call.
     */
    private List<BaseItem> items;
    /**
     * True while a full reload is pending; the message handler uses it to decide whether the
     * result replaces items or extends them.
     */
    private boolean refreshing = false;
    /**
     * Id of the single pending request, whether reload or next page; 0 means none. Messages with
     * any other id are ignored.
     */
    private int refreshRequestId = 0;
    /**
     * Paging cursor, reset to 0 on pull-to-refresh and overwritten by the non-null values of each
     * successful response.
     */
    private long startId;
    private long listId;
    private int startIndex;
    private int loadMoreRequestId = 0;
    /**
     * Stays -1 until onActivityCreated reads key_puid from the arguments.
     */
    private int puid = -1;
    private boolean loadedOnce = false;
    private NewestIdeaAdapter adapter;

    /**
     * Factory that stores puid under key_puid, which onActivityCreated reads back.
     */
    public static NewestIdeaFragment newInstance(int puid) {
        Bundle args = new Bundle();
        NewestIdeaFragment fragment = new NewestIdeaFragment();
        args.putInt("key_puid", puid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_idea_newest, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        recyclerView = (RecyclerListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                NewestIdeaFragment.this.finish();
            }
        });
        titleBar.setTitle(R.string.waiting_to_be_answered);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, puid stays -1 and is still sent with every request.
        if(getArguments() != null){
            puid = getArguments().getInt("key_puid");
        }
        items = new ArrayList<BaseItem>();
        refreshView.setRefreshEnabled(true);
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView view) {
                // The cursor is reset so the reload starts from the first page. If a next-page
                // request is pending, the pull is dropped. Its spinner then stops when that
                // request's result arrives, and because refreshing is false that result is
                // appended rather than reloaded.
                if (refreshRequestId == 0) {
                    refreshing = true;
                    startIndex = 0;
                    startId = 0;
                    listId = 0;
                    refreshRequestId = BTEngine.singleton().getIdeaMgr().requestNewestIdeas(puid, startIndex, startId, listId, true);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null));
        adapter = new NewestIdeaAdapter(recyclerView) {
            @Override
            public void onLetMeAnswerClick(int pos) {
                // The position comes from getAdapterPosition and may be -1 or stale, hence the
                // bounds check against the fragment's own list.
                List<BaseItem> items = NewestIdeaFragment.this.items;
                if (items == null || items.size() <= pos || pos < 0) {
                    return;
                }

                BaseItem baseItem = items.get(pos);
                if (baseItem instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    String title = questionItem.title;
                    String logTrackInfo = questionItem.logTrackInfo;
                    // The full Question is handed over through the static AnswerFragment.mQuestion
                    // field; the intent carries only qid, title and tracking info.
                    AnswerFragment.mQuestion = questionItem.mQuestion;
                    Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(NewestIdeaFragment.this.getContext(), questionItem.qid, title, logTrackInfo);
                    NewestIdeaFragment.this.startActivity(intent);
                }
            }

            @Override
            public void onTitleClick(int pos) {
                List<BaseItem> items = NewestIdeaFragment.this.items;
                if (items == null || items.size() <= pos || pos < 0) {
                    return;
                }

                BaseItem item = items.get(pos);
                if (item instanceof IdeaQuestionItem) {
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(NewestIdeaFragment.this.getContext(), ((IdeaQuestionItem) item).qid);
                    NewestIdeaFragment.this.startActivity(intent);
                    // Click is logged only after a question row has been resolved and the detail
                    // screen started.
                    NewestIdeaFragment.this.logTrackEvent("Click", ((IdeaQuestionItem) item).logTrackInfo, null);
                }
            }
        };
        // The adapter and the fragment share this same list object; showIdeas and showCachedIdeas
        // fill it in place and call setItems again.
        adapter.setItems(items);
        recyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                // Skipped during a reload or while any request is pending, so one page is fetched
                // at a time. It sends the current cursor with the last argument false, unlike the
                // reload calls.
                if (!refreshing && refreshRequestId == 0) {
                    refreshRequestId = BTEngine.singleton().getIdeaMgr().requestNewestIdeas(puid, startIndex, startId, listId, false);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // On a new fragment refreshRequestId is 0, so the first page is requested here, with the
        // progress view shown instead of the pull spinner.
        if (refreshRequestId == 0) {
            setProgressVisible(true);
            refreshing = true;
            refreshRequestId = BTEngine.singleton().getIdeaMgr().requestNewestIdeas(puid, startIndex, startId, listId, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null after onDetach.
        if(adapter != null){
            adapter.resumeRecyclerView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any pending request. The adapter is then detached and dropped, so posted
        // runnables that check it skip their UI calls.
        if (refreshRequestId != 0) {
            BTEngine.singleton().getIdeaMgr().cancelRequest(refreshRequestId);
        }
        if (loadMoreRequestId != 0) {
            BTEngine.singleton().getIdeaMgr().cancelRequest(loadMoreRequestId);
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
                // 0 is the default when the message carries no id; such messages and those for
                // other requests are dropped.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }

                if (requestId == refreshRequestId) {
                    refreshRequestId = 0;
                    // The progress view, footer and spinner are updated on the main thread,
                    // posting the update when this callback runs elsewhere. Posted runnables run
                    // in order, so the old footer is removed before showCachedIdeas adds a new
                    // one.
                    if (Utils.isMainThread()) {
                        setProgressVisible(false);
                        removeLoadMoreItem();
                        if (refreshView != null) {
                            refreshView.finishRefresh();
                        }
                    } else {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setProgressVisible(false);
                                removeLoadMoreItem();
                                if (refreshView != null) {
                                    refreshView.finishRefresh();
                                }
                            }
                        });
                    }
                    if (BaseFragment.isMessageOK(msg)) {
                        IdeaItemListRes res = (IdeaItemListRes) msg.obj;
                        if (res != null) {
                            // Each cursor field keeps its earlier value when the response leaves
                            // it out.
                            if (res.getStartIndex() != null) {
                                startIndex = res.getStartIndex();
                            }
                            if (res.getStartId() != null) {
                                startId = res.getStartId();
                            }
                            if (res.getListId() != null) {
                                listId = res.getListId();
                            }
                        }

                        // A reload reads the manager's full list for puid and rebuilds the rows. A
                        // next page reads getNewestIdeasRequestCache and appends it.
                        if (refreshing) {
                            List<Question> questionList = BTEngine.singleton().getIdeaMgr().getNewestIdeas(puid);
                            showIdeas(questionList, true);
                        }else {
                            List<Question> questionList = BTEngine.singleton().getIdeaMgr().getNewestIdeasRequestCache();
                            showCachedIdeas(questionList);
                        }
                    } else {
                        // Network failures are reported by their code; other failures by the
                        // message's error info.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        }else {
                            CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                        }

                        // After a failed reload, rows the manager already holds are still shown,
                        // without a load-more footer. The network-error empty view appears only
                        // when there is nothing cached and the list is empty. A failed next page
                        // changes nothing beyond the footer removal above.
                        if (refreshing) {
                            List<Question> questionList = BTEngine.singleton().getIdeaMgr().getNewestIdeas(puid);
                            if (questionList == null || questionList.isEmpty()) {
                                if (items != null && items.isEmpty()) {
                                    MyApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setEmptyVisible(true, true);
                                        }
                                    });
                                }
                            }else {
                                showIdeas(questionList, false);
                            }
                        }
                    }
                    // Cleared after both success and failure so the next load-more can start.
                    refreshing = false;
                }
            }
        });
    }

    /**
     * Rebuilds items from scratch, posting itself to the main thread when called from another
     * thread. Each non-null question becomes a divider row followed by a question row, with the
     * ask button and answer content turned off. The list then ends with a load-more footer when
     * loadMore is set and the input has at least 20 entries (nulls included), or else with a
     * closing divider. Example: 20 questions give 20 dividers, 20 cards and a footer, 41 rows in
     * all; 3 questions give 7 rows ending in a divider.
     */
    private void showIdeas(final List<Question> list, final boolean loadMore) {
        if (!Utils.isMainThread()) {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showIdeas(list, loadMore);
                }
            });
            return;
        }
        if(items == null){
            items = new ArrayList<BaseItem>(20);
        }else{
            items.clear();
        }

        // setItems is called again because items may have been replaced by a new list above.
        if(adapter != null){
            adapter.setItems(items);
        }

        // A null or empty list leaves items empty, which shows the empty view in its non-network
        // form.
        if(list != null && !list.isEmpty()){
            for (Question question : list) {
                if(question != null){
                    IdeaQuestionItem item = new IdeaQuestionItem(NewestIdeaAdapter.TYPE_IDEA, question);
                    item.needAskButton = false;
                    item.needShowAnswerContent = false;
                    items.add(new BaseItem(NewestIdeaAdapter.TYPE_DIV));
                    items.add(item);
                }
            }
            if (list.size() >= 20 && loadMore) {
                items.add(new BaseItem(NewestIdeaAdapter.TYPE_MORE));
            }else {
                items.add(new BaseItem(NewestIdeaAdapter.TYPE_DIV));
            }
        }

        if (Utils.isMainThread()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (items.isEmpty()) {
                setEmptyVisible(true, false);
            } else {
                setEmptyVisible(false, false);
            }
        }else {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (items.isEmpty()) {
                        setEmptyVisible(true, false);
                    }
                }
            });
        }
    }

    /**
     * Appends one page to the current rows without clearing them, in the same divider-and-card
     * layout as showIdeas. A footer is added when the page has at least 20 entries, otherwise a
     * closing divider. It depends on the result handler having already removed the previous
     * footer, so the old footer is not left in the middle of the list. The empty view is not
     * touched here.
     */
    private void showCachedIdeas(final List<Question> list) {
        if (!Utils.isMainThread()) {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCachedIdeas(list);
                }
            });
            return;
        }
        if (items == null) {
            items = new ArrayList<BaseItem>(20);
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
        // A null page adds nothing, but an empty page still adds the closing divider.
        if(list != null){
            for (Question question : list) {
                if(question != null){
                    IdeaQuestionItem item = new IdeaQuestionItem(NewestIdeaAdapter.TYPE_IDEA, question);
                    item.needAskButton = false;
                    item.needShowAnswerContent = false;
                    items.add(new BaseItem(NewestIdeaAdapter.TYPE_DIV));
                    items.add(item);
                }
            }
            if (list.size() >= 20) {
                items.add(new BaseItem(NewestIdeaAdapter.TYPE_MORE));
            }else {
                items.add(new BaseItem(NewestIdeaAdapter.TYPE_DIV));
            }
        }
        if (Utils.isMainThread()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }else {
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
     * Showing the empty view also hides the progress view; hiding it leaves the progress view as
     * it is.
     */
    private void setEmptyVisible(boolean visible, boolean netError) {
        if (visible) {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, netError);
            BTViewUtils.setViewGone(progressView);
        }else {
            BTViewUtils.setViewGone(emptyView);
        }
    }

    /**
     * Showing progress hides the empty view; hiding progress leaves the empty view as it is.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(progressView);
            BTViewUtils.setViewGone(emptyView);
        }else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    /**
     * Scans from the end and removes only the first footer row it finds. The removal is reported
     * at the old last index, captured in count before removal, rather than at the found index.
     * Both list builders append the footer last, so the two indexes match.
     */
    private void removeLoadMoreItem(){
        if(items == null || items.isEmpty()){
            return;
        }
        final int count = items.size();
        int i = count - 1;
        for(; i >= 0; i--){
            BaseItem item = items.get(i);
            if(item.itemType == NewestIdeaAdapter.TYPE_MORE){
                items.remove(item);
                if(Utils.isMainThread()){
                    if(adapter != null){
                        adapter.notifyItemRemoved(count - 1);
                    }
                }else {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyItemRemoved(count - 1);
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Page name, also used by logTrackEvent; it matches the name the adapter hard-codes for its
     * own View events.
     */
    @Override
    public String getPageName() {
        return "Idea_Newest_Main";
    }

    private void logTrackEvent(String actEvent, String logTrackInfo, HashMap<String, String> kvs) {
        AliAnalytics.logParentingV3(getPageName(), actEvent, logTrackInfo, kvs);
    }
}
