/*
 * Shows a paged list of question-and-answer entries for one category of a post tag, with the tag
 * id, category id and tab position taken from the fragment arguments. onRefresh and onBTMore send
 * a request through the community manager and keep its id in requestId. The list receiver accepts
 * only the response whose request id, category id and position all match. A refresh response
 * rebuilds the list in loadItems, and a load-more response extends it in appendItems; both save
 * the paging cursor (startId, startIdx, listId) for the next request. The other receivers change
 * like status, comment counts or removed answers in the rows already shown, then redraw only that
 * row.
 */
package com.dw.btime.community.posttag.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.IdeaAnswerItem;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.goodidea.hot.HotIdeaAdapter;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosted inside PostTagHostActivity, which drives it through IPostTagFragment (refresh,
 * visibility, loading view, category id); the list view calls back here for row clicks and for
 * scrolling to the end.
 */
public class TagTopicIdeaFragment extends BaseFragment implements IPostTagFragment, OnItemClickListener, OnLoadMoreListener {
    private View loadingView;
    private View emptyView;
    private RecyclerListView listView;

    /**
     * Tag, category and tab position come from the arguments; the list receiver checks categoryId
     * and position so it only takes responses addressed to this tab.
     */
    private long tagId;
    private int position;
    private long categoryId = -1;
    /**
     * Id of the request in flight, or 0 when none is pending; onRefresh and onBTMore send nothing
     * while it is non-zero, and the receiver clears it once the matching response arrives.
     */
    private int requestId = 0;
    /**
     * Row models handed to the adapter once, in onActivityCreated; every later change edits this
     * list in place and then calls a notify method on the adapter.
     */
    private List<BaseItem> items;
    private HotIdeaAdapter adapter;
    /**
     * Set by whichever of onRefresh or onBTMore sent the pending request, so the response handler
     * knows whether to replace the rows or add to them.
     */
    private boolean isRefresh;
    /**
     * True when onCreateView hands back the existing rootView; one-time setup is then skipped so
     * the list, adapter and listeners are not built twice.
     */
    private boolean viewReused = false;

    /**
     * Paging cursor from the last response, sent back on the next load-more; -1 means the server
     * gave no value, and onRefresh resets all three to 0.
     */
    private long startId = -1;
    private int startIdx = -1;
    private long listId = -1;

