/*
 * Shows the feed for one category of a post tag: header rows built from the tag's attach items,
 * followed by posts, ad rows, recommended-user rows and tag-list rows parsed from JSON feed
 * entries. The first content comes from a cached home-info result. Pull-to-refresh (onRefresh) and
 * scrolling to the bottom (onBTMore) send requests through the community manager, and replies come
 * back through path-keyed message receivers. A reply is accepted only if its requestId matches the
 * one in flight, and requestId 0 means nothing is pending. The handlers share the items list, the
 * paging cursor (startId, startIndex, listId) and the refreshing flag, which picks between
 * replacing and appending.
 */
package com.dw.btime.community.posttag.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.CommunityPostTagsItem;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.posttag.adapter.PostTagDetailAdapter;
import com.dw.btime.community.posttag.items.PostTagBrandUserItem;
import com.dw.btime.community.posttag.items.PostTagTopicUserHolder;
import com.dw.btime.community.view.CommunityMediaBannerItem;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostTagAttachItem;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.community.view.CommunityRecUserItem;
import com.dw.btime.community.view.CommunityRecommendHorizontalView;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagAttachItem;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.bravero.webser.community.api.PostTagFeedItemList;
import com.dw.btime.dto.community.RecommendUsers;
import com.dw.btime.dto.community.User;
import com.bravero.webser.community.api.UserRelationRes;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Besides serving the host through IPostTagFragment, the fragment is the callback target for every
 * row view the adapter creates: follow buttons, article and video rows, post operations such as
 * like, comment, share and media taps, and avatars in the recommendation strip. Each callback
 * turns into an engine request, an activity launch or an analytics log, and several of them read
 * the shared items list to find the row concerned.
 */
public class PostTagTopicFragment extends BaseFragment implements IPostTagFragment, PostTagTopicUserHolder.OnClickFollowListener, CommunityPostArticleItemView.OnItemArticleClickListener, CommunityPostItemView.OnOperListener, CommunityPostVideoItemView.OnItemVideoClickListener, CommunityRecommendHorizontalView.OnRecommAvatarClickListener {
    private View loadingView;
    private View emptyView;

    private RecyclerListView listView;
    private PostTagDetailAdapter adapter;

    /**
     * The ad-closed broadcast receiver ignores any broadcast whose requestId extra equals this
     * value and acts only on the others.
     */
    public int mRid;
    private long tagId;
    /**
     * Page position given by the host through newInstance. Both request kinds send it, and the
     * item-list reply handler drops any reply whose position differs from this one or when this
     * value is negative.
     */
    private int position;
    /**
     * Chooses how the item-list reply is applied: true replaces the whole list through
     * bindItemData, false appends through appendMessageItems. onRefresh sets it to true, and
     * starting a load-more sets it to false.
     */
    private boolean refreshing;
    /**
     * Id of the request in flight, or 0 when none is pending. onRefresh and onBTMore start a
     * request only when it is 0, and each reply handler resets it to 0 after accepting a matching
     * reply, so at most one request runs at a time.
     */
    private int requestId = 0;
    /**
     * startId, startIndex and listId together form the paging cursor sent with each load-more.
     * They are filled from every response (null becomes -1000, 0 and 0) and set back to 0 by
     * onRefresh.
     */
    private long startId = -1;
    private int startIndex = -1;
    private long listId = -1;
    private List<BaseItem> items;
    /**
     * Copied into singleLineHeight of each post item that bindItemData builds.
     */
    private int lineHeight = 0;
    private long categoryId = -1;
    /**
     * Ids of the user's own posts inserted by addSelfPost that the upload reply has not yet
     * confirmed. Tapping such a post shows an "uploading" tip instead of opening its detail. An id
     * leaves the list when /community/post/add reports the same local id.
     */
    private List<Long> pendingPostIds;
    /**
     * True when onCreateView hands back the cached root view. In that case onViewCreated and
     * onActivityCreated skip setup, so the existing list, adapter and loaded items are kept and
     * the ad receiver is not registered a second time.
     */
    private boolean viewReused = false;

