/*
 * Shows one paged list of event topics for a post-tag category and handles taps on them. onRefresh
 * and onBTMore send a request through the community manager and keep its id in pendingRequestId.
 * The receiver from onRegisterMessageReceiver accepts only the reply whose request id, cid and
 * position match. It passes the page to replaceItems after a refresh or to appendItems after a
 * load-more, which decode topic rows and store the paging cursor. Tapping a topic opens its URL or
 * post list, and the post list's result adjusts that topic's post count in place.
 */
package com.dw.btime.community.posttag.fragment;

import android.app.Activity;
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
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.posttag.adapter.EventAdapter;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.event.EventPostListActivity;
import com.dw.btime.event.view.EventTopicItem;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventFragment extends BaseFragment implements IPostTagFragment, OnLoadMoreListener {

    private RecyclerListView listView;
    private EventAdapter adapter;
    private View emptyView;
    private long tagId;
    private long cid;
    /**
     * The same list object is given to the adapter in onActivityCreated, so every change made here
     * must be followed by a notify call on the adapter to reach the screen.
     */
    private List<BaseItem> items;
    /**
     * Index of this fragment's category; a reply whose position differs, or any reply while this
     * is negative, is ignored.
     */
    private int position;
    /**
     * listId, startIndex and startId form the paging cursor copied from the last page; -1 means
     * the server sent no value, and onRefresh sets all three to 0 to ask for the first page.
     */
    private long listId = -1;
    private int startIndex = -1;
    private long startId = -1;
    /**
     * 0 means no request is in flight; onBTMore and onRefresh send nothing while it is nonzero,
     * and the receiver resets it to 0 once the matching reply arrives.
     */
    private int pendingRequestId = 0;
    /**
     * Tells the receiver whether the reply replaces the list or is appended to it, and whether the
     * host's refresh animation must be stopped.
     */
    private boolean isRefreshing;
    private View loadingView;
    /**
     * Set when onCreateView hands back an existing rootView, so the setup in onViewCreated and
     * onActivityCreated is skipped and the earlier list, adapter and items are kept.
     */
    private boolean viewRestored = false;
    private LinearLayoutManager layoutManager;

    /**
     * The three values travel as arguments under the keys read back in onActivityCreated, where a
     * missing key falls back to -1.
     */
    public static EventFragment newInstance(long tid, long cid, int position) {
        Bundle bundle = new Bundle();
        bundle.putLong("tid", tid);
        bundle.putLong("cid", cid);
        bundle.putInt("position", position);
        EventFragment fragment = new EventFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited; when it already exists the old view tree is returned instead of
        // inflating a new one.
        if (rootView == null) {
            viewRestored = false;
            return inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
        } else {
            viewRestored = true;
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewRestored) {
            listView = (RecyclerListView) findViewById(R.id.list_view);
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
            emptyView = findViewById(R.id.view_empty);
            loadingView = findViewById(R.id.view_loading);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!viewRestored) {
            // Arguments must be read before the adapter is built, because the adapter takes tagId
            // and cid at construction.
            if (getArguments() != null) {
                tagId = getArguments().getLong("tid",-1);
                cid = getArguments().getLong("cid",-1);
                position = getArguments().getInt("position",-1);
            }
            adapter = new EventAdapter(this, listView, tagId, cid);
            items = new ArrayList<>();
            adapter.setItems(items);
            listView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    // Guards against a stale click position after the list has shrunk.
                    if (items == null || position < 0 || position >= items.size()) {
                        return;
                    }
                    BaseItem item = items.get(position);
                    // Only itemType 0 rows, which are the topic rows built in replaceItems and
                    // appendItems, respond to taps; other rows are ignored.
                    if (item.itemType == 0) {
                        EventTopicItem eti = (EventTopicItem) item;
                        // Every topic tap is logged with the row's track info plus the tagId and
                        // Cid parameters.
                        AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click", eti.logTrackInfo, buildStatParams());
                        // Types 10, 3, 11 and 12 all open actionUrl: a URL that BTUrl can parse
                        // goes through loadBTUrl, any other is shown in the Help web view; an
                        // empty actionUrl does nothing. Types 10 and 11 additionally log a Flurry
                        // event carrying the URL.
                        if (eti.topicType == 10) {
                            if (!TextUtils.isEmpty(eti.actionUrl)) {
                                Map<String, String> map = new HashMap<>();
                                map.put("Type", eti.actionUrl);
                                Flurry.logEvent("Open Event Qbb6 Url", map);
                                BTUrl btUrl = BTUrl.parser(eti.actionUrl);
                                if (btUrl != null) {
                                    loadBTUrl(btUrl, null, 0, getPageName());
                                } else {
                                    Intent intent = new Intent(getContext(), Help.class);
                                    intent.putExtra("webview_url", eti.actionUrl);
                                    startActivity(intent);
                                }
                            }
                        } else if (eti.topicType == 3) {
                            if (!TextUtils.isEmpty(eti.actionUrl)) {
                                BTUrl btUrl = BTUrl.parser(eti.actionUrl);
                                if (btUrl != null) {
                                    loadBTUrl(btUrl, null, 0, getPageName());
                                } else {
                                    Intent intent = new Intent(getContext(), Help.class);
                                    intent.putExtra("webview_url", eti.actionUrl);
                                    startActivity(intent);
                                }
                            }
                        } else if (eti.topicType == 11) {
                            if (!TextUtils.isEmpty(eti.actionUrl)) {
                                Map<String, String> map = new HashMap<>();
                                map.put("Type", eti.actionUrl);
                                Flurry.logEvent("Open Event H5", map);
                                BTUrl btUrl = BTUrl.parser(eti.actionUrl);
                                if (btUrl != null) {
                                    loadBTUrl(btUrl, null, 0, getPageName());
                                } else {
                                    Intent intent = new Intent(getContext(), Help.class);
                                    intent.putExtra("webview_url", eti.actionUrl);
                                    startActivity(intent);
                                }
                            }
                        } else if (eti.topicType == 12) {
                            if (!TextUtils.isEmpty(eti.actionUrl)) {
                                BTUrl btUrl = BTUrl.parser(eti.actionUrl);
                                if (btUrl != null) {
                                    loadBTUrl(btUrl, null, 0, getPageName());
                                } else {
                                    Intent intent = new Intent(getContext(), Help.class);
                                    intent.putExtra("webview_url", eti.actionUrl);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Any other topic type opens the event post list with request code 97,
                            // whose result is read in onActivityResult.
                            Flurry.logEvent("Open Event Post List");
                            Intent intent = new Intent(getContext(), EventPostListActivity.class);
                            intent.putExtra("event_topic_id", eti.tid);
                            intent.putExtra("is_module_skip", true);
                            intent.putExtra("secret", eti.secret);
                            startActivityForResult(intent, 97);
                        }
                    }
                }
            });
            listView.setLoadMoreListener(this);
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign of needUpdate picks the direction: positive adds one
        // post, negative removes one, zero changes nothing.
        if (requestCode == 97 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing id arrives as -1, which updateTopicPostNum rejects because it ignores ids
            // of 0 or less.
            long topicId = data.getLongExtra("event_topic_id", -1);
            int needUpdate = data.getIntExtra("need_update_after_status_changed", 0);
            if (needUpdate != 0) {
                updateTopicPostNum(topicId, needUpdate > 0);
            }
        }
    }

    /**
     * Finds the topic row with this id, scanning from the end so the last match wins, and changes
     * its post count by one. A decrement is clamped at zero: a count of 0 stays 0 rather than
     * becoming -1. Only that row is redrawn; an unknown id changes nothing.
     */
    private void updateTopicPostNum(long tid, boolean add) {
        if (tid <= 0) {
            return;
        }
        boolean isFound = false;
        int idx = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem baseItem = items.get(i);
            if (baseItem instanceof EventTopicItem && ((EventTopicItem) baseItem).tid == tid) {
                idx = i;
                isFound = true;
                if (add) {
                    ((EventTopicItem) baseItem).postNum++;
                } else {
                    ((EventTopicItem) baseItem).postNum--;
                    if (((EventTopicItem) baseItem).postNum < 0) {
                        ((EventTopicItem) baseItem).postNum = 0;
                    }
                }
                break;
            }
        }
        if (isFound && adapter != null) {
            adapter.notifyItemChanged(idx);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Replies for every category fragment arrive on this path, so each reply is filtered
        // before it touches this fragment's list.
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                long cid = bundle.getLong("cid");
                int position = bundle.getInt("position", -1);
                // Drops replies to another request, another category or another position.
                if (pendingRequestId != requestId || cid != getCid() || EventFragment.this.position != position || EventFragment.this.position < 0) {
                    return;
                }
                // Cleared first so the next refresh or load-more may be sent even if this reply
                // carries no data.
                pendingRequestId = 0;
                if (isRefreshing) {
                    PostTagHostActivity hostActivity = getHostActivity();
                    if (hostActivity != null) {
                        hostActivity.stopRefreshAnimation();
                    }
                }
                if (isMessageOK(msg)) {
                    PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;
                    // Refresh path: only a first category of type 4 with a non-empty item list
                    // fills the list. An empty item list, an empty category list or a null
                    // response clears the list and shows the empty view. A first category of any
                    // other type leaves the list as it was.
                    if (isRefreshing) {
                        if (res != null) {
                            BTViewUtils.setViewGone(loadingView);
                            List<PostTagCategory> list = res.getList();
                            if (list != null && !list.isEmpty()) {
                                PostTagCategory first = list.get(0);
                                if (first != null && first.getType() != null && first.getType() == 4) {
                                    ItemDataList itemDataList = first.getItemDataList();
                                    if (itemDataList != null && itemDataList.getList() != null && !itemDataList.getList().isEmpty()) {
                                        BTViewUtils.setViewGone(emptyView);
                                        replaceItems(itemDataList);
                                    } else {
                                        replaceItems(null);
                                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                                    }
                                }
                            } else {
                                BTViewUtils.setViewGone(loadingView);
                                replaceItems(null);
                                BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                            }
                        } else {
                            BTViewUtils.setViewGone(loadingView);
                            replaceItems(null);
                            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                        }
                    } else {
                        // Load-more path: a type 4 first category is appended. An empty category
                        // list calls appendItems with null, which only removes the trailing
                        // load-more item, so paging stops. A null response changes nothing.
                        if (res != null) {
                            List<PostTagCategory> list = res.getList();
                            if (list != null && !list.isEmpty()) {
                                PostTagCategory first = list.get(0);
                                if (first.getType() != null && first.getType() == 4) {
                                    ItemDataList itemDataList = first.getItemDataList();
                                    appendItems(itemDataList);
                                }
                            } else {
                                appendItems(null);
                            }
                        }
                    }
                } else {
                    // A failed refresh shows the empty view with its last flag true instead of
                    // false; a failed load-more leaves the list untouched.
                    if (isRefreshing) {
                        BTViewUtils.setViewGone(loadingView);
                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                    }
                }
            }
        });
    }

    /**
     * Clears the list, copies the cursor from the page (absent values become -1) and rebuilds the
     * rows. With null the list stays empty and the cursor keeps its old values.
     */
    private void replaceItems(ItemDataList itemDataList) {
        if (items != null) {
            items.clear();
        }
        if (itemDataList != null) {
            if (itemDataList.getStartId() != null) {
                startId = itemDataList.getStartId();
            } else {
                startId = -1;
            }
            if (itemDataList.getStartIdx() != null) {
                startIndex = itemDataList.getStartIdx();
            } else {
                startIndex = -1;
            }
            if (itemDataList.getListId() != null) {
                listId = itemDataList.getListId();
            } else {
                listId = -1;
            }
            Gson gson = GsonUtil.createSimpleGson();
            List<MItemData> list = itemDataList.getList();
            if (list != null && !list.isEmpty()) {
                for (MItemData data : list) {
                    // Only entries of type 9 with non-empty data are decoded; each data string is
                    // JSON for one EventTopic.
                    if (data != null && data.getType() != null && data.getType() == 9 &&
                            !TextUtils.isEmpty(data.getData())) {
                        String json = data.getData();
                        // A string that fails to parse is skipped without stopping the loop.
                        try {
                            EventTopic item = gson.fromJson(json, EventTopic.class);
                            if (item != null) {
                                // Topic types 0, 1, 2, 3, 10, 11 and 12 are shown; each becomes an
                                // itemType 0 row followed by a BaseItem of type 2. For example,
                                // three such entries give six items before the load-more item.
                                if (item.getType() == 0
                                        || item.getType() == 1
                                        || item.getType() == 2
                                        || item.getType() == 10
                                        || item.getType() == 3
                                        || item.getType() == 11
                                        || item.getType() == 12) {
                                    items.add(new EventTopicItem(item, 0));
                                    items.add(new BaseItem(2));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // A load-more item is added only when at least one cursor value is non-negative and
            // the page had entries; a page with all three values absent or an empty page ends
            // paging.
            if (startId >= 0 || startIndex >= 0 || listId >= 0) {
                if (list != null && !list.isEmpty()) {
                    items.add(new BaseItem(1));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works like replaceItems but keeps the rows already shown and adds the new page after them.
     */
    private void appendItems(ItemDataList itemDataList) {
        // drop the trailing load-more item before appending the next page
        if (items != null && items.size() > 0) {
            // Only a trailing type 1 item is removed, so appending to a list that never had one
            // keeps every existing row.
            BaseItem loadingItem = items.get(items.size() - 1);
            if (loadingItem.itemType == 1) {
                items.remove(loadingItem);
            }
        }
        // With null nothing is added and the cursor is kept, leaving the list without a load-more
        // item.
        if (itemDataList != null) {
            if (itemDataList.getStartId() != null) {
                startId = itemDataList.getStartId();
            } else {
                startId = -1;
            }
            if (itemDataList.getStartIdx() != null) {
                startIndex = itemDataList.getStartIdx();
            } else {
                startIndex = -1;
            }
            if (itemDataList.getListId() != null) {
                listId = itemDataList.getListId();
            } else {
                listId = -1;
            }
            Gson gson = GsonUtil.createSimpleGson();
            List<MItemData> list = itemDataList.getList();
            if (list != null && !list.isEmpty()) {
                for (MItemData data : list) {
                    if (data != null && data.getType() != null && data.getType() == 9 &&
                            !TextUtils.isEmpty(data.getData())) {
                        String json = data.getData();
                        try {
                            EventTopic item = gson.fromJson(json, EventTopic.class);
                            if (item != null) {
                                if (item.getType() == 0
                                        || item.getType() == 1
                                        || item.getType() == 2
                                        || item.getType() == 10
                                        || item.getType() == 3
                                        || item.getType() == 11
                                        || item.getType() == 12) {
                                    items.add(new EventTopicItem(item, 0));
                                    items.add(new BaseItem(2));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (startId >= 0 || startIndex >= 0 || listId >= 0) {
                if (list != null && !list.isEmpty()) {
                    items.add(new BaseItem(1));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBTMore() {
        // Sends the stored cursor for the next page; isRefreshing is cleared first so the reply is
        // appended rather than replacing the list.
        if (pendingRequestId == 0) {
            isRefreshing = false;
            pendingRequestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tagId, getCid(), position, startId, startIndex, listId);
        }
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public boolean isContentEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public boolean onRefresh() {
        // Returns true when a first-page request was sent and false when another request is still
        // pending.
        if (pendingRequestId == 0) {
            isRefreshing = true;
            startId = 0;
            startIndex = 0;
            listId = 0;
            pendingRequestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tagId, getCid(), position, startId, startIndex, listId);
            return true;
        }
        return false;
    }

    @Override
    public void onVisible() {
        // Before onActivityCreated has run, these are null and nothing is logged.
        if (adapter == null || layoutManager == null || items == null) {
            return;
        }
        // These return -1 when no row is visible, which the bounds check in the loop skips.
        int startPos = layoutManager.findFirstVisibleItemPosition();
        int endPos = layoutManager.findLastVisibleItemPosition();
        for (int i = startPos; i <= endPos; i++) {
            if (i >= 0 && i < items.size()) {
                BaseItem baseItem = items.get(i);
                adapter.logItem(baseItem);
            }
        }
    }

    @Override
    public void showLoadingView() {
        BTViewUtils.setViewVisible(loadingView);
    }

    @Override
    public long getCid() {
        return cid;
    }

    /**
     * Returns null when the fragment is not hosted by PostTagHostActivity, in which case the
     * refresh animation is not stopped.
     */
    private PostTagHostActivity getHostActivity() {
        Context activity = getContext();
        if (activity instanceof PostTagHostActivity) {
            return (PostTagHostActivity) activity;
        } else {
            return null;
        }
    }

    /**
     * Builds a new map on each call with the tag id and category id as strings for click logging.
     */
    private HashMap<String, String> buildStatParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tagId", String.valueOf(tagId));
        params.put("Cid", String.valueOf(cid));
        return params;
    }
}