    /**
     * The keys "tid", "cid" and "position" must match the ones read back in onActivityCreated.
     */
    public static TagTopicIdeaFragment newInstance(long tagId, long categoryId, int position) {
        Bundle b = new Bundle();
        b.putLong("tid", tagId);
        b.putLong("cid", categoryId);
        b.putInt("position", position);
        TagTopicIdeaFragment f = new TagTopicIdeaFragment();
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is set by BaseFragment once a view exists, so a non-null value means this
        // fragment already has a view it can reuse.
        if (rootView == null) {
            viewReused = false;
            return inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
        }
        viewReused = true;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a reused view the fields still point at the old widgets and listeners, so binding
        // them again is skipped.
        if (!viewReused) {
            listView = (RecyclerListView) findViewById(R.id.list_view);
            emptyView = findViewById(R.id.view_empty);
            loadingView = findViewById(R.id.view_loading);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            listView.setLoadMoreListener(this);
            listView.setItemClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Building a new items list and adapter here would drop the rows already loaded whenever
        // the view is reused.
        if (!viewReused) {
            // Missing arguments leave position at its default of 0, and missing keys yield -1; a
            // position of -1 makes the list receiver reject every response, because it requires
            // position >= 0.
            if (getArguments() != null) {
                tagId = getArguments().getLong("tid", -1);
                categoryId = getArguments().getLong("cid", -1);
                position = getArguments().getInt("position", -1);
            }

            // The arguments must be read before this line, because getStatParams builds its map
            // from tagId and categoryId when the adapter is created.
            adapter = new HotIdeaAdapter("Community_Tag_Detail", listView,
                    getStatParams(), 1) {
                @Override
                public void onMoreClick() {

                }

                @Override
                public void onTitleClick(int position) {
                    // Title and answer taps both open the question detail through onItemClick; the
                    // null holder is allowed because onItemClick uses only the position.
                    TagTopicIdeaFragment.this.onItemClick(null, position);
                }

                @Override
                public void onAnswerClick(int position, int answerPosition) {
                    TagTopicIdeaFragment.this.onItemClick(null, position);
                }

                @Override
                public void onWaitQuestionClick(long qid, String title) {

                }
            };
            items = new ArrayList<>();
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a request still pending, so its response is not delivered after the fragment is
        // gone.
        if (requestId != 0) {
            BTEngine.singleton().getCommunityMgr().cancelRequest(requestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                long cid = data.getLong("cid");
                int position = data.getInt("position", -1);
                // Drops any response not meant for this tab. Example: after a refresh stores
                // request id 7, a late reply carrying id 5, a reply for another cid or position,
                // or any reply while requestId is 0 returns here without touching the list.
                if (requestId != TagTopicIdeaFragment.this.requestId ||
                        TagTopicIdeaFragment.this.requestId == 0 || cid != categoryId ||
                        TagTopicIdeaFragment.this.position != position || TagTopicIdeaFragment.this.position < 0) {
                    return;
                }

                // Clearing the id first lets the next refresh or load-more go out even when the
                // handling below returns early.
                TagTopicIdeaFragment.this.requestId = 0;
                // Only a refresh started the host's pull-to-refresh animation, so only a refresh
                // response stops it.
                if (isRefresh) {
                    PostTagHostActivity activity = getHostActivity();
                    if (activity != null) {
                        activity.stopRefreshAnimation();
                    }
                }

                if (isMessageOK(msg)) {
                    PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;
                    if (isRefresh) {
                        if (res != null) {
                            BTViewUtils.setViewGone(loadingView);
                            List<PostTagCategory> categories = res.getList();
                            if (categories == null || categories.isEmpty()) {
                                BTViewUtils.setViewGone(loadingView);
                                BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                            } else {
                                // Only the first category is read, and only when its type is 2;
                                // for any other type the rows stay as they were, with the loading
                                // view already hidden.
                                PostTagCategory category = categories.get(0);
                                if (category != null && category.getType() != null
                                        && category.getType() == 2) {
                                    ItemDataList itemDataList = category.getItemDataList();
                                    // An empty first page shows the empty view and returns, so
                                    // loadItems is not run for it.
                                    if (itemDataList == null || itemDataList.getList() == null ||
                                            itemDataList.getList().isEmpty()) {
                                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                                        return;
                                    }

                                    loadItems(itemDataList);
                                }

                            }
                        } else {
                            BTViewUtils.setViewGone(loadingView);
                            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                        }
                    } else {
                        // In the load-more branch, a null response or an empty page calls
                        // appendItems(null). That removes the load-more footer and does not add it
                        // back, which ends paging.
                        if (res != null) {
                            List<PostTagCategory> categories = res.getList();
                            if (categories != null && !categories.isEmpty()) {
                                PostTagCategory category = categories.get(0);
                                if (category != null && category.getType() != null
                                        && category.getType() == 2) {
                                    ItemDataList itemDataList = category.getItemDataList();
                                    if (itemDataList == null || itemDataList.getList() == null ||
                                            itemDataList.getList().isEmpty()) {
                                        appendItems(null);
                                    } else {
                                        appendItems(itemDataList);
                                    }
                                }
                            }
                        } else {
                            appendItems(null);
                        }
                    }
                } else {
                    // A failed load-more changes nothing on screen; only a failed refresh shows
                    // the error message and the empty view.
                    if (isRefresh) {
                        BTViewUtils.setViewGone(loadingView);
                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                        CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                    }
                }
            }
        });

        // Like changes arrive with question id, answer id and new status; a missing bundle leaves
        // all three at -1, and updateLikeStatus then looks for a row with those ids.
        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long qid = -1;
                long aid = -1;
                int like = -1;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    qid = bundle.getLong("key_qid", -1);
                    aid = bundle.getLong("key_aid", -1);
                    like = bundle.getInt("key_like_status", -1);
                }
                updateLikeStatus(qid, aid, like);
            }
        });

        // getCommentNum returns -1 when no row has this answer, but setCommentNum then finds no
        // row either, so the -1 + 1 value is never written.
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                Bundle bundle = message.getData();
                long qid = bundle.getLong("key_qid", -1);
                long aid = bundle.getLong("key_aid", -1);
                if (isMessageOK(message)) {
                    setCommentNum(aid, getCommentNum(aid) + 1);
                }
            }
        });

        // The aid > 0 check skips messages with no answer id, since a missing key defaults to 0.
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = bundle.getLong("key_aid", 0);
                if (isMessageOK(message) && aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) + 1);
                }
            }
        });

        // Deleting a comment also removes its replies. Example: a count of 10, with a deleted
        // comment that had 3 replies, becomes 10 - 1 - 3 = 6; a result below zero is clamped to 0.
        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = bundle.getLong("key_aid", 0);
                int replyNum = bundle.getInt("reply_num", 0);
                if (isMessageOK(message) && aid > 0) {
                    int commentNum = getCommentNum(aid);
                    commentNum -= 1;
                    commentNum -= replyNum;
                    if (commentNum < 0) {
                        commentNum = 0;
                    }
                    setCommentNum(aid, commentNum);
                }
            }
        });

        // Same count update as the comment delete above, for the "/idea/opt/comment/delete"
        // message.
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = bundle.getLong("key_aid", 0);
                int replyNum = bundle.getInt("reply_num", 0);
                if (isMessageOK(message) && aid > 0) {
                    int commentNum = getCommentNum(aid);
                    commentNum -= 1;
                    commentNum -= replyNum;
                    if (commentNum < 0) {
                        commentNum = 0;
                    }
                    setCommentNum(aid, commentNum);
                }
            }
        });

        // Each deleted reply lowers the count by one; Math.max keeps it from going below zero.
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = bundle.getLong("key_aid", 0);
                if (isMessageOK(message) && aid > 0) {
                    setCommentNum(aid, Math.max(getCommentNum(aid) - 1, 0));
                }
            }
        });

        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = bundle.getLong("key_aid", 0);
                if (isMessageOK(message) && aid > 0) {
                    setCommentNum(aid, Math.max(getCommentNum(aid) - 1, 0));
                }
            }
        });

        // Both ids must match a row; removeAnswer returns at once if no row matches.
        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                if (bundle != null) {
                    long aid = bundle.getLong("key_aid", 0);
                    long qid = bundle.getLong("key_qid", 0);
                    if (isMessageOK(message)) {
                        removeAnswer(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Finds the first question row (type 1) whose qid and aid both match and clears its answer.
     * The row itself stays in the list, so only that position is redrawn.
     */
    private void removeAnswer(long qid, long aid) {
        int index = -1;
        boolean isExist = false;
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            if (baseItem == null) {
                continue;
            }
            if (baseItem.itemType == 1) {
                IdeaQuestionItem item = (IdeaQuestionItem) baseItem;
                if (item.qid == qid && item.aid == aid) {
                    item.removeAnswer();
                    isExist = true;
                    index = i;
                    break;
                }
            }
        }
        if (isExist) {
            // The index is checked against the current size before the adapter is asked to redraw
            // that position.
            if (adapter != null && items != null && index < items.size()) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Updates the first question row whose answer id and question id both match and that has an
     * answer model, then stops. A matching row without an answer model is skipped and the search
     * goes on.
     */
    private void updateLikeStatus(long qid, long aid, int like) {
        if (items == null) {
            return;
        }

        for (BaseItem baseItem : items) {
            if (!(baseItem instanceof IdeaQuestionItem)) {
                continue;
            }
            IdeaQuestionItem ideaItem = (IdeaQuestionItem) baseItem;
            if (ideaItem.aid != aid || ideaItem.qid != qid) {
                continue;
            }
            IdeaAnswerItem answerItem = ideaItem.answerItem;
            if (answerItem != null) {
                answerItem.updateAnswerLikeStatus(like);
                // The index is taken before the notify call and kept final, so a redraw posted to
                // MyApplication.mHandler from another thread targets this row.
                final int index = items.indexOf(ideaItem);
                if (adapter != null) {
                    // The redraw runs right away when already on the main thread; otherwise it is
                    // posted to MyApplication.mHandler.
                    if (Utils.isMainThread()) {
                        adapter.notifyItemChanged(index);
                    } else {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(index);
                            }
                        });
                    }
                }
                return;
            }
        }
    }

    /**
     * Matches on answer id only and returns -1 when the list is null or no matching row has an
     * answer model; callers must not store that -1 as a count.
     */
    private int getCommentNum(long aid) {
        if (items == null) {
            return -1;
        }
        for (BaseItem baseItem : items) {
            if (!(baseItem instanceof IdeaQuestionItem)) {
                continue;
            }
            IdeaQuestionItem ideaItem = (IdeaQuestionItem) baseItem;
            if (ideaItem.aid == aid) {
                if (ideaItem.answerItem != null) {
                    return ideaItem.answerItem.commentNum;
                }
            }
        }
        return -1;
    }

    /**
     * Writes the count into the first row whose answer id matches and that has an answer model,
     * redraws that row in the same way as updateLikeStatus, and returns. If no row matches,
     * nothing changes.
     */
    private void setCommentNum(long aid, int num) {
        if (items == null) {
            return;
        }

        for (BaseItem baseItem : items) {
            if (!(baseItem instanceof IdeaQuestionItem)) {
                continue;
            }
            IdeaQuestionItem ideaItem = (IdeaQuestionItem) baseItem;
            if (ideaItem.aid == aid) {
                if (ideaItem.answerItem != null) {
                    ideaItem.answerItem.commentNum = num;
                    final int index = items.indexOf(ideaItem);
                    if (adapter != null) {
                        if (Utils.isMainThread()) {
                            adapter.notifyItemChanged(index);
                        } else {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(index);
                                }
                            });
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Replaces all rows with the first page: it clears the list, caches the users the page
     * carries, saves the paging cursor, parses each entry into a question row, and adds a footer
     * when more pages may follow.
     */
    private void loadItems(ItemDataList itemDataList) {
        if (items != null) {
            items.clear();
        }

        List<MItemData> datas = null;

        if (itemDataList != null) {
            List<User> users = itemDataList.getUserInfos();
            if (users != null) {
                for (User user : users) {
                    // The user records are cached with the idea manager before the rows are built.
                    BTEngine.singleton().getIdeaMgr().updateUserDataCache(user);
                }
            }
            // A null cursor field becomes -1, and -1 in all three fields suppresses the load-more
            // footer further down.
            if (itemDataList.getStartId() != null) {
                startId = itemDataList.getStartId();
            } else {
                startId = -1;
            }
            if (itemDataList.getStartIdx() != null) {
                startIdx = itemDataList.getStartIdx();
            } else {
                startIdx = -1;
            }
            if (itemDataList.getListId() != null) {
                listId = itemDataList.getListId();
            } else {
                listId = -1;
            }

            datas = itemDataList.getList();
            if (datas != null && !datas.isEmpty()) {
                for (int i = 0; i < datas.size(); i++) {
                    MItemData itemData = datas.get(i);
                    // Entries with no JSON payload are skipped before any parsing.
                    if (itemData == null || TextUtils.isEmpty(itemData.getData())) {
                        continue;
                    }
                    Question question = null;
                    // Only entries of type 8 become rows; every other type is dropped without a
                    // placeholder.
                    if (itemData.getType() == 8) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            // Malformed JSON is logged, then skipped by the null check below, so
                            // one bad entry does not stop the rest of the page.
                            question = gson.fromJson(itemData.getData(), Question.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (question == null) {
                            continue;
                        }
                        IdeaQuestionItem questionItem = new IdeaQuestionItem(1, question);
                        questionItem.needAskButton = false;
                        // Dividers go between questions only, so the first question has none above
                        // it.
                        if (!items.isEmpty()) {
                            // divider line between questions
                            items.add(new BaseItem(4));
                        }
                        items.add(questionItem);
                    }
                }
            }
        }

        // A footer is added only if at least one cursor field is >= 0 and the server sent entries.
        // Example: startId 120 with 10 entries adds it; all three at -1 does not. The list is also
        // checked because every entry may have been skipped.
        if ((startId >= 0 || startIdx >= 0 || listId >= 0) && datas != null && !datas.isEmpty()) {
            if (items != null && !items.isEmpty()) {
                // "load more" footer
                items.add(new BaseItem(3));
            }
        }
        // The loading view is hidden and the empty view is shown only when no rows were built.
        BTViewUtils.setViewGone(loadingView);
        if (items == null || items.isEmpty()) {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
        } else {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), false, false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onBTMore() {
        // Only one request is sent at a time; it carries the cursor saved from the last response,
        // and isRefresh = false routes the reply to appendItems.
        if (requestId == 0) {
            isRefresh = false;
            requestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tagId,
                    categoryId, position, startId, startIdx, listId);
        }
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Guards against stale positions from adapter callbacks after the list has changed.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        // Only question rows open a detail page; divider and footer rows ignore taps.
        if (items.get(position).itemType == 1) {
            IdeaQuestionItem item = (IdeaQuestionItem) items.get(position);
            Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), item.qid, item.mAnswer);
            getContext().startActivity(intent);
            // The click is logged with the row's own tracking info plus the tag and category
            // params.
            AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click",
                    item.logTrackInfo, getStatParams());
        }
    }

    /**
     * Lets the host ask whether this tab has any rows yet.
     */
    @Override
    public boolean isContentEmpty() {
        if (items == null || items.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a new request was sent, so the caller can tell that a refresh is in
     * progress; while another request is pending it returns false and does nothing.
     */
    @Override
    public boolean onRefresh() {
        if (requestId == 0) {
            isRefresh = true;
            // A refresh asks for the first page with every cursor field set to 0, whatever the
            // last response returned.
            startId = 0;
            startIdx = 0;
            listId = 0;
            requestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tagId, categoryId, position, startId, startIdx, listId);

            return true;
        }

        return false;
    }

    @Override
    public void onVisible() {
        if (adapter != null) {
            adapter.resumeRecyclerView();
        }
    }

    /**
     * Called by the host before a load; loadItems or the list receiver hides this view again.
     */
    @Override
    public void showLoadingView() {
        BTViewUtils.setViewVisible(loadingView);
    }

    @Override
    public long getCid() {
        return categoryId;
    }

    /**
     * Returns null when the fragment is detached or hosted elsewhere, so callers must check before
     * using it.
     */
    private PostTagHostActivity getHostActivity() {
        Context context = getContext();
        if (context instanceof PostTagHostActivity) {
            return (PostTagHostActivity) context;
        }
        return null;
    }

    /**
     * Adds the next page to the rows shown: it first removes the last load-more footer, then adds
     * the new questions, then adds a footer again if more may follow.
     */
    private void appendItems(ItemDataList itemDataList) {
        if (items != null && !items.isEmpty()) {
            int index = -1;
            // The search runs from the end because the footer is always the last row added.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).itemType == 3) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                items.remove(index);
            }
        }
        List<MItemData> datas = null;

        // With null input the footer stays removed and the cursor keeps its old values, but with
        // no footer no further load-more is offered.
        if (itemDataList != null) {
            List<User> users = itemDataList.getUserInfos();
            if (users != null) {
                for (User user : users) {
                    BTEngine.singleton().getIdeaMgr().updateUserDataCache(user);
                }
            }
            if (itemDataList.getStartId() != null) {
                startId = itemDataList.getStartId();
            } else {
                startId = -1;
            }
            if (itemDataList.getStartIdx() != null) {
                startIdx = itemDataList.getStartIdx();
            } else {
                startIdx = -1;
            }
            if (itemDataList.getListId() != null) {
                listId = itemDataList.getListId();
            } else {
                listId = -1;
            }

            datas = itemDataList.getList();
            if (datas != null && !datas.isEmpty()) {
                for (int i = 0; i < datas.size(); i++) {
                    MItemData itemData = datas.get(i);
                    if (itemData == null || TextUtils.isEmpty(itemData.getData())) {
                        continue;
                    }
                    Question question = null;
                    if (itemData.getType() == 8) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            question = gson.fromJson(itemData.getData(), Question.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (question == null) {
                            continue;
                        }
                        IdeaQuestionItem questionItem = new IdeaQuestionItem(1, question);
                        questionItem.needAskButton = false;
                        // Unlike loadItems, a divider goes before every question here, because
                        // these rows follow ones already in the list.
                        items.add(new BaseItem(4));
                        items.add(questionItem);
                    }
                }
            }

            // Same footer rule as in loadItems, checked against the cursor just saved from this
            // page.
            if ((startId >= 0 || startIdx >= 0 || listId >= 0) && datas != null && !datas.isEmpty()) {
                if (items != null && !items.isEmpty()) {
                    items.add(new BaseItem(3));
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A new map on each call with the tag id and category id as strings; it is passed to the
     * adapter and to the click log.
     */
    private HashMap<String, String> getStatParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tagId", String.valueOf(tagId));
        map.put("Cid", String.valueOf(categoryId));
        return map;
    }
}