    /**
     * Drops a closed ad from the feed. For example, with items [post, 8, prom(pid 42), 8, post]
     * and a broadcast carrying id 42, the promo and the type 8 entry after it are removed, leaving
     * [post, 8, post].
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("id", -1);
            long ride = intent.getLongExtra("requestId", -1);
            // Both extras default to -1 when missing, so a broadcast with no id does nothing. Only
            // an id above 0 whose requestId differs from mRid changes the list.
            if (id > 0 && ride != mRid) {
                if (items == null || items.isEmpty()) return;
                for (Iterator<BaseItem> iterator = items.iterator(); iterator.hasNext(); ) {
                    BaseItem item = iterator.next();
                    if (item.itemType == 9
                            || item.itemType == 10
                            || item.itemType == 11
                            || item.itemType == 12) {
                        // Only CommunityPromItem rows of ad types 9–12 are compared. The
                        // instanceof check keeps the cast from failing if another class ever
                        // carries one of those type numbers.
                        if (item instanceof CommunityPromItem) {
                            if (((CommunityPromItem) item).pid == id) {
                                iterator.remove();
                                // Moves the same iterator one step further so the entry right
                                // after the ad can also be removed. Going through Iterator.remove,
                                // rather than the list, keeps the loop free of
                                // ConcurrentModificationException.
                                if (iterator.hasNext()) {
                                    item = iterator.next();
                                    if (item.itemType == 8) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                }

                // Removals shift the positions of later rows, so the whole adapter is refreshed
                // rather than single positions.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The three values are stored under "tid", "cid" and "position" and are read back in
     * onActivityCreated, where a missing key gives -1.
     */
    public static PostTagTopicFragment newInstance(long tagId, long categoryId, int position) {
        Bundle args = new Bundle();
        args.putLong("tid", tagId);
        args.putLong("cid", categoryId);
        args.putInt("position", position);
        PostTagTopicFragment fragment = new PostTagTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the base class already holds a rootView, that view is returned instead of inflating
        // a new one, and viewReused tells the later lifecycle steps to leave it as it is.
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
        // Finds the views, builds the list and adapter, wires the listeners and registers the ad
        // receiver only for a freshly inflated view.
        if (!viewReused) {
            loadingView = findViewById(R.id.view_loading);
            emptyView = findViewById(R.id.view_empty);

            listView = (RecyclerListView) findViewById(R.id.list_view);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(manager);

            // Starts with an empty list handed to the adapter. bindItemData and appendMessageItems
            // call setItems again after they change or replace this list.
            items = new ArrayList<>();
            adapter = new PostTagDetailAdapter(this, listView);
            adapter.setItems(items);
            listView.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onUpMore() {
                }

                @Override
                public void onBTMore() {
                    // Starts a load-more only when no request is pending. Clearing refreshing
                    // first sends the reply down the append path, and the current cursor tells the
                    // server where the previous page ended.
                    if (requestId == 0) {
                        refreshing = false;
                        requestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tagId, categoryId, position, startId, startIndex, listId);
                    }
                }
            });
            listView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int vId) {
                    if (adapter == null) return;
                    // Guards against a stale or negative position before the item is read from the
                    // adapter.
                    if (vId < 0 || vId >= adapter.getItemCount()) {
                        return;
                    }
                    BaseItem item = (BaseItem) adapter.getItem(vId);
                    if (item == null) {
                        return;
                    }

                    // Dispatches on item type. Post rows (6, 17, 18) open the post detail, ad rows
                    // 9–11 open their URL, ad row 12 plays its video, attach rows 3 and 4 open
                    // their URL, and attach row 16 opens the recommended user's page. Any other
                    // type does nothing on click.
                    if (isPostItem(item)) {
                        CommunityPostItem postItem = (CommunityPostItem) item;
                        logTrack("Click", postItem.logTrackInfo, null);
                        AdMonitor.addMonitorLog(getContext(), postItem.adTrackApiList, 2);
                        openTopicDetail(postItem.pid);
                    } else if (item.itemType == 9
                            || item.itemType == 10
                            || item.itemType == 11) {
                        // The ad rows log through logAdTrack while the other rows use logTrack.
                        // Each branch also passes the row's ad tracking list to AdMonitor before
                        // acting.
                        CommunityPromItem promItem = (CommunityPromItem) item;
                        logAdTrack("Click", promItem.logTrackInfo, null);
                        AdMonitor.addMonitorLog(getContext(), promItem.adTrackApiList, 2);
                        onQbb6Click(promItem.url);
                    } else if (item.itemType == 12) {
                        CommunityPromItem promItem = (CommunityPromItem) item;
                        logAdTrack("Click_Video", promItem.logTrackInfo, null);
                        AdMonitor.addMonitorLog(getContext(), promItem.adTrackApiList, 2);
                        playFileVideo(promItem.videoItem);
                    } else if (item.itemType == 3
                            || item.itemType == 4) {
                        CommunityPostTagAttachItem tagItem = (CommunityPostTagAttachItem) item;
                        onQbb6Click(tagItem.url);
                        logTrack("Click", tagItem.logTrackInfo, null);
                    } else if (item.itemType == 16) {
                        CommunityPostTagAttachItem pTagItem = (CommunityPostTagAttachItem) item;
                        if (pTagItem == null) return;
                        // Opens the community page of the user this attach row recommends, then
                        // logs the click with the row's tracking info.
                        Intent intent = MyCommunityActivity.buildIntent(getContext(), pTagItem.recommendUid);
                        startActivity(intent);
                        logTrack("Click", pTagItem.logTrackInfo, null);
                    }
                }
            });
            listView.setAdapter(adapter);

            // Listens for the local "ad_has_been_closed" broadcast handled by adReceiver.
            // onDestroy unregisters it.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ad_has_been_closed");
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(adReceiver, filter);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs even when the view is reused, so the host always holds a reference to this
        // instance.
        PostTagHostActivity activity = getHostActivity();
        if (activity != null) {
            activity.setTopicFragment(this);
        }

        if (!viewReused) {
            // The arguments are read only for a new view. For a reused view, the tag, category and
            // position already in the fields are kept.
            if (getArguments() != null) {
                tagId = getArguments().getLong("tid", -1);
                categoryId = getArguments().getLong("cid", -1);
                position = getArguments().getInt("position", -1);
            }

            // No network request is made here. The first content comes from the home info the
            // community manager cached for this tag, and a missing cache entry leads
            // bindCategoryResult to show the empty view.
            PostTagDetailCategoryRes res = BTEngine.singleton().getCommunityMgr().getPostTagHomeInfoCache(tagId);
            bindCategoryResult(res);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.detach();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (adReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(adReceiver);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the home-info reply started by onRefresh. It is accepted only while refreshing,
        // only for the pending requestId and only for this category. Accepting it clears requestId
        // and stops the host's refresh animation. A failed reply shows no error and leaves the
        // list unchanged.
        registerMessageReceiver("/community/post/tag/detail/category/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int rid = bundle.getInt("requestId", 0);
                long cid = bundle.getLong("cid", -1);
                // The cid default of -1 matches only a fragment whose categoryId is also -1. Any
                // other category ignores a reply that carries no cid.
                if (!refreshing || rid != requestId || categoryId != cid) {
                    return;
                }
                requestId = 0;
                PostTagHostActivity activity = getHostActivity();
                if (activity != null) {
                    activity.stopRefreshAnimation();
                }
                if (isMessageOK(msg)) {
                    // bindCategoryResult picks the category whose cid matches this fragment, so
                    // one home-info response can serve several category pages.
                    PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;
                    bindCategoryResult(res);
                }
            }
        });

        // Handles category item-list replies, both for refresh and for load-more. A reply is
        // accepted only when a request is pending, its id matches, and its cid and position match
        // this fragment's values, with position at 0 or above. The cid here defaults to 0 when
        // missing.
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int rid = bundle.getInt("requestId", 0);
                long cid = bundle.getLong("cid");
                int pos = bundle.getInt("position", -1);
                if (rid != requestId || requestId == 0 || categoryId != cid || position != pos || position < 0) {
                    return;
                }
                requestId = 0;
                // Only a refresh started the host's refresh animation, so only a refresh reply
                // stops it.
                if (refreshing) {
                    PostTagHostActivity activity = getHostActivity();
                    if (activity != null) {
                        activity.stopRefreshAnimation();
                    }
                }

                if (isMessageOK(msg)) {
                    PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;
                    // The refresh path takes the first category in the response rather than
                    // searching by cid, then rebuilds the whole list through bindItemData.
                    if (refreshing) {
                        if (res != null) {
                            BTViewUtils.setViewGone(loadingView);
                            List<PostTagCategory> categories = res.getList();
                            if (categories != null && !categories.isEmpty()) {
                                PostTagCategory topicCategory = categories.get(0);
                                if (topicCategory != null) {
                                    ItemDataList item = null;
                                    if (topicCategory != null && topicCategory.getItemDataList() != null) {
                                        item = topicCategory.getItemDataList();
                                    }
                                    PostTag postTag = null;
                                    if (res.getPostTag() != null) {
                                        postTag = res.getPostTag();
                                    }

                                    // Neither feed entries nor tag header data came back, so the
                                    // empty view is shown instead of an empty list.
                                    if (item == null && postTag == null) {
                                        BTViewUtils.setViewGone(loadingView);
                                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                                    } else {
                                        bindItemData(item, res.getPostTag());
                                    }
                                }
                            } else {
                                BTViewUtils.setViewGone(loadingView);
                                BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                            }
                        } else {
                            BTViewUtils.setViewGone(loadingView);
                            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                        }
                    } else {
                        // Load-more path: users in the response go into the shared user cache, and
                        // the cursor moves forward only when the category carries item data.
                        if (res != null) {
                            List<PostTagCategory> categories = res.getList();
                            if (categories != null && !categories.isEmpty()) {
                                PostTagCategory topicCategory = categories.get(0);
                                if (topicCategory != null) {
                                    ItemDataList item = topicCategory != null ? topicCategory.getItemDataList() : null;
                                    if (item != null) {
                                        List<User> users = null;
                                        if (item.getUserInfos() != null && !item.getUserInfos().isEmpty()) {
                                            users = item.getUserInfos();
                                        }
                                        if (users != null) {
                                            BTEngine.singleton().getCommunityMgr().updateUserListInCache(users);
                                        }
                                        // Null cursor fields fall back to listId 0, startId -1000
                                        // and startIndex 0, the same defaults bindItemData uses.
                                        listId = item.getListId() == null ? 0 : item.getListId();
                                        startId = item.getStartId() == null ? -1000 : item.getStartId();
                                        startIndex = item.getStartIdx() == null ? 0 : item.getStartIdx();
                                    }

                                    boolean hasMore;
                                    // No further page is expected when the server returns negative
                                    // values for all three cursor fields, or when the list is
                                    // empty. For example, listId -1, startId -1 and startIdx -1
                                    // give hasMore false. Null fields become 0 or -1000, so with
                                    // null fields the result depends only on whether the list is
                                    // empty.
                                    if ((startId < 0 && startIndex < 0 && listId < 0)
                                            || (items == null || items.isEmpty())) {
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                    }
                                    if (item != null && item.getList() != null) {
                                        appendMessageItems(item.getList(), hasMore);
                                    } else {
                                        // appendMessageItems is still called without entries so
                                        // that it removes the trailing type 7 entry left from the
                                        // previous page.
                                        appendMessageItems(null, hasMore);
                                    }
                                }
                            }
                        } else {
                            // A null response appends nothing and passes hasMore false, which
                            // removes the trailing load-more entry and stops further paging.
                            appendMessageItems(null, false);
                        }
                    }
                } else {
                    // A failed refresh shows the empty view, with its last flag true unlike the
                    // other empty-view calls, and shows an error. A failed load-more is silent.
                    if (refreshing) {
                        BTViewUtils.setViewGone(loadingView);
                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                        CommonUI.showError(getContext(), getErrorInfo(msg));
                    }
                }
            }
        });

        // Follow reply. The wait dialog from followUser or onClickFollow is hidden whatever the
        // result. Rows change only on success with need_refresh set. The relation from the
        // response, 0 when missing, is written into every matching row, and toasts are skipped
        // while the fragment is paused.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if (bundle.getBoolean("need_refresh", false)) {
                        UserRelationRes res = (UserRelationRes) msg.obj;
                        int ship = 0;
                        if (res != null && res.getRelation() != null) {
                            ship = res.getRelation();
                        }
                        long uid = bundle.getLong("uid", 0);
                        updateFollowState(uid, ship);
                        if (!mPause) {
                            // Relation 1 or 2 gives the follow-success tip, and any other value
                            // gives the unfollow-success tip.
                            if (ship == 1 || ship == 2) {
                                CommonUI.showTipInfo(getContext(), R.string.str_community_follow_success);
                            } else {
                                CommonUI.showTipInfo(getContext(), R.string.str_community_unfollow_success);
                            }
                        }
                    }
                } else {
                    if (!mPause) {
                        // Network failures are reported by their arg1 code. Other failures show
                        // the error info carried in the message.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Like reply. The bundle holds the state that was requested. On failure it is flipped, so
        // the row returns to its earlier state, and success stays false so the count is left
        // alone. For example, requesting like=true and failing sets isLiked to false with likeNum
        // unchanged.
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean like = false;
                long postId = 0;
                if (msg.getData() != null) {
                    postId = msg.getData().getLong("community_post_id", 0);
                    like = msg.getData().getBoolean("community_post_like", false);
                }
                boolean success = false;
                if (isMessageOK(msg)) {
                    success = true;
                } else {
                    like = !like;
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
                updateLikeState(postId, like, success);
            }
        });

        // A new comment raises commentNum by one on every row with this post id.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateCommentCount(postId, 0, true);
                }
            }
        });
        // Deleting a comment removes the comment and the reply_num replies under it. For example,
        // commentNum 3 and replyNum 5 with reply_num 2 become 2 and 3, and both values are clamped
        // at 0.
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                int replyNum = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    updateCommentCount(postId, replyNum, false);
                }
            }
        });
        // Reply add and delete change only replyNum, by one, and deletion is clamped at 0.
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyCount(postId, true);
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyCount(postId, false);
                }
            }
        });
        // Upload reply for a post added by addSelfPost. Only local ids still in pendingPostIds are
        // handled, and a zero id or an empty pending list returns at once.
        registerMessageReceiver("/community/post/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long localPostId = 0;
                    if (msg.getData() != null) {
                        localPostId = msg.getData().getLong("community_local_post_id", 0);
                    }
                    if (pendingPostIds == null || pendingPostIds.isEmpty() || localPostId == 0)
                        return;
                    if (pendingPostIds.contains(localPostId)) {
                        Post newPost = null;
                        PostRes res = (PostRes) msg.obj;
                        if (res != null) {
                            newPost = res.getPost();
                        }
                        // The row is found by its local id. It takes the server's post when the
                        // response has one, and otherwise only has its localState reset to 0.
                        updatePostItem(localPostId, newPost);
                        // Long.valueOf makes this call List.remove(Object). With a plain long, the
                        // int-index overload would not apply and the call would not compile, and
                        // removing by index would be the wrong operation anyway.
                        pendingPostIds.remove(Long.valueOf(localPostId));
                    }
                }
            }
        });
    }

    /**
     * Applies a cached or fetched home-info response. A null response or an empty category list
     * shows the empty view. Otherwise the category whose cid equals categoryId is picked, and
     * categories with a null cid are skipped. When none matches, only the tag header can be shown.
     */
    private void bindCategoryResult(PostTagDetailCategoryRes res) {
        if (res != null) {
            BTViewUtils.setViewGone(loadingView);
            List<PostTagCategory> categories = res.getList();
            if (categories != null && !categories.isEmpty()) {
                PostTagCategory topicCategory = null;
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getCid() != null
                            && categories.get(i).getCid() == categoryId) {
                        topicCategory = categories.get(i);
                        break;
                    }
                }
                ItemDataList item = null;
                if (topicCategory != null && topicCategory.getItemDataList() != null) {
                    item = topicCategory.getItemDataList();
                }
                PostTag postTag = null;
                if (res.getPostTag() != null) {
                    postTag = res.getPostTag();
                }
                // When there is no matching category data and no tag, the empty view is shown.
                // Otherwise bindItemData builds the list from whichever of the two exists.
                if (item == null && postTag == null) {
                    BTViewUtils.setViewGone(loadingView);
                    BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                } else {
                    bindItemData(item, res.getPostTag());
                }
            } else {
                BTViewUtils.setViewGone(loadingView);
                BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
            }
        } else {
            BTViewUtils.setViewGone(loadingView);
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
        }
    }

    /**
     * Rebuilds the whole feed into a new list. Header rows come from the tag's attach items, then
     * the parsed feed entries follow, with a type 8 entry after each row. Rows already on screen
     * for the same post, ad or recommendation are reused and updated in place. At the end the new
     * list replaces the old one in the field and in the adapter.
     */
    private void bindItemData(ItemDataList data, PostTag tag) {
        // This local list shadows the field. Inside this method, items is the list being built and
        // this.items is the list still on screen, which is searched for rows to reuse.
        List<BaseItem> items = new ArrayList<>();
        if (tag != null) {//添加头部tag数据，来自tag
            List<PostTagAttachItem> tagItems = tag.getAttachItems();
            if (tagItems != null && !tagItems.isEmpty()) {
                for (int i = 0; i < tagItems.size(); i++) {
                    PostTagAttachItem attachItem = tagItems.get(i);
                    if (attachItem != null && attachItem.getType() != null) {
                        // Maps attach types to row types: 0→2, 1→4, 2→5, 3→3 and 4→16. The click
                        // handler uses row types 3, 4 and 16.
                        switch (attachItem.getType()) {
                            case 0:
                                items.add(new CommunityPostTagAttachItem(2, attachItem));
                                break;
                            case 1:
                                items.add(new CommunityPostTagAttachItem(4, attachItem));
                                break;
                            case 2:
                                items.add(new CommunityPostTagAttachItem(5, attachItem));
                                break;
                            case 3:
                                items.add(new CommunityPostTagAttachItem(3, attachItem));
                                break;
                            case 4:
                                items.add(new CommunityPostTagAttachItem(16, attachItem));
                                break;
                        }
                        items.add(new BaseItem(8));
                    }
                }
            }
        }

        if (data != null) {
            List<User> users = null;
            if (data.getUserInfos() != null && !data.getUserInfos().isEmpty()) {
                users = data.getUserInfos();
            }
            if (users != null) {
                // Users sent with the page go into the community manager's user cache before the
                // rows are built.
                BTEngine.singleton().getCommunityMgr().updateUserListInCache(users);
            }
            boolean hasMore;
            // Null cursor fields become listId 0, startId -1000 and startIndex 0, and the next
            // load-more sends these values back.
            listId = data.getListId() == null ? 0 : data.getListId();
            startId = data.getStartId() == null ? -1000 : data.getStartId();
            startIndex = data.getStartIdx() == null ? 0 : data.getStartIdx();
            Gson g = GsonUtil.createGson();
            List<MItemData> list = data.getList();
            // The ad blacklist is read once and checked for every ad entry in this page.
            HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();

            if (list != null && !list.isEmpty()) {
                // A short page, under 20 entries, or a cursor still at its defaults means no
                // further page. For example, 25 entries with startId 500 give hasMore true, while
                // 25 entries with startId and startIdx both null give startId -1000 and startIndex
                // 0, so hasMore is false.
                if (list.size() < 20 || (startId == -1000 && startIndex == 0)) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                Post post = null;
                AdFlow flow = null;
                RecommendUsers users2 = null;
                PostTagFeedItemList tagList = null;
                long pid = -1;
                for (int i = 0; i < list.size(); i++) {
                    MItemData item = list.get(i);
                    if (item != null && item.getType() != null) {
                        int type = item.getType();
                        // Type 1 entries hold post JSON. An entry that fails to parse is dropped
                        // and the loop goes on with the next one.
                        if (type == 1) {
                            if (!TextUtils.isEmpty(item.getData())) {
                                try {
                                    post = g.fromJson(item.getData(), Post.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    post = null;
                                }
                                if (post != null) {
                                    if (post.getId() != null) {
                                        pid = post.getId();
                                    }
                                    CommunityPostItem mItem = null;
                                    if (this.items != null) {
                                        // Reuses an on-screen type 6 row for the same post and
                                        // updates it with the new data. Removing it from the old
                                        // list keeps a second entry with the same id from matching
                                        // it again.
                                        for (int j = 0; j < this.items.size(); j++) {
                                            BaseItem oldItem = this.items.get(j);
                                            if (oldItem != null && oldItem.itemType == 6) {
                                                CommunityPostItem postItem = (CommunityPostItem) oldItem;
                                                if (postItem.pid == pid) {
                                                    postItem.update(post, getContext());
                                                    mItem = postItem;
                                                    this.items.remove(j);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (mItem == null) {
                                        mItem = new CommunityPostItem(6, post, getContext());
                                    }
                                    CommunityMediaBannerItem mediaBannerItem = null;
                                    if (mItem.mMediaBanner != null) {
                                        mediaBannerItem = mItem.mMediaBanner;
                                    }
                                    // Posts whose media banner item has type 7 or 8 are rebuilt as
                                    // rows of type 17 or 18. The fresh row replaces the reused or
                                    // new type 6 row just chosen.
                                    if (mediaBannerItem != null) {
                                        if (mediaBannerItem.itemType == 7) {
                                            mItem = new CommunityPostItem(17, post, false, getContext());
                                        } else if (mediaBannerItem.itemType == 8) {
                                            mItem = new CommunityPostItem(18, post, false, getContext());
                                        }
                                    }
                                    mItem.singleLineHeight = lineHeight;
                                    items.add(mItem);
                                    items.add(new BaseItem(8));
                                }
                            }
                        } else if (type == 5) {
                            if (!TextUtils.isEmpty(item.getData())) {
                                try {
                                    flow = g.fromJson(item.getData(), AdFlow.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    flow = null;
                                }
                                if (flow != null) {
                                    if (flow.getAid() != null) {
                                        pid = flow.getAid();
                                    }
                                    if (flow.getType() != null && flow.getType() == 1320
                                            && flow.getFlowType() != null) {
                                        int flowType = flow.getFlowType();
                                        boolean inBlackList = BTEngine.singleton().getConfig().isInAdBlackList(blackMap, flow);
                                        if (inBlackList) continue;

                                        CommunityPromItem mItem = null;
                                        // Flow types 6, 7, 8 and 9 become ad rows 9, 10, 11 and
                                        // 12. For each, an on-screen row of the same type and ad
                                        // id is reused and taken out of the old list. Any other
                                        // flow type adds nothing.
                                        if (flowType == 6) {
                                            if (this.items != null) {
                                                for (int j = 0; j < this.items.size(); j++) {
                                                    BaseItem oldItem = this.items.get(j);
                                                    if (oldItem != null && oldItem.itemType == 9) {
                                                        CommunityPromItem promItem = (CommunityPromItem) oldItem;
                                                        if (promItem.pid == pid) {
                                                            promItem.update(flow);
                                                            mItem = promItem;
                                                            this.items.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (mItem == null) {
                                                mItem = new CommunityPromItem(9, flow);
                                            }
                                        } else if (flowType == 7) {
                                            if (this.items != null) {
                                                for (int j = 0; j < this.items.size(); j++) {
                                                    BaseItem oldItem = this.items.get(j);
                                                    if (oldItem != null && oldItem.itemType == 10) {
                                                        CommunityPromItem promItem = (CommunityPromItem) oldItem;
                                                        if (promItem.pid == pid) {
                                                            promItem.update(flow);
                                                            mItem = promItem;
                                                            this.items.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (mItem == null) {
                                                mItem = new CommunityPromItem(10, flow);
                                            }
                                        } else if (flowType == 8) {
                                            if (this.items != null) {
                                                for (int j = 0; j < this.items.size(); j++) {
                                                    BaseItem oldItem = this.items.get(j);
                                                    if (oldItem != null && oldItem.itemType == 11) {
                                                        CommunityPromItem promItem = (CommunityPromItem) oldItem;
                                                        if (promItem.pid == pid) {
                                                            promItem.update(flow);
                                                            mItem = promItem;
                                                            this.items.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (mItem == null) {
                                                mItem = new CommunityPromItem(11, flow);
                                            }
                                        } else if (flowType == 9) {
                                            if (this.items != null) {
                                                for (int j = 0; j < this.items.size(); j++) {
                                                    BaseItem oldItem = this.items.get(j);
                                                    if (oldItem != null && oldItem.itemType == 12) {
                                                        CommunityPromItem promItem = (CommunityPromItem) oldItem;
                                                        if (promItem.pid == pid) {
                                                            promItem.update(flow);
                                                            mItem = promItem;
                                                            this.items.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (mItem == null) {
                                                mItem = new CommunityPromItem(12, flow);
                                            }
                                        }
                                        if (mItem != null) {
                                            // positionInItems holds the entry's index in the
                                            // server page, not its index in the built list.
                                            mItem.positionInItems = i;
                                            mItem.lastInScreen = false;
                                            items.add(mItem);
                                            items.add(new BaseItem(8));
                                        }
                                    }
                                }
                            }
                        } else if (type == 3) {
                            if (!TextUtils.isEmpty(item.getData())) {
                                try {
                                    users2 = g.fromJson(item.getData(), RecommendUsers.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    users2 = null;
                                }
                                if (users2 != null) {
                                    CommunityRecUserItem mItem = null;
                                    if (this.items != null) {
                                        for (int j = 0; j < this.items.size(); j++) {
                                            BaseItem oldItem = this.items.get(j);
                                            if (oldItem != null && oldItem.itemType == 14) {
                                                CommunityRecUserItem postItem = (CommunityRecUserItem) oldItem;
                                                postItem.update(users2);
                                                mItem = postItem;
                                                this.items.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    if (mItem == null) {
                                        mItem = new CommunityRecUserItem(14, users2);
                                    }
                                    items.add(mItem);
                                    items.add(new BaseItem(8));
                                }
                            }
                        } else if (type == 6) {
                            if (!TextUtils.isEmpty(item.getData())) {
                                try {
                                    tagList = g.fromJson(item.getData(), PostTagFeedItemList.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    tagList = null;
                                }
                                if (tagList != null) {
                                    CommunityPostTagsItem mItem = new CommunityPostTagsItem(tagList.getList(), 15);
                                    items.add(mItem);
                                    items.add(new BaseItem(8));
                                }
                            }
                        }
                    }
                }
                // The type 7 entry is added last and only when another page is expected.
                // appendMessageItems removes it before adding the next page.
                if (hasMore) {
                    items.add(new BaseItem(7));
                }
            }
        }

        // The old list is emptied only after the reuse searches are done, and then the field is
        // pointed at the new list.
        BTViewUtils.setViewGone(loadingView);
        if (this.items != null) {
            this.items.clear();
        }
        this.items = items;
        if (this.items.isEmpty()) {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
        } else {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), false, false);
        }
        // When no adapter exists yet, one is built and attached to the list view with the new
        // list. Otherwise the existing adapter gets the new list and refreshes fully.
        if (adapter == null) {
            adapter = new PostTagDetailAdapter(this, listView);
            adapter.setItems(this.items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(this.items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one more page to the end of the feed. The last type 7 entry is removed first, found by
     * searching from the end, and then every parsed entry becomes a fresh row. Unlike
     * bindItemData, no on-screen row is reused, so an entry repeated across pages produces a
     * second row.
     */
    private void appendMessageItems(List<MItemData> list, boolean hasMore) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            if (items.size() > 0) {
                BaseItem base;
                for (int i = items.size() - 1; i >= 0; i--) {
                    base = items.get(i);
                    if (base != null && base.itemType == 7) {
                        items.remove(i);
                        break;
                    }
                }
            }
        }

        HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        if (list != null) {
            Gson g = GsonUtil.createGson();
            Post post = null;
            AdFlow flow = null;
            RecommendUsers users = null;
            PostTagFeedItemList tagList = null;
            CommunityPromItem item = null;
            // The parse variables outlive each pass. Each branch assigns its own variable before
            // use, so a parse failure sets it to null and the entry is skipped.
            for (int i = 0; i < list.size(); i++) {
                MItemData mItem = list.get(i);
                if (mItem != null && mItem.getType() != null) {
                    int type = mItem.getType();
                    if (type == 1) {
                        if (!TextUtils.isEmpty(mItem.getData())) {
                            try {
                                post = g.fromJson(mItem.getData(), Post.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                post = null;
                            }
                            if (post != null) {
                                // The same media-banner rule as bindItemData applies: banner type
                                // 7 gives row 17, banner type 8 gives row 18, and otherwise the
                                // row stays at type 6.
                                CommunityPostItem item2 = new CommunityPostItem(6, post, getContext());
                                CommunityMediaBannerItem mediaBannerItem = null;
                                if (item2.mMediaBanner != null) {
                                    mediaBannerItem = item2.mMediaBanner;
                                }
                                if (mediaBannerItem != null) {
                                    if (mediaBannerItem.itemType == 7) {
                                        item2 = new CommunityPostItem(17, post, false, getContext());
                                    } else if (mediaBannerItem.itemType == 8) {
                                        item2 = new CommunityPostItem(18, post, false, getContext());
                                    }
                                }

                                items.add(item2);
                                items.add(new BaseItem(8));
                            }
                        }
                    } else if (type == 5) {
                        if (!TextUtils.isEmpty(mItem.getData())) {
                            try {
                                flow = g.fromJson(mItem.getData(), AdFlow.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                flow = null;
                            }
                            if (flow != null) {
                                int type2 = -1;
                                if (flow.getType() != null) {
                                    type2 = flow.getType();
                                }
                                // The blacklist check runs before the ad type is examined. A
                                // blacklisted ad adds neither a row nor a type 8 entry.
                                boolean isInblack = BTEngine.singleton().getConfig().isInAdBlackList(blackMap, flow);
                                if (!isInblack) {
                                    item = null;
                                    // Ad rows are chosen here by the ad's own type, 1300–1303 for
                                    // rows 9–12, not by flow type as in bindItemData. Any other ad
                                    // type adds nothing.
                                    if (type2 == 1300) {
                                        item = new CommunityPromItem(9, flow);
                                    } else if (type2 == 1301) {
                                        item = new CommunityPromItem(10, flow);
                                    } else if (type2 == 1302) {
                                        item = new CommunityPromItem(11, flow);
                                    } else if (type2 == 1303) {
                                        item = new CommunityPromItem(12, flow);
                                    }
                                    if (item != null) {
                                        item.positionInItems = i;
                                        item.lastInScreen = false;
                                        this.items.add(item);
                                        this.items.add(new BaseItem(8));
                                    }
                                }

                            }
                        }
                    } else if (type == 3) {
                        if (!TextUtils.isEmpty(mItem.getData())) {
                            try {
                                users = g.fromJson(mItem.getData(), RecommendUsers.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                users = null;
                            }
                            if (users != null) {
                                CommunityRecUserItem cItem = new CommunityRecUserItem(14, users);
                                items.add(cItem);
                                items.add(new BaseItem(8));
                            }
                        }
                    } else if (type == 6) {//标签模块
                        if (!TextUtils.isEmpty(mItem.getData())) {
                            try {
                                tagList = g.fromJson(mItem.getData(), PostTagFeedItemList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                tagList = null;
                            }
                            if (tagList != null) {
                                CommunityPostTagsItem tagsItem = new CommunityPostTagsItem(tagList.getList(), 15);
                                items.add(tagsItem);
                                items.add(new BaseItem(8));
                            }
                        }
                    }
                }
            }
        }
        // The load-more entry comes back only when more pages are expected and this page held
        // entries. An empty or null page therefore ends paging.
        if (hasMore && list != null && !list.isEmpty()) {
            items.add(new BaseItem(7));
        }

        if (adapter == null) {
            adapter = new PostTagDetailAdapter(this, listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The like request is sent after a 200 ms delay on the application handler. If that handler is
     * null, no request is made.
     */
    @Override
    public void onLike(final long postId, final long uid, final boolean success, String trackInfo) {
        if (MyApplication.mHandler != null) {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getCommunityMgr().requestPostLike(postId, uid, success);
                }
            }, 200);
        }
    }

    @Override
    public void onComment(long postId, boolean highlight, String trackInfo) {
        // A highlighted tap opens the comment composer for the post, but a user with an empty user
        // name gets the fix-name dialog instead. A plain tap logs the click and opens the post
        // detail with from_comment set.
        if (highlight) {
            if (Utils.isEmptyUserName()) {
                CommonUI.showFixNameErrorDlg(getContext(), 1, postId);
            } else {
                Intent intent = new Intent(getContext(), CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", postId);
                startActivity(intent);
            }
        } else {
            logTrack("Click", trackInfo, null);
            Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", postId);
            intent.putExtra("community_from_comment", true);
            startActivity(intent);
        }
    }

    @Override
    public void onMoreClick(long postId, long localPid) {
        // findPostItem is called with the local pid, and its result, which may be null when the
        // list holds no posts, is passed to the host's share action.
        if (getHostActivity() != null) {
            getHostActivity().onShare(findPostItem(localPid));
        }
    }

    @Override
    public void onFollow(long toUid, long uid, String trackInfo) {
        followUser(uid, toUid, trackInfo);
    }

    @Override
    public void onAllTopicClick(long postId, String trackInfo) {
        logTrack("Click", trackInfo, null);
        // Posts still waiting for upload confirmation cannot open a detail page yet, so a tip is
        // shown instead.
        if (pendingPostIds != null && !pendingPostIds.isEmpty() && pendingPostIds.contains(postId)) {
            CommonUI.showTipInfo(getContext(), R.string.str_show_isuploading_toast);
        } else {
            openTopicDetail(postId);
        }
    }

    @Override
    public void onSingleClick(int itemType, long postId) {
        // A single-media tap opens the media starting at index 0, and a thumbnail tap starts at
        // the tapped index.
        openPostMedia(0, postId, itemType);
    }

    @Override
    public void onThumbClick(int itemType, long postId, int firstId) {
        openPostMedia(firstId, postId, itemType);
    }

    @Override
    public void onAvatarClick(long toUid) {
        startActivity(MyCommunityActivity.buildIntent(getContext(), toUid));
    }

    @Override
    public void onShareTagClick(String url) {
        onQbb6Click(url);
    }

    @Override
    public void onContentClick(long pid, String track) {
        logTrack("Click", track, null);
        if (pendingPostIds != null && !pendingPostIds.isEmpty() && pendingPostIds.contains(pid)) {
            CommonUI.showTipInfo(getContext(), R.string.str_show_isuploading_toast);
        } else {
            openTopicDetail(pid);
        }
    }

    @Override
    public void onPostTagClick(String url, long tagId, String tagName) {
        // A tag with no URL opens a new tag page for that tag id and name. Otherwise the URL is
        // followed.
        if (TextUtils.isEmpty(url)) {
            startActivity(PostTagHostActivity.buildIntent(getContext(), tagId, tagName));
        } else {
            onQbb6Click(url);
        }
    }

    @Override
    public void onRecommAvatarClick(long toUid, String trackInfo) {
        AliAnalytics.logCommunityV3("Community_Batch_Follow_List", "Click", trackInfo);
        toOwn(toUid);
    }

    protected void toOwn(long toUid) {
        startActivity(MyCommunityActivity.buildIntent(getContext(), toUid));
    }

    /**
     * Shows the wait dialog, which the /community/user/follow handler hides, and asks to follow
     * toUid on behalf of uid.
     */
    private void followUser(long uid, long toUid, String trackInfo) {
        showWaitDialog();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(uid, toUid, true);
    }

    /**
     * Writes a new relation into every row that shows the given user: post authors, the brand user
     * inside type 16 attach rows, and type 14 recommendation rows. Adapter notification happens
     * only if something was touched, and any type 14 row counts as touched whatever its users.
     */
    private void updateFollowState(long fromUid, int ship) {
        boolean hasChange = false;
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                BaseItem item = this.items.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.uid == fromUid) {
                        if (postItem.userItem != null) {
                            postItem.userItem.relation = ship;
                            // isRefresh is cleared on each post row whose author matches, together
                            // with the relation.
                            postItem.isRefresh = false;
                        }
                        hasChange = true;
                    }
                } else if (item != null && item.itemType == 16) {
                    CommunityPostTagAttachItem attachItem = (CommunityPostTagAttachItem) item;
                    PostTagBrandUserItem brandUserItem = null;
                    if (attachItem != null) {
                        brandUserItem = attachItem.mBrandUserItem;
                    }
                    CommunityUserItem userItem = null;
                    if (brandUserItem != null && brandUserItem.mUserItem != null) {
                        userItem = brandUserItem.mUserItem;
                    }
                    if (userItem != null && userItem.uid == fromUid) {
                        userItem.relation = ship;
                        hasChange = true;
                    }
                } else if (item != null && item.itemType == 14) {
                    CommunityRecUserItem recUserItem = (CommunityRecUserItem) item;
                    recUserItem.updateShip(fromUid, ship);
                    hasChange = true;
                }
            }
        }
        if (hasChange && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only type 6 rows are searched. For the matching post, a video post plays its first video
     * file, and any other post opens the large image viewer at firstIndex with the file data
     * CommunityUtils derives from the row.
     */
    private void openPostMedia(int firstIndex, long postId, int itemType) {
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == itemType
                    && itemType == 6) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (postId == postItem.pid) {
                    AdMonitor.addMonitorLog(getContext(), postItem.adTrackApiList, 2);
                    if (postItem.isVideo) {
                        Flurry.logEventCommunityVideoPlay();
                        FileItem fileItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                        if (fileItem != null) {
                            BTVideoUtils.playVideo(this, 0, 0, fileItem.local,
                                    fileItem.fileData, false, false, false, PostTagTopicFragment.this);
                        }
                    } else {
                        openLargeView(CommunityUtils.getFiles(postItem.fileItemList),
                                firstIndex, CommunityUtils.getGsonList(postItem.fileItemList),
                                CommunityUtils.getRadioFiles(postItem.fileItemList),
                                CommunityUtils.getWidths(postItem.fileItemList),
                                CommunityUtils.getHeights(postItem.fileItemList),
                                CommunityUtils.getFitType(postItem.fileItemList));
                    }
                    break;
                }
            }
        }
    }

    private void openLargeView(ArrayList<String> picList, int firstIndex, ArrayList<String> gsonList, ArrayList<String> radios, ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(getContext(), BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, picList, firstIndex, gsonList, radios, widths, heights, fitTypes);
        startActivity(intent);
    }

    private void openTopicDetail(long postId) {
        Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", postId);
        startActivity(intent);
    }

    /**
     * Marks each intent passed through this hook with from_community=true.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_community", true);
    }

    private void playFileVideo(FileItem item) {
        // The context is cast to BaseActivity, so this requires the host activity to be one.
        FileDataUtils.playVideo((BaseActivity) getContext(), item);
    }

    private void logTrack(String event, String trackInfo, HashMap<String, String> arg) {
        AliAnalytics.logCommunityV3(getPageName(), event, trackInfo, arg);
    }

    private void logAdTrack(String event, String trackInfo, HashMap<String, String> arg) {
        AliAnalytics.logAdV3(getPageName(), event, trackInfo, arg);
    }

    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    // Falls back to the last post item in the list when no pid matches
    private CommunityPostItem findPostItem(long localPid) {
        // Returns null only when the list holds no rows of types 6, 17 or 18.
        CommunityPostItem mItem = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    mItem = postItem;
                    if (postItem.pid == localPid) {
                        break;
                    }
                }
            }
        }
        return mItem;
    }

    /**
     * Applies a like reply to the first row with this post id and clears its zaning flag. likeNum
     * moves only when the server confirmed the change. For example, likeNum 10 becomes 11 for a
     * successful like and 9 for a successful unlike.
     */
    private void updateLikeState(long postId, boolean like, boolean success) {
        boolean hasUpdated = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        postItem.isLiked = like;
                        postItem.zaning = false;
                        if (success) {
                            if (like) {
                                postItem.likeNum++;
                            } else {
                                postItem.likeNum--;
                            }
                        }
                        hasUpdated = true;
                        break;
                    }
                }
            }
        }

        if (hasUpdated && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike updateLikeState, every row with the post id is updated, and the adapter is notified
     * even when no row matched.
     */
    private void updateCommentCount(long postId, int replyNum, boolean add) {
        if (this.items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        if (add) {
                            postItem.commentNum++;
                        } else {
                            postItem.commentNum--;
                            if (postItem.commentNum < 0) {
                                postItem.commentNum = 0;
                            }
                            postItem.replyNum = postItem.replyNum - replyNum;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes replyNum on every row with the post id, clamping at 0 when a reply is deleted, and
     * always notifies the adapter.
     */
    private void updateReplyCount(long postId, boolean add) {
        if (this.items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        if (add) {
                            postItem.replyNum++;
                        } else {
                            postItem.replyNum--;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first post row whose pid equals the local id given to addSelfPost and refreshes
     * only that position.
     */
    private void updatePostItem(long localPid, Post newPost) {
        if (items == null || items.isEmpty()) return;
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (isPostItem(item)) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (postItem.pid == localPid) {
                    if (newPost != null) {
                        postItem.update(newPost, getContext());
                    } else {
                        postItem.localState = 0;
                    }
                    pos = i;
                    break;
                }
            }
        }
        if (pos >= 0 && adapter != null) {
            adapter.notifyItemChanged(pos);
        }
    }

    private boolean isPostItem(BaseItem item) {
        if (item == null) return false;
        // Types 6, 17 and 18 are post rows built from CommunityPostItem, so the casts after this
        // check are valid.
        return item.itemType == 6 ||
                item.itemType == 18 ||
                item.itemType == 17;
    }

    private PostTagHostActivity getHostActivity() {
        // Returns null when the fragment is detached, because there is no context, or when it sits
        // in another activity. Callers check for null before using the result.
        Context context = getContext();
        if (context instanceof PostTagHostActivity) {
            return (PostTagHostActivity) context;
        }
        return null;
    }

    @Override
    public boolean isContentEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public boolean onRefresh() {
        // Starts a refresh only when no request is pending and returns whether one was started.
        // The cursor is reset to 0 so paging restarts after the new first page.
        if (requestId == 0) {
            refreshing = true;
            startId = 0;
            startIndex = 0;
            listId = 0;
            // The reply may come through either the home-info handler or the item-list handler,
            // and both require the requestId, category and refreshing state set here.
            requestId = BTEngine.singleton().getCommunityMgr().requestPostTagHomeInfo(tagId, null, categoryId, position);
            return true;
        }
        return false;
    }

    @Override
    public void onVisible() {
        // Passes visibility on to the adapter so its list can resume. Nothing is done before the
        // adapter exists.
        if (adapter != null) {
            adapter.resumeRecyclerView();
        }
    }

    @Override
    public void showLoadingView() {
        BTViewUtils.setViewVisible(loadingView);
    }

    @Override
    public long getCid() {
        return categoryId;
    }

    /**
     * Adds the user's own post to the feed right away. The first post held by the community
     * manager becomes a type 6 row, and nothing happens if there is no such post or no adapter
     * yet.
     */
    public void addSelfPost() {
        Post post = BTEngine.singleton().getCommunityMgr().getFirstPost();
        if (post == null || adapter == null) return;
        CommunityPostItem item = new CommunityPostItem(6, post, getContext());
        // When the post has no author data, the row's user is filled from the signed-in user's id,
        // avatar, screen name and gender.
        if (item.userItem == null) {
            UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
            if (userData != null) {
                User user = new User();
                user.setUid(userData.getUID());
                user.setAvatar(userData.getAvatar());
                user.setDisplayName(userData.getScreenName());
                user.setGender(userData.getGender());
                item.userItem = new CommunityUserItem(6, user, null);
            }
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        if (pendingPostIds == null) {
            pendingPostIds = new ArrayList<>();
        }
        // The post id is recorded as pending so taps are blocked until the /community/post/add
        // reply replaces this row's data.
        if (post.getId() != null) {
            pendingPostIds.add(post.getId());
        }
        int pos = 0;
        // Inserts before the first entry whose type is 6 or more other than 8, which puts the post
        // after leading header rows of types 2–5 and their type 8 entries. For example, [2, 8, 4,
        // 8, 6, 8] gives position 4.
        for (BaseItem baseItem : items) {
            if (baseItem.itemType >= 6 && baseItem.itemType != 8) {
                break;
            }
            pos++;
        }

        items.add(pos, item);
        // Each insert is reported right after it is made, so the adapter sees positions that match
        // the list at every step.
        adapter.notifyItemInserted(pos);
        items.add(pos + 1, new BaseItem(8));
        adapter.notifyItemInserted(pos + 1);
    }

    @Override
    public void onClickFollow(long uid, String trackInfo) {
        showWaitDialog();
        // Passes 0 as the first argument instead of a user id and logs the tap as a follow. The
        // wait dialog is closed by the follow reply handler.
        BTEngine.singleton().getCommunityMgr().requestUserFollow(0, uid, true);
        logTrack("Follow", trackInfo, null);
    }

    @Override
    public void onItemArticleClick(String url, String trackInfo) {
        // Article rows without a URL ignore the tap and log nothing.
        if (!TextUtils.isEmpty(url)) {
            onQbb6Click(url);
            logTrack("Click", trackInfo, null);
        }
    }

    @Override
    public void onItemVideoClick(FileItem videoItem, String trackInfo) {
        if (videoItem != null) {
            // A video with file data plays through the fragment-based player. One without file
            // data goes to the activity-based player with the whole FileItem, which requires the
            // context to be an Activity.
            if (videoItem.fileData != null) {
                BTVideoUtils.playVideo(this, 0, 0, videoItem.local,
                        videoItem.fileData, false, false, false, PostTagTopicFragment.this);
            } else {
                BTVideoUtils.playVideo((Activity) getContext(), videoItem);
            }
            logTrack("Click_Video", trackInfo, null);
        }
    }
}
