/*
 * Shows one category of a post tag as a paged list of tag groups. Each group becomes a header
 * item, its posts and a "view more" item, and a load-more footer follows while the server returns
 * a paging cursor. onRefresh or onBTMore asks the community manager for a page and stores the
 * returned requestId. The reply arrives on the "/community/post/tag/category/item/list/get"
 * message and is accepted only if its requestId, category and position match this fragment. A
 * nonzero requestId therefore also means a request is in flight and blocks new ones. Other message
 * receivers patch like, comment and reply counts on the shown posts in place and redraw the list.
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
import com.dw.btime.R;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.posttag.adapter.TagTopicRelatedAdapter;
import com.dw.btime.community.posttag.items.RelatedDetailViewHolder;
import com.dw.btime.community.posttag.items.TopicRelatedTagItem;
import com.dw.btime.community.posttag.items.TopicRelatedViewMoreItem;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.PostTagDetailSimple;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IPostTagFragment so the host activity can trigger refresh, the loading view and
 * visibility logging, and it listens to the list itself for item clicks and load-more.
 */
public class TagTopicRelatedFragment extends BaseFragment implements IPostTagFragment,
        OnItemClickListener, OnLoadMoreListener {
    private long tagId;
    private long categoryId = -1L;
    private int position;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private View loadingView;
    private RecyclerListView listView;
    /**
     * Zero means no request is pending. onRefresh and onBTMore set it, a matching reply clears it,
     * and onDestroy cancels the request if it is still set.
     */
    private int requestId = 0;
    /**
     * startId, startIdx and listId form the paging cursor sent with the next load-more. Each reply
     * overwrites them, -1 stands for a field the server left out, and onRefresh resets all three
     * to 0.
     */
    private long startId = -1L;
    private int startIdx = -1;
    private long listId = -1L;

    /**
     * Set when onCreateView hands back the existing rootView. onViewCreated and onActivityCreated
     * then skip setup, so the list, items and adapter from the first creation stay in use.
     */
    private boolean viewReused;
    /**
     * The adapter is given this same list instance, so the handlers change it directly and then
     * call notifyDataSetChanged to update the screen.
     */
    private List<BaseItem> items;
    private TagTopicRelatedAdapter adapter;
    /**
     * Records which kind of request is pending. True replaces the list and drives the empty view
     * and the host's refresh animation; false appends a page.
     */
    private boolean isRefresh;

    /**
     * The keys "tid", "cid" and "position" are read back in onActivityCreated, where any missing
     * key defaults to -1.
     */
    public static TagTopicRelatedFragment newInstance(long tagId, long categoryId, int position) {
        Bundle arguments = new Bundle();
        arguments.putLong("tid", tagId);
        arguments.putLong("cid", categoryId);
        arguments.putInt("position", position);
        TagTopicRelatedFragment fragment = new TagTopicRelatedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView comes from BaseFragment. When it is already set, the old view is returned
        // instead of inflating again, and viewReused records which path ran.
        if (rootView == null) {
            viewReused = false;
            return inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
        } else {
            viewReused = true;
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only for a freshly inflated view. The items list created here must exist before
        // onActivityCreated hands it to the adapter.
        if (!viewReused) {
            listView = (RecyclerListView) findViewById(R.id.list_view);
            emptyView = findViewById(R.id.view_empty);
            loadingView = findViewById(R.id.view_loading);
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
            items = new ArrayList<>();
            listView.setLoadMoreListener(this);
            // Both overlay views swallow touches so taps do not reach the list underneath while
            // loading or empty.
            BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
            BTViewUtils.setOnTouchListenerReturnTrue(loadingView);
            listView.setItemClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!viewReused) {
            // Without arguments the fields keep their initial values: tagId 0, categoryId -1 and
            // position 0.
            if (getArguments() != null) {
                tagId = getArguments().getLong("tid", -1L);
                categoryId = getArguments().getLong("cid", -1L);
                position = getArguments().getInt("position", -1);
            }
            // The adapter is built only after the arguments are read, because it takes tagId and
            // categoryId.
            adapter = new TagTopicRelatedAdapter(listView, tagId, categoryId);
            adapter.setItems(items);
            // Tapping an avatar opens that user's community page. Tapping the content text opens
            // the post detail, the same screen a tap on a post item opens.
            adapter.setOnChildClickListener(new RelatedDetailViewHolder.OnRelatedChildClickListener() {
                @Override
                public void onAvatarClick(long uid) {
                    Intent intent = MyCommunityActivity.buildIntent(getContext(), uid);
                    getContext().startActivity(intent);
                }

                @Override
                public void onContentTextClick(long postId) {
                    Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
                    intent.putExtra("community_post_id", postId);
                    startActivity(intent);
                }
            });
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending page request so its reply is not processed after the fragment is
        // gone.
        if (requestId != 0) {
            BTEngine.singleton().getCommunityMgr().cancelRequest(requestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The handler's local requestId shadows the field, so the field is reached through
        // TagTopicRelatedFragment.this. The position >= 0 check means a fragment whose position is
        // -1 never accepts a reply.
        registerMessageReceiver("/community/post/tag/category/item/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        long cid = bundle.getLong("cid");
                        int pos = bundle.getInt("position", -1);
                        if (requestId == TagTopicRelatedFragment.this.requestId &&
                                TagTopicRelatedFragment.this.requestId != 0) {
                            if (cid == categoryId && position == pos && position >= 0) {
                                // Cleared before the result is examined, whether it succeeded or
                                // failed, so a later refresh or load-more can start.
                                TagTopicRelatedFragment.this.requestId = 0;
                                if (isRefresh) {
                                    PostTagHostActivity activity = getHostActivity();
                                    if (activity != null) {
                                        activity.stopRefreshAnimation();
                                    }
                                }
                                if (isMessageOK(msg)) {
                                    // Only the first category of the reply is used, and only when
                                    // its type is 1. For example, a reply whose first category has
                                    // type 2 ends a refresh in the empty view.
                                    PostTagDetailCategoryRes ret = (PostTagDetailCategoryRes) msg.obj;
                                    // Refresh path. A missing reply, an empty category list, a
                                    // wrong type or an empty item list each end in the empty view
                                    // instead of a list.
                                    if (isRefresh) {
                                        if (ret != null) {
                                            BTViewUtils.setViewGone(loadingView);
                                            List<PostTagCategory> categories = ret.getList();
                                            if (categories != null && !categories.isEmpty()) {
                                                PostTagCategory category = categories.get(0);
                                                if (category != null && category.getType() != null && category
                                                        .getType() == 1) {
                                                    ItemDataList dataList = category.getItemDataList();
                                                    if (dataList != null && dataList.getList() != null &&
                                                            !dataList.getList().isEmpty()) {
                                                        refreshItems(dataList);
                                                    } else {
                                                        BTViewUtils.setViewGone(loadingView);
                                                        BTViewUtils.setEmptyViewVisible(emptyView,
                                                                getContext(), true, false);
                                                    }
                                                } else {
                                                    BTViewUtils.setViewGone(loadingView);
                                                    BTViewUtils.setEmptyViewVisible(emptyView,
                                                            getContext(), true, false);
                                                }
                                            } else {
                                                BTViewUtils.setViewGone(loadingView);
                                                BTViewUtils.setEmptyViewVisible(emptyView,
                                                        getContext(), true, false);
                                            }
                                        } else {
                                            BTViewUtils.setViewGone(loadingView);
                                            BTViewUtils.setEmptyViewVisible(emptyView, getContext(),
                                                    true, false);
                                        }
                                    } else {
                                        // Append path. appendItems(null) only removes the
                                        // load-more footer and keeps the cursor, so no further
                                        // footer appears. A first category that is missing or not
                                        // type 1 leaves the list untouched.
                                        if (ret != null) {
                                            List<PostTagCategory> categories = ret.getList();
                                            if (categories != null && !categories.isEmpty()) {
                                                PostTagCategory category = categories.get(0);
                                                if (category != null && category.getType() != null && category
                                                        .getType() == 1) {
                                                    ItemDataList dataList = category.getItemDataList();
                                                    if (dataList != null && dataList.getList() != null &&
                                                            !dataList.getList().isEmpty()) {
                                                        appendItems(dataList);
                                                    } else {
                                                        appendItems(null);
                                                    }
                                                }
                                            }
                                        } else {
                                            appendItems(null);
                                        }
                                    }
                                } else {
                                    // Errors are shown only for a refresh, with the empty view's
                                    // last flag true, unlike the no-data case. For a failed
                                    // load-more requestId is already 0, so a later onBTMore asks
                                    // for the same page again.
                                    if (isRefresh) {
                                        BTViewUtils.setViewGone(loadingView);
                                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(),
                                                true, true);
                                        CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                                    }
                                }
                            }
                        }
                    }
                });
        // The bundle carries the like state that was requested. On failure zan is flipped back so
        // the post returns to its earlier state, and the error is shown only while the fragment is
        // not paused (mPause). Network errors are shown from the arg1 code, other errors through
        // getErrorInfo.
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long postId = 0;
                boolean zan = false;
                if (bd != null) {
                    postId = bd.getLong("community_post_id", 0);
                    zan = bd.getBoolean("community_post_like", false);
                }
                boolean success;
                if (isMessageOK(msg)) {
                    success = true;
                } else {
                    zan = !zan;
                    success = false;
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                        }
                    }
                }
                updateLikeState(postId, zan, success);
            }
        });

        // A new comment adds one to the post's comment count. The num argument is ignored when add
        // is true.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long postId = bd.getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateCommentCount(postId,0,true);
                }
            }
        });

        // reply_num is the number of replies under the deleted comment. updateCommentCount
        // subtracts it from the post's reply count.
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long postId = bd.getLong("community_post_id", 0);
                int num = bd.getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    updateCommentCount(postId,num,false);
                }
            }
        });

        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long postId = bd.getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyCount(postId,true);
                }
            }
        });

        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long postId = bd.getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyCount(postId,false);
                }
            }
        });
    }

    @Override
    public void onBTMore() {
        // Does nothing while any request is pending. Otherwise it asks for the next page using the
        // cursor from the last reply.
        if (requestId == 0) {
            isRefresh = false;
            requestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tagId, categoryId, position,
                    startId, startIdx, listId);
        }
    }


    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Guards against clicks that arrive for a stale or out-of-range position.
        if (items == null || items.isEmpty() || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        if (item == null) {
            return;
        }
        // item types: 0 tag header, 1 post, 2 view more, 3 load more
        switch (item.itemType) {
            // A tag header opens its url through onQbb6Click and then logs the click with the
            // item's track info.
            case 0: {
                TopicRelatedTagItem topicRelatedTagItem = (TopicRelatedTagItem) item;
                onQbb6Click(topicRelatedTagItem.url);
                AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click", topicRelatedTagItem.logTrackInfo);
            }
            break;
            case 1: {
                CommunityPostItem dataItem = (CommunityPostItem)item;
                Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
                intent.putExtra("community_post_id", dataItem.pid);
                startActivity(intent);
                AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click", dataItem.logTrackInfo);
            }
            break;
            // A "view more" item opens its url only when it is non-empty, but the click is logged
            // either way. The load-more footer (type 3) falls to default and does nothing.
            case 2:
                TopicRelatedViewMoreItem viewMoreItem = (TopicRelatedViewMoreItem) item;
                if (!TextUtils.isEmpty(viewMoreItem.url)) {
                    onQbb6Click(viewMoreItem.url);
                }
                AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click_More", viewMoreItem.logTrackInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public boolean isContentEmpty() {
        // Lets the host decide whether this page still has nothing to show, for example before it
        // displays the loading view.
        return items == null || items.isEmpty();
    }

    @Override
    public boolean onRefresh() {
        // Returns true only when a request was started. It returns false while another request is
        // pending.
        if (requestId == 0) {
            isRefresh = true;
            // A refresh always starts from a cursor of 0 for all three fields, not the -1 used for
            // "none returned".
            startId = 0;
            startIdx = 0;
            listId = 0;
            requestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tagId, categoryId, position,
                    startId, startIdx, listId);
            return true;
        }
        return false;
    }

    @Override
    public void onVisible() {
        // Logs exposure for items on screen. The i >= 0 check covers the layout manager reporting
        // no visible position (-1), and the size check covers positions past the list.
        if (adapter == null) return;
        if (layoutManager == null || items == null) return;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (i >= 0 && i < items.size()) {
                adapter.logItem(items.get(i));
            }
        }
    }

    @Override
    public void showLoadingView() {
        // The host shows this overlay. It is hidden again in refreshItems or by the reply handler.
        BTViewUtils.setViewVisible(loadingView);
    }

    @Override
    public long getCid() {
        return categoryId;
    }

    /**
     * Rebuilds the whole list from one reply. It caches the user infos, takes the new cursor,
     * expands each type-12 entry into its group of items, adds the footer if more pages remain,
     * then switches between the empty view and the list.
     */
    private void refreshItems(ItemDataList dataList) {
        if (items != null) {
            items.clear();
        }
        List<MItemData> itemDataList = null;
        if (dataList != null) {
            List<User> users = dataList.getUserInfos() != null && !dataList.getUserInfos().isEmpty() ?
                    dataList.getUserInfos() : null;
            if (users != null) {
                BTEngine.singleton().getCommunityMgr().updateUserListInCache(users);
            }
            // A null field becomes -1, so a reply without a cursor ends paging.
            if (dataList.getStartId() != null) {
                startId = dataList.getStartId();
            } else {
                startId = -1L;
            }
            if (dataList.getStartIdx() != null) {
                startIdx = dataList.getStartIdx();
            } else {
                startIdx = -1;
            }
            if (dataList.getListId() != null) {
                listId = dataList.getListId();
            } else {
                listId = -1L;
            }
            itemDataList = dataList.getList();
            if (itemDataList != null && !itemDataList.isEmpty()) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    // Entries that are null, have empty data or have a type other than 12 are
                    // skipped without affecting the other entries.
                    if (itemData == null || TextUtils.isEmpty(itemData.getData()) || itemData
                            .getType() != 12) {
                        continue;
                    }
                    PostTagDetailSimple postTagDetailSimple = null;
                    Gson gson = GsonUtil.createGson();
                    // Each entry's data is a JSON string parsed into PostTagDetailSimple. A syntax
                    // error is printed and that entry is skipped.
                    try {
                        postTagDetailSimple = gson.fromJson(itemData.getData(), PostTagDetailSimple.class);
                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                    }
                    if (postTagDetailSimple == null) {
                        continue;
                    }
                    TopicRelatedTagItem tagItem = new TopicRelatedTagItem(0, postTagDetailSimple);
                    // Only the first header of the list drops its top divider.
                    if (items.isEmpty()) {
                        tagItem.ignoreTopDivider = true;
                    }
                    items.add(tagItem);
                    if (postTagDetailSimple.getPosts() != null && !postTagDetailSimple
                            .getPosts().isEmpty()) {
                        for (Integer j = 0; j < postTagDetailSimple.getPosts().size(); j++) {
                            Post dataItem = postTagDetailSimple.getPosts().get(j);
                            if (dataItem != null) {
                                CommunityPostItem item = new CommunityPostItem(1, dataItem, getContext());
                                items.add(item);
                            }
                        }
                    }
                    // The "view more" item is added even when the group has no posts, so each
                    // group ends with one.
                    TopicRelatedViewMoreItem viewMoreItem = new TopicRelatedViewMoreItem(2, postTagDetailSimple);
                    items.add(viewMoreItem);
                }
            }
        }

        // The footer is added when any cursor field is >= 0, the reply had entries and the list is
        // not empty. For example, startId -1, startIdx 5 and listId -1 adds a footer, while all
        // three at -1 end paging.
        if ((startId >= 0 || startIdx >= 0 ||
                listId >= 0) && itemDataList != null && !itemDataList.isEmpty() &&
                items != null && !items.isEmpty()) {
            BaseItem item = new BaseItem(3);
            items.add(item);
        }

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

    /**
     * Removes the existing load-more footer before adding a page. Scanning from the end, only the
     * last type-3 item is removed.
     */
    private void appendItems(ItemDataList dataList) {
        if (items != null && !items.isEmpty()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).itemType == 3) {
                    items.remove(i);
                    break;
                }
            }
        }
        List<MItemData> itemDataList = null;
        // With null input only the footer removal above happens. The cursor is kept and the list
        // is redrawn without a footer.
        if (dataList != null) {
            List<User> users = dataList.getUserInfos() != null && !dataList.getUserInfos()
                    .isEmpty() ? dataList.getUserInfos() : null;
            if (users != null) {
                BTEngine.singleton().getCommunityMgr().updateUserListInCache(users);
            }
            if (dataList.getStartId() != null) {
                startId = dataList.getStartId();
            } else {
                startId = -1L;
            }
            if (dataList.getStartIdx() != null) {
                startIdx = dataList.getStartIdx();
            } else {
                startIdx = -1;
            }
            if (dataList.getListId() != null) {
                listId = dataList.getListId();
            } else {
                listId = -1L;
            }
            itemDataList = dataList.getList();
            if (itemDataList != null && !itemDataList.isEmpty()) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData == null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(itemData.getData()) || itemData
                            .getType() != 12) {
                        continue;
                    }
                    PostTagDetailSimple postTagDetailSimple = null;
                    Gson gson = GsonUtil.createGson();
                    try {
                        postTagDetailSimple = gson.fromJson(itemData.getData(), PostTagDetailSimple.class);
                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                    }
                    if (postTagDetailSimple == null) {
                        continue;
                    }
                    // Unlike refreshItems, a header added here never sets ignoreTopDivider.
                    TopicRelatedTagItem tagItem = new TopicRelatedTagItem(0, postTagDetailSimple);
                    items.add(tagItem);
                    if (postTagDetailSimple.getPosts() != null && !postTagDetailSimple
                            .getPosts().isEmpty()) {
                        for (Integer j = 0; j < postTagDetailSimple.getPosts().size(); j++) {
                            Post dataItem = postTagDetailSimple.getPosts().get(j);
                            if (dataItem != null) {
                                CommunityPostItem item = new CommunityPostItem(1, dataItem, getContext());
                                items.add(item);
                            }
                        }
                    }
                    TopicRelatedViewMoreItem viewMoreItem = new TopicRelatedViewMoreItem(2, postTagDetailSimple);
                    items.add(viewMoreItem);
                }
            }
            // Same footer rule as refreshItems, checked against this page's entries.
            if ((startId >= 0 || startIdx >= 0
                    || listId >= 0) && itemDataList != null && !itemDataList.isEmpty() &&
                    items != null && !items.isEmpty()) {
                BaseItem item = new BaseItem(3);
                items.add(item);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * like is the final state. On success (res) likeNum moves by one in that direction; on failure
     * like holds the reverted value and likeNum is left alone. zaning is cleared either way. Only
     * the first matching post changes, and the list redraws only if one was found.
     */
    private void updateLikeState(long postId, boolean like, boolean res) {
        boolean success = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if(item==null) continue;
                if (item.itemType == 1) {
                    CommunityPostItem dataItem = (CommunityPostItem) item;
                    if (dataItem.pid == postId) {
                        dataItem.isLiked = like;
                        dataItem.zaning = false;
                        if (res) {
                            if (like) {
                                dataItem.likeNum++;
                            } else {
                                dataItem.likeNum--;
                            }
                        }
                        success = true;
                        break;
                    }
                }
            }
        }

        if (success) {
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates every matching post, not just the first, and always redraws. For example, deleting a
     * comment with num 2 from a post at commentNum 3 and replyNum 5 leaves 2 and 3. Both counts
     * are clamped at 0.
     */
    private void updateCommentCount(long postId, int num,boolean add){
        if(items!=null){
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if(item==null) continue;
                if (item.itemType == 1) {
                    CommunityPostItem dataItem = (CommunityPostItem) item;
                    if (dataItem.pid == postId) {
                        if(add) {
                            dataItem.commentNum++;
                        }else {
                            dataItem.commentNum--;
                            if(dataItem.commentNum<0) dataItem.commentNum=0;
                            //删除评论时同步扣减其下的回复数
                            dataItem.replyNum -= num;
                            if (dataItem.replyNum < 0) dataItem.replyNum = 0;
                        }
                    }
                }
            }
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves replyNum of each matching post up or down by one, never below 0, and then always
     * redraws.
     */
    private void updateReplyCount(long postId, boolean add){
        if(items!=null){
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if(item==null) continue;
                if (item.itemType == 1) {
                    CommunityPostItem dataItem = (CommunityPostItem) item;
                    if (dataItem.pid == postId) {
                        if(add) {
                            dataItem.replyNum++;
                        }else {
                            dataItem.replyNum--;
                            if(dataItem.replyNum<0) dataItem.replyNum=0;
                        }
                    }
                }
            }
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getContext() returns the attached activity. The result is null when the fragment is detached
     * or hosted by another activity, which is why callers check it before stopping the refresh
     * animation.
     */
    private PostTagHostActivity getHostActivity() {
        Context context = getContext();
        if (context instanceof PostTagHostActivity) {
            return (PostTagHostActivity) context;
        }
        return null;
    }
}
