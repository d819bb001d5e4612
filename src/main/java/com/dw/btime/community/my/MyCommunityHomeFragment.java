/*
 * Renders one category tab of a community user's home page as a RecyclerView of cards parsed from
 * server MItemData, and keeps those cards in step with events raised elsewhere in the app. Data
 * seeded through initCommunityListData is shown once onActivityCreated sets dataReady while the
 * tab is visible. An empty tab that becomes visible calls refreshList instead; that reply, like
 * later pages from onBTMore, comes back as a BTMessageLooper message. Every handler registered in
 * onRegisterMessageReceiver edits the shared items list in place and then notifies the one
 * HomeCardAdapter. The paging cursors startId, startIdx and listId carry state from each reply
 * into the next request, and requestId keeps a second request from starting.
 */
package com.dw.btime.community.my;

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

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.community.CommunityDetailBaseActivity;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.adapter.CommunityPostOperImpl;
import com.dw.btime.community.adapter.MyCommunityHomeCardAdapter;
import com.dw.btime.community.item.CardTitleItem;
import com.dw.btime.community.item.CommunityEmptyItem;
import com.dw.btime.community.item.LibArticleItem;
import com.dw.btime.community.posttag.items.TopicRelatedTagItem;
import com.dw.btime.community.posttag.items.TopicRelatedViewMoreItem;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.community.view.CommunityMediaBannerItem;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;
import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.bravero.webser.community.api.ItemDataList;
import com.bravero.webser.community.api.ItemDataListRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTagDetailSimple;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserAnswerCard;
import com.dw.btime.dto.community.UserArticleCard;
import com.dw.btime.dto.community.UserEventCard;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.btime.dto.community.UserPostCard;
import com.dw.btime.dto.community.UserPostTagCard;
import com.bravero.webser.community.api.UserRelationRes;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.library.LibArticle;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.engine.dao.IdeaQuestionDao;
import com.dw.btime.event.EventPostListActivity;
import com.dw.btime.event.view.EventTopicItem;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.parenting.interfaces.OnParentingIdeaListener;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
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
 * Implements the tab callbacks (cid, type, page name, list seeding and refresh), the resume logger
 * and the load-more listener. onViewCreated registers this fragment as listView's load-more
 * listener, so onBTMore runs from the list itself.
 */
public class MyCommunityHomeFragment extends BaseFragment implements IMyCommunityInitialData, OnResumeLog,
        OnTabFragmentCallback, OnLoadMoreListener {
    //view
    private MyCommunityActivity activity;
    /**
     * Loading indicator shown by showLoading, and hidden by a successful home-info reply or by any
     * list-page reply that matches this fragment.
     */
    private View loadingView;

    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    //data
    private List<MItemData> itemDataList;
    /**
     * Rendered rows in display order, handed to cardAdapter through setItems. The message handlers
     * change this list in place and then notify the adapter. itemDataList above holds the raw
     * server entries these rows were built from, and it grows as pages are appended.
     */
    private List<BaseItem> items;
    private MyCommunityHomeCardAdapter cardAdapter;
    /**
     * Set only at the end of onActivityCreated. Before that, items and postOper are still null, so
     * setUserVisibleHint must not start a refresh.
     */
    private boolean dataReady = false;
    private String pageName;
    private long uid;
    private long cid;
    /**
     * Tab kind read from the arguments. Type 0 turns on local post merging and post-count updates,
     * type 2 turns on local answer merging, and the type also picks which empty placeholder is
     * shown.
     */
    private int type = -1;
    private boolean isSelf;
    private boolean hasMore;
    /**
     * True when onCreateView handed back an existing rootView. onViewCreated and onActivityCreated
     * then skip all setup, so listeners and the adapter are not attached a second time.
     */
    private boolean viewReused = false;

    /**
     * Set by refreshList and cleared only by the home-info reply, so later refreshList calls are
     * ignored until that reply arrives.
     */
    private boolean refreshing = false;
    /**
     * Id of the outstanding request, or 0 when there is none. refreshList and onBTMore both refuse
     * to start while it is non-zero, and onDestroy cancels it.
     */
    private int requestId = 0;
    /**
     * Paging cursor sent back in requestBrandUserHomeFeedData. The code reads -1000 here, together
     * with startIdx -1 and listId -1, as meaning there is no further page.
     */
    private long startId;
    private int startIdx;
    private long listId;
    /**
     * Handles actions on single posts. It finds cards through findPostItemById and asks the host
     * activity to show the operation dialog for a post id.
     */
    private CommunityPostOperImpl postOper;

    /**
     * uid, cid and type go into the arguments bundle, which onActivityCreated reads back. pageName
     * is set on the instance directly, and getPageName returns it for every analytics call in this
     * class.
     */
    public static MyCommunityHomeFragment newInstance(String name, long uid, long cid, int type) {
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        args.putLong("cid", cid);
        args.putInt("type", type);
        MyCommunityHomeFragment fragment = new MyCommunityHomeFragment();
        fragment.pageName = name;
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited from BaseFragment. When it is already set, the same view is
        // returned, and viewReused tells the later lifecycle steps to leave the existing list,
        // adapter and listeners alone.
        if (rootView == null) {
            viewReused = false;
            return inflater.inflate(R.layout.fragment_recyclerview, container, false);
        } else {
            viewReused = true;
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewReused) {
            loadingView = view.findViewById(R.id.view_loading);
            listView = (RecyclerListView) view.findViewById(R.id.listview);
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
            listView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null));
            listView.setLoadMoreListener(this);

            // Routes a tapped row by its itemType. A row whose class does not match the expected
            // type for its number falls through the instanceof checks and does nothing. Most
            // branches also log the tap with the row's logTrackInfo.
            listView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    // Returns on a null items list or an out-of-range position instead of throwing
                    // from items.get.
                    if (items == null || position < 0 || position >= items.size()) {
                        return;
                    }
                    BaseItem item = items.get(position);
                    // The row types are the ones analyzeItem builds. Type 11 is a post inside a
                    // tag card and 12 the tag header. 13 and 25 are question rows, and 14, 19 and
                    // 20 are post cards. 15 is an event topic, 16 an article, 18 a view-more row,
                    // and 21 to 24 are ad rows.
                    switch (item.itemType) {
                        //type 11相关帖子的内容
                        case 11:
                            if (item instanceof CommunityPostItem) {
                                CommunityPostItem postItem = (CommunityPostItem) item;
                                openPostDetail(postItem.pid);
                                AliAnalytics.logCommunityV3(getPageName(),
                                        "Click", postItem.logTrackInfo);
                            }
                            break;
                        //type 12最顶部的话题
                        case 12:
                            if (item instanceof TopicRelatedTagItem) {
                                TopicRelatedTagItem tagItem = (TopicRelatedTagItem) item;
                                onQbb6Click(tagItem.url);
                                AliAnalytics.logCommunityV3(getPageName(),
                                        "Click", tagItem.logTrackInfo);
                            }
                            break;
                        //type 13 相关答案item
                        case 13:
                            if (item instanceof IdeaQuestionItem) {
                                IdeaQuestionItem ideaItem = (IdeaQuestionItem) item;
                                // An answer whose answerLocalStatus IDeaMgr treats as local only
                                // gets the tip, and no detail page opens.
                                if (IDeaMgr.isLocal(ideaItem.answerLocalStatus)) {
                                    CommonUI.showTipInfo(getContext(), R.string.str_act_share_dis_tip);
                                    return;
                                }
                                Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(getContext(),
                                        ideaItem.qid, ideaItem.aid, true, -1L);
                                startActivity(intent);
                                if (ideaItem.answerItem != null) {
                                    AliAnalytics.logCommunityV3(getPageName(),
                                            "Click", ideaItem.answerItem.logTrackInfo);
                                }
                            }
                            break;
                        case 14:
                        case 19:
                        case 20:
                            if (item instanceof CommunityPostItem) {
                                CommunityPostItem postItem = (CommunityPostItem) item;
                                AliAnalytics.logCommunityV3(getPageName(),
                                        "Click", postItem.logTrackInfo);
                                // The click is logged before the local check, so a local post that
                                // only shows an error is still counted.
                                if (!CommunityMgr.isLocal(postItem.localState)) {
                                    openPostDetail(postItem.pid);
                                } else {
                                    CommonUI.showError(getContext(),
                                            getString(R.string.str_act_share_dis_tip));
                                }
                            }
                            break;
                        case 15:
                            //根据类型进行跳转
                            if (item instanceof EventTopicItem) {
                                EventTopicItem topicItem = (EventTopicItem) item;
                                // topicType 10, 3, 11 and 12 all take the same path. A non-empty
                                // actionUrl is parsed as a BTUrl and loaded; if parsing returns
                                // null, the url opens in the Help screen as webview_url. An empty
                                // actionUrl does nothing. Every other topic type opens the topic's
                                // post list.
                                if (topicItem.topicType == 10) {
                                    if (!TextUtils.isEmpty(topicItem.actionUrl)) {
                                        BTUrl btUrl = BTUrl.parser(topicItem.actionUrl);
                                        if (btUrl != null) {
                                            loadBTUrl(btUrl, null, 0, getPageName());
                                        } else {
                                            Intent intent = new Intent(getContext(), Help.class);
                                            intent.putExtra("webview_url", topicItem.actionUrl);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (topicItem.topicType == 3) {
                                    if (!TextUtils.isEmpty(topicItem.actionUrl)) {
                                        BTUrl btUrl = BTUrl.parser(topicItem.actionUrl);
                                        if (btUrl != null) {
                                            loadBTUrl(btUrl, null, 0, getPageName());
                                        } else {
                                            Intent intent = new Intent(getContext(), Help.class);
                                            intent.putExtra("webview_url", topicItem.actionUrl);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (topicItem.topicType == 11) {
                                    if (!TextUtils.isEmpty(topicItem.actionUrl)) {
                                        BTUrl btUrl = BTUrl.parser(topicItem.actionUrl);
                                        if (btUrl != null) {
                                            loadBTUrl(btUrl, null, 0, getPageName());
                                        } else {
                                            Intent intent = new Intent(getContext(), Help.class);
                                            intent.putExtra("webview_url", topicItem.actionUrl);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (topicItem.topicType == 12) {
                                    if (!TextUtils.isEmpty(topicItem.actionUrl)) {
                                        BTUrl btUrl = BTUrl.parser(topicItem.actionUrl);
                                        if (btUrl != null) {
                                            loadBTUrl(btUrl, null, 0, getPageName());
                                        } else {
                                            Intent intent = new Intent(getContext(), Help.class);
                                            intent.putExtra("webview_url", topicItem.actionUrl);
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    // Started for result with request code 97. The returned
                                    // event_topic_id and update flag reach updateEventPostNum
                                    // through onActivityResult.
                                    Intent intent = new Intent(getContext(), EventPostListActivity.class);
                                    intent.putExtra("event_topic_id", topicItem.tid);
                                    intent.putExtra("is_module_skip", true);
                                    intent.putExtra("secret", topicItem.secret);
                                    startActivityForResult(intent, 97);
                                }
                                AliAnalytics.logCommunityV3(getPageName(),
                                        "Click", topicItem.logTrackInfo);
                            }
                            break;
                        case 16:
                            if (item instanceof LibArticleItem) {
                                LibArticleItem articleItem = (LibArticleItem) item;
                                onQbb6Click(articleItem.url);
                                AliAnalytics.logCommunityV3(getPageName(),
                                        "Click", articleItem.logTrackInfo);
                            }
                            return;
                        case 18:
                            if (item instanceof TopicRelatedViewMoreItem) {
                                TopicRelatedViewMoreItem moreItem = (TopicRelatedViewMoreItem) item;
                                if (!TextUtils.isEmpty(moreItem.url)) {
                                    onQbb6Click(moreItem.url);
                                }
                                // Unlike the other branches, this logs under the fixed page name
                                // Community_Tag_Detail with action Click_More. The log is written
                                // even when the url is empty.
                                AliAnalytics.logCommunityV3("Community_Tag_Detail",
                                        "Click_More", moreItem.logTrackInfo);
                            }
                            break;
                        case 21://广告相关
                        case 22:
                        case 23:
                            // Types 21 to 23 are the ad rows built from flow types 6 to 8. The
                            // click is logged, the ad's tracking list goes to AdMonitor with kind
                            // 2, and then the url opens.
                            if (item instanceof CommunityPromItem) {
                                CommunityPromItem promItem = (CommunityPromItem) item;
                                logClick(null, null, "Click", promItem.logTrackInfo);
                                AdMonitor.addMonitorLog(activity, promItem.adTrackApiList, 2);
                                onQbb6Click(promItem.url);
                            }
                            break;
                        case 24:
                            if (item instanceof CommunityPromItem) {
                                CommunityPromItem promItem = (CommunityPromItem) item;
                                // Type 24 is built from flow type 9 and plays promItem.videoItem
                                // instead of opening a url. Its click is logged as Click_Video.
                                logClick(null, null, "Click_Video", promItem.logTrackInfo);
                                AdMonitor.addMonitorLog(activity, promItem.adTrackApiList, 2);
                                FileDataUtils.playVideo(getBTActivity(), promItem.videoItem);
                            }
                            break;
                        case 25:
                            if (item instanceof IdeaQuestionItem) {
                                IdeaQuestionItem ideaItem = (IdeaQuestionItem) item;
                                // Type 25 rows come from answer cards. They open the question
                                // detail with the row's mAnswer, not the answer detail that type
                                // 13 opens.
                                Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(),
                                        ideaItem.qid, ideaItem.mAnswer);
                                startActivity(intent);
                                logClick(null, null, "Click", ideaItem.logTrackInfo);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!viewReused) {
            // The host must be a MyCommunityActivity, or this cast throws ClassCastException.
            // Several handlers later call getPostNum, setPostNum and onUser callbacks on it.
            activity = (MyCommunityActivity) getContext();
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Keys absent from the bundle read as -1. A type of -1 matches neither the type-0
                // nor the type-2 branches, so such a tab gets the generic no-data placeholder.
                uid = bundle.getLong("uid", -1);
                cid = bundle.getLong("cid", -1);
                type = bundle.getInt("type", -1);
            }
            // isSelf gates addNeedAddPosts and addNeedAddIdeas. Locally queued posts and answers
            // are merged only when CommunityDetailBaseActivity.isSelf(uid) holds.
            this.isSelf = CommunityDetailBaseActivity.isSelf(this.uid);
            //init postOperImpl
            this.items = new ArrayList<>();
            // postOper needs the host, uid and two lookup callbacks. It must exist before the
            // first render, because the HomeCardAdapter built in refreshItems passes it as three
            // separate listeners.
            postOper = new CommunityPostOperImpl(activity, this, uid, new
                    CommunityPostOperImpl.OnCommunityPostOperHelper() {
                        @Override
                        public CommunityPostItem findPostItem(long pid) {
                            return findPostItemById(pid);
                        }

                        @Override
                        public void showOperDlg(long pid) {
                            if (activity != null) {
                                activity.showOperDlg(pid, findPostItemById(pid), false);
                            }
                        }
                    });
            dataReady = true;
            // When the tab is already visible, the seeded itemDataList is rendered at once without
            // a request; a null list gives the empty placeholder. A tab that becomes visible later
            // is handled by setUserVisibleHint instead.
            if (getUserVisibleHint()) {
                refreshItems(itemDataList);
                hideLoading();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the host again only if activity is still null when the fragment resumes.
        if (activity == null) {
            activity = (MyCommunityActivity) getContext();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only after dataReady, and only when isListEmpty finds no real content, does becoming
        // visible show the loader and request data. refreshList still ignores the call if a
        // request is running. For example, a tab holding just a type-4 placeholder refreshes each
        // time it is shown, while one with posts does not.
        if (isVisibleToUser && dataReady) {
            if (isListEmpty()) {
                showLoadingView();
                refreshList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
        // Cancels any request still in flight after zeroing requestId. The community manager's
        // removeLocal then runs on every destroy, whether or not a request was pending.
        if (requestId != 0) {
            int pendingId = requestId;
            requestId = 0;
            mgr.cancelRequest(pendingId);
        }
        mgr.removeLocal();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 142 is the request code used by toNewPost. The cached itemDataList is rebuilt, and on a
        // type-0 tab refreshItems merges any newly queued local posts at the top through
        // addNeedAddPosts.
        if (142 == requestCode) {
            refreshItems(itemDataList);
        } else if (requestCode == 97) {
            if (data != null) {
                long topicId = data.getLongExtra("event_topic_id", -1);
                // The sign of need_update_after_status_changed sets the direction. A positive
                // value adds one post to the topic, a negative value removes one, and zero or a
                // missing value changes nothing. topicId defaults to -1, which updateEventPostNum
                // ignores.
                int updateInfo = data.getIntExtra("need_update_after_status_changed", 0);
                if (updateInfo != 0) {
                    updateEventPostNum(topicId, updateInfo > 0);
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The wait dialog is hidden whether or not the call succeeded. On success, every post card
        // by the returned uid takes the new relation; relation stays 0 when the reply or its
        // relation field is missing.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    UserRelationRes data = (UserRelationRes) msg.obj;
                    int relation = 0;
                    if (data != null && data.getRelation() != null) {
                        relation = data.getRelation();
                    }

                    long uid = 0;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        uid = bundle.getLong("uid", 0);
                    }
                    updateUserRelation(uid, relation);
                }
            }
        });
        registerMessageReceiver("/community/brand/user/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long uid = 0;
                long cid = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    uid = bundle.getLong("uid", 0);
                    cid = bundle.getLong("cid", 0);
                }
                //只有当相关信息传入的信息一致才可以继续执行下去
                if (uid != MyCommunityHomeFragment.this.uid || cid != getCid()) {
                    return;
                }
                // Only a reply for this fragment's uid and cid gets here. It ends the refresh
                // whatever the outcome, so refreshList and onBTMore can run again.
                requestId = 0;
                refreshing = false;
                if (isMessageOK(msg)) {
                    hideLoading();
                    BrandUserInfoRes data = (BrandUserInfoRes) msg.obj;
                    ItemDataList itemDataList = null;
                    if (data != null) {
                        List<UserInfoCategory> list = data.getCategoryList();
                        if (list != null) {
                            // The loop has no break, so if several categories carry this cid, the
                            // last one's list is used.
                            for (UserInfoCategory userInfoCategory : list) {
                                if (userInfoCategory.getCid() == getCid()) {
                                    itemDataList = userInfoCategory.getItemDataList();
                                }
                            }
                        }
                        // With no matching category, the cached list is dropped and all three
                        // cursors go back to their no-more values. refreshItems then shows the
                        // empty placeholder with no load-more row.
                        if (itemDataList == null) {
                            MyCommunityHomeFragment.this.itemDataList = null;
                            startId = -1000;
                            startIdx = -1;
                            listId = -1;
                        } else {
                            // Each missing cursor falls back on its own. For example, startId 120,
                            // startIdx null and listId 7 become 120, -1 and 7. Given at least 20
                            // entries, refreshItems still adds a load-more row, because startId is
                            // not -1000.
                            if (itemDataList.getStartId() != null) {
                                startId = itemDataList.getStartId();
                            } else {
                                startId = -1000;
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
                            MyCommunityHomeFragment.this.itemDataList = itemDataList.getList();
                        }
                    }
                    refreshItems(MyCommunityHomeFragment.this.itemDataList);
                } else if (items == null || items.isEmpty()) {
                    startId = -1000;
                    startIdx = -1;
                    listId = -1;
                    refreshItems((List<MItemData>) null);
                }
            }
        });
        registerMessageReceiver("/community/brand/user/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The reply is accepted when uid and cid match and either no request is pending or
                // its requestId equals ours. For example, while waiting on 42, a reply tagged 41
                // is dropped. If requestId is already 0, any matching reply is appended.
                boolean more = false;
                long uid = 0;
                long cid = -1;
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    uid = bundle.getLong("uid", 0);
                    cid = bundle.getLong("cid", -1);
                    requestId = bundle.getInt("requestId", 0);
                }
                if (uid != MyCommunityHomeFragment.this.uid || cid != getCid() ||
                        (MyCommunityHomeFragment.this.requestId != requestId && MyCommunityHomeFragment.this.requestId != 0)) {
                    return;
                }
                hideLoading();
                // Cleared before parsing, so even a failed page lets onBTMore try again.
                MyCommunityHomeFragment.this.requestId = 0;
                List<MItemData> moreMitemDataList = null;
                if (isMessageOK(msg)) {
                    ItemDataListRes data = (ItemDataListRes) msg.obj;
                    if (data != null) {
                        ItemDataList itemDataListObj = data.getDataList();
                        if (itemDataListObj != null) {
                            moreMitemDataList = itemDataListObj.getList();
                            // allCount stays -1 when absent. Only a value of 0 or more is pushed
                            // to the activity's post count.
                            int allCount = -1;
                            if (itemDataListObj.getAllCount() != null) {
                                allCount = itemDataListObj.getAllCount();
                            }
                            if (itemDataListObj.getStartId() != null) {
                                startId = itemDataListObj.getStartId();
                            } else {
                                startId = -1000;
                            }
                            if (itemDataListObj.getStartIdx() != null) {
                                startIdx = itemDataListObj.getStartIdx();
                            } else {
                                startIdx = -1;
                            }
                            if (itemDataListObj.getListId() != null) {
                                listId = itemDataListObj.getListId();
                            } else {
                                listId = -1;
                            }
                            if (allCount >= 0) {
                                activity.setPostNum(allCount);
                            }
                            if (moreMitemDataList != null) {
                                // more is decided only when the page carried a list: any cursor
                                // that is not at its no-more value adds the load-more row again. A
                                // reply without a list, or a failed one, leaves more false.
                                more = (startId != -1000 || startIdx >= 0 || listId >= 0);
                                // The raw entries are kept so that removePostFromData and
                                // removeIdeaFromData also reach appended pages. A later
                                // refreshItems(itemDataList) then rebuilds every loaded page, not
                                // just the first.
                                if (itemDataList == null) {
                                    itemDataList = new ArrayList<>();
                                }
                                itemDataList.addAll(moreMitemDataList);
                            }
                        }
                    }
                }
                // Runs even on failure. With a null list, appendItems only strips the old
                // load-more row; more is false, so none is added back, and paging ends for this
                // list.
                appendItems(moreMitemDataList, more);
            }
        });
        registerMessageReceiver("MSG.COMMUNITY_POST.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Upload progress for a local post; messages for other users are ignored.
                // onPostUploaded runs first, so a status-3 post is removed; updateLocalPost then
                // returns early for status 3.
                Bundle bundle = msg.getData();
                long uid = bundle.getLong("uid", 0);
                long localId = bundle.getLong("community_post_id", 0);
                int status = bundle.getInt("status", 0);
                String errorInfo = bundle.getString("error_info");

                if (uid != MyCommunityHomeFragment.this.uid) {
                    return;
                }

                onPostUploaded(localId, status);
                updateLocalPost(localId, status);

                // mPause is inherited from BaseFragment. The error text is shown only while this
                // fragment is not paused.
                if (!mPause && !TextUtils.isEmpty(errorInfo)) {
                    CommonUI.showError(getContext(), errorInfo);
                }
            }
        });
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A new comment adds one to commentNum on each matching post card.
                long pid = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateCommentNum(pid, 0, true);
                }
            }
        });
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                // The post loses one comment, and reply_num is subtracted from its replyNum.
                int num = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    updateCommentNum(pid, num, false);
                }
            }
        });
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyNum(pid, true);
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyNum(pid, false);
                }
            }
        });
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Report results only show a tip or the error for the code in msg.arg1; the list
                // is not touched.
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(getContext(), R.string.str_community_report_sucess_tip);
                } else {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });
        registerMessageReceiver("/community/post/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                long pid = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    pid = bundle.getLong("community_post_id", 0);
                }
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(getContext(), R.string.str_community_delete_success);
                    }
                    // Both checks run before removePost, because they look the card up in items
                    // and would find nothing once it is gone. A collected post reports
                    // onUserCollect(false), and any post card found reports onUserDelete.
                    if (activity != null && isCollected(pid)) {
                        activity.onUserCollect(false);
                    }
                    if (activity != null && findPostItemById(pid) != null) {
                        activity.onUserDelete();
                    }
                    // removePost runs even when no card for this id is shown, so the raw
                    // itemDataList entry is dropped as well.
                    removePost(pid);
                } else {
                    if (!mPause) {
                        // Network errors show the message for the code in arg1; other failures
                        // show the server's error text. Neither is shown while paused.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/community/post/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                long localId = msg.getData().getLong("community_local_post_id", 0);
                if (isMessageOK(msg)) {
                    updateUploadedPost(pid, localId);
                }
            }
        });
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long pid = 0;
                boolean like = false;
                if (bundle != null) {
                    pid = bundle.getLong("community_post_id", 0);
                    like = bundle.getBoolean("community_post_like", false);
                }
                boolean succ = false;
                if (isMessageOK(msg)) {
                    succ = true;
                } else {
                    // The flag in the message is the state that was requested. On failure it is
                    // flipped back and updateLike receives succ false, so the card returns to its
                    // earlier state and likeNum is not touched.
                    like = !like;
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                        }
                    }
                }
                updateLike(pid, like, succ);
            }
        });
        registerMessageReceiver("MSG.IDEA_ANSWER.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Upload progress for a local answer, matched by the question's local id and the
                // answer id. onIdeaUploaded removes the row on status 3 before
                // updateIdeaLocalStatus runs, and updateIdeaLocalStatus skips status 3.
                Bundle bundle = msg.getData();
                long uid = bundle.getLong("uid", 0);
                long localId = bundle.getLong("idea_answer_id", 0);
                int status = bundle.getInt("status", 0);
                long questionLocalId = bundle.getLong("idea_answer_qid", 0);
                String errorInfo = bundle.getString("error_info");

                if (uid != MyCommunityHomeFragment.this.uid) {
                    return;
                }

                onIdeaUploaded(questionLocalId, localId, status);
                updateIdeaLocalStatus(questionLocalId, localId, status);

                if (!mPause && !TextUtils.isEmpty(errorInfo)) {
                    CommonUI.showError(getContext(), errorInfo);
                }
            }
        });
        registerMessageReceiver("/idea/answer/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("idea_answer_id", 0);
                long localId = msg.getData().getLong("idea_local_answer_id", 0);
                if (isMessageOK(msg)) {
                    updateUploadedAnswer(pid, localId);
                }
            }
        });
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long qid = msg.getData().getLong("key_qid", 0);
                long pid = msg.getData().getLong("key_aid", 0);
                if (isMessageOK(msg)) {
                    // A new comment must match both the question id and the answer id. The reply
                    // handler below passes -1 so that it matches on the answer id alone.
                    increaseAnswerComment(qid, pid);
                }
            }
        });
        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("key_aid", 0);
                int num = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    // decreaseAnswerComment takes one off for the comment and then reply_num more.
                    // A reply delete passes 0, so only one is taken off.
                    decreaseAnswerComment(pid, num);
                }
            }
        });
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("key_aid", 0);
                if (isMessageOK(msg)) {
                    increaseAnswerComment(-1, pid);
                }
            }
        });
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("key_aid", 0);
                if (isMessageOK(msg)) {
                    decreaseAnswerComment(pid, 0);
                }
            }
        });
        registerMessageReceiver("/idea/answer/like/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long qid = 0;
                long pid = 0;
                boolean like = false;
                if (bundle != null) {
                    qid = bundle.getLong("key_qid", 0);
                    pid = bundle.getLong("key_aid", 0);
                    int status = bundle.getInt("key_like_status", -1);
                    // key_like_status 1 means liked. Any other value, including the -1 default, is
                    // read as not liked.
                    like = status == 1;
                }
                boolean succ = false;
                if (isMessageOK(msg)) {
                    succ = true;
                } else {
                    // A failed request restores the earlier state.
                    like = !like;
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                        }
                    }
                }
                updateIdeaLike(qid, pid, like, succ);
            }
        });
        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long pid = bundle.getLong("key_aid", 0);
                    long qid = bundle.getLong("key_qid", 0);
                    if (isMessageOK(msg)) {
                        // Without a bundle, nothing is removed even when the call succeeded.
                        removeIdeaAnswer(qid, pid);
                    }
                }
            }
        });
    }

    /*-----------------------------CallBack--------------------------------*/

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public long getCid() {
        return cid;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void onResumeLog() {
        // Logs every card currently on screen again. When no row is visible, both positions are
        // RecyclerView.NO_POSITION (-1), and the i >= 0 test stops the loop at once. The i <
        // items.size() test keeps the loop inside items when the list and the layout disagree.
        if (layoutManager == null || items == null || cardAdapter == null) {
            return;
        }
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        for (int i = start; i < end + 1 && i >= 0 && i < items.size(); i++) {
            BaseItem item = null;
            try {
                item = items.get(i);
            } catch (Exception e) {

            }
            if (item != null) {
                cardAdapter.logItem(item);
            }
        }
    }

    private void openPostDetail(long postId) {
        // Logs the click only if the card is still in items. The detail screen opens either way,
        // with just the post id.
        CommunityPostItem postItem = findPostItemById(postId);
        if (postItem != null) {
            logClick(null, null,
                    "Click", postItem.logTrackInfo);
        }
        Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", postId);
        startActivity(intent);
    }

    private void refreshItems(List<MItemData> list) {
        if (items != null) {
            // The old list is emptied before being replaced, so an adapter still holding it sees
            // it empty until setItems below.
            items.clear();
        }
        if (list == null || list.isEmpty()) {
            items = new ArrayList<>();
        } else {
            // The rebuild runs in a fixed order. First the entries are parsed, then locally queued
            // posts (type 0) or answers (type 2) are merged at the top. The load-more row comes
            // next, and an empty placeholder is added only if nothing at all was produced.
            items = analyzeCommunityItemData(list);
        }
        if (this.type == 0) {
            addNeedAddPosts(items);
        } else if (this.type == 2) {
            addNeedAddIdeas(items);
        }
        // More needs at least 20 raw entries and a cursor that is still live. For example, 20
        // entries with startId -1000 and startIdx 3 get a load-more row. 19 entries, or all three
        // cursors at their no-more values, get none, and cid 3 never gets one.
        boolean more = list != null && list.size() >= 20;
        more = more && (startId != -1000
                || startIdx >= 0 || listId >= 0);
        if (getCid() == 3L) {
            more = false;
        }
        if (more) {
            BaseItem moreItem = new BaseItem(1);
            items.add(moreItem);
        }
        // The placeholder depends on the tab type. Type 0 uses the bare type-17 item. Type 2 uses
        // a type-4 item with the str_community_own_empty_tip texts, and any other type a type-4
        // item with the no-data text.
        if (items.isEmpty()) {
            if (getType() == 0) {
                BaseItem emptyItem = new BaseItem(17);
                items.add(emptyItem);
            } else if (getType() == 2) {
                CommunityEmptyItem emptyItem = new CommunityEmptyItem(4);
                emptyItem.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                emptyItem.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                items.add(emptyItem);
            } else {
                CommunityEmptyItem emptyItem = new CommunityEmptyItem(4);
                emptyItem.setMyEmptyText(getResources().getString(R.string.empty_prompt_no_data));
                emptyItem.setEmptyText(getResources().getString(R.string.empty_prompt_no_data));
                items.add(emptyItem);
            }
        }
        // The adapter is created once, on the first render, because its constructor reads type,
        // isSelf and postOper. Later renders swap in the list and redraw every row.
        if (cardAdapter == null) {
            cardAdapter = new HomeCardAdapter();
            cardAdapter.setItems(items);
            listView.setAdapter(cardAdapter);
        } else {
            cardAdapter.setItems(items);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one page. Every type-1 load-more row is removed first, so the new one, added when
     * hasMore is set, lands only at the end. For example, [post, div, more] plus a two-post page
     * with hasMore gives [post, div, p1, div, p2, div, more].
     */
    private void appendItems(List<MItemData> list, boolean hasMore) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            if (items.size() > 0) {
                Iterator<BaseItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    BaseItem item = iterator.next();
                    if (item != null && item.itemType == 1) {
                        iterator.remove();
                    }
                }
            }
        }
        if (list != null && !list.isEmpty()) {
            List<BaseItem> moreItems = analyzeCommunityItemData(list);
            if (moreItems != null && !moreItems.isEmpty()) {
                items.addAll(moreItems);
            }
        }
        if (hasMore) {
            BaseItem moreItem = new BaseItem(1);
            items.add(moreItem);
        }
        if (items.isEmpty()) {
            if (getType() == 0) {
                BaseItem emptyItem = new BaseItem(17);
                items.add(emptyItem);
            } else if (getType() == 2) {
                CommunityEmptyItem emptyItem = new CommunityEmptyItem(4);
                emptyItem.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                emptyItem.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                items.add(emptyItem);
            } else {
                CommunityEmptyItem emptyItem = new CommunityEmptyItem(4);
                emptyItem.setMyEmptyText(getResources().getString(R.string.empty_prompt_no_data));
                emptyItem.setEmptyText(getResources().getString(R.string.empty_prompt_no_data));
                items.add(emptyItem);
            }
        }
        if (cardAdapter == null) {
            cardAdapter = new HomeCardAdapter();
            cardAdapter.setItems(items);
            listView.setAdapter(cardAdapter);
        } else {
            cardAdapter.setItems(items);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only post cards of type 14, 19 and 20 are counted; type-11 posts inside tag cards keep their
     * numbers. On a delete both counters stop at 0: commentNum 1 and replyNum 2, with replyNum 3
     * in the message, end at 0 and 0. The adapter is notified even if no card matched.
     */
    private void updateCommentNum(long pid, int replyNum, boolean increase) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 14 ||   //根据类型获取post   只有这几种类型
                        item.itemType == 19 ||
                        item.itemType == 20) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        if (increase) {
                            postItem.commentNum++;
                        } else {
                            postItem.commentNum--;
                            if (postItem.commentNum < 0) {
                                postItem.commentNum = 0;
                            }
                            postItem.replyNum -= replyNum;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches cards the same way updateCommentNum does. Every matching card changes, not just the
     * first, and a decrease never takes replyNum below 0.
     */
    private void updateReplyNum(long pid, boolean increase) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 14 ||
                        item.itemType == 19 ||
                        item.itemType == 20) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        if (increase) {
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
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    //上传状态为3时减少发帖数量并移除该帖子
    private void onPostUploaded(long pid, int status) {
        // Status 3 on a local post lowers the activity's post count by one, never below 0.
        // removePost then drops the card and its raw entry.
        if (activity != null && status == 3) {
            int postNum = activity.getPostNum();
            postNum--;
            if (postNum < 0) {
                postNum = 0;
            }
            activity.setPostNum(postNum);
            //删除local的内容
            removePost(pid);
        }
    }

    private void updateLocalPost(long localId, int status) {
        // Only the type-0 tab shows local posts, and only local statuses other than 3 are handled
        // here; status 3 is left to onPostUploaded.
        if (type != 0) {
            return;
        }
        if (activity == null || !CommunityMgr.isLocal(status) || status == 3) {
            return;
        }
        boolean changed = false;
        CommunityPostItem postItem = findPostItemById(localId);
        // A card already in the list just takes the new localState.
        if (postItem != null) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (!isPostItem(item)) {
                        continue;
                    }
                    CommunityPostItem tempPost = (CommunityPostItem) item;
                    if (tempPost.pid == localId) {
                        tempPost.localState = status;
                        changed = true;
                        break;
                    }
                }
            }
        } else {
            if (items != null) {
                CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
                // A post not yet in the list is fetched from the community manager by its local
                // id; if the manager has none, nothing changes. Otherwise both placeholder types
                // are removed and the post count rises by one. The new type-14 card and a type-2
                // divider then go to the top.
                Post pd = communityMgr.getPost(localId);
                if (pd == null) {
                    return;
                }
                //post 进入的时候 会进行之前无用的内容清空
                removeItemType(17);
                removeItemType(4);
                int postNum = activity.getPostNum();
                postNum++;
                activity.setPostNum(postNum);
                postItem = new CommunityPostItem(14, pd, getContext());
                try {
                    items.add(0, postItem);
                    items.add(1, new BaseItem(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                changed = true;
            }
        }
        if (changed) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the first post card with this id, then the divider that followed it. After
     * items.remove(i), that divider has moved into index i. For example, [A, div, B, div] with B
     * at 2 becomes [A, div, div]; the div now at 2 is removed, leaving [A, div].
     */
    private void removePost(long localId) {
        int startIndex = 0;
        boolean changed = false;
        if (items != null) {
            boolean findPost = false;
            boolean removeDiv = false;
            //找到对应的post进行删除
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 14 ||
                        item.itemType == 19 ||
                        item.itemType == 20)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == localId) {
                        findPost = true;
                        items.remove(i);
                        startIndex = i;
                        break;
                    }
                }
            }
            //然后删除该post后面的divider
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 2 && startIndex == i) {
                    items.remove(i);
                    removeDiv = true;
                    break;
                }
            }
            //如果当前的 items是空的，插入empty的类型
            if (items.isEmpty()) {
                // The placeholder added here is always type 17, whatever the tab type.
                BaseItem emptyItem = new BaseItem(17);
                items.add(emptyItem);
            }
            changed = findPost || removeDiv;
        }
        removePostFromData(localId);
        if (changed) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    //删除post内容
    private void removePostFromData(long localId) {
        // Type-1 entries are parsed as Post, and the first one whose id matches is removed.
        // Entries that fail to parse are logged and skipped. The loop breaks right after removing,
        // so it never reads the shifted index.
        if (itemDataList != null) {
            Gson gson = GsonUtil.createGson();
            for (int i = 0; i < itemDataList.size(); i++) {
                MItemData data = itemDataList.get(i);
                if (data == null || data.getType() == null) {
                    continue;
                }
                if (data.getType() == 1) {
                    Post feed;
                    try {
                        feed = gson.fromJson(data.getData(), Post.class);
                        if (feed.getId() != null && feed.getId() == localId) {
                            itemDataList.remove(i);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //更新上传成功的帖子
    private void updateUploadedPost(long pid, long localId) {
        // The manager's copy of the server post refreshes the card when it exists. Placeholders
        // are removed first. The first card still in a local state whose pid equals localId then
        // takes the server pid and localState 0.
        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        Post pd = communityMgr.getPost(pid);
        boolean changed = false;
        if (items != null) {
            //清空无用信息
            removeItemType(17);
            removeItemType(4);
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (!isPostItem(item)) {
                    continue;
                }
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (CommunityMgr.isLocal(postItem.localState)) {
                    if (localId == postItem.pid) {
                        postItem.pid = pid;
                        postItem.localState = 0;
                        if (pd != null) {
                            postItem.update(pd, getContext());
                        }
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (changed) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes only the first item of this type, if there is one.
     */
    private void removeItemType(int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == type) {
                    items.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Post cards are types 14, 19 and 20. Type-11 posts inside tag cards are excluded, unlike in
     * findPostItemById, which matches any CommunityPostItem.
     */
    private boolean isPostItem(BaseItem item) {
        boolean isPostItem = false;
        if (item == null) {
            return isPostItem;
        }
        isPostItem = (item.itemType == 14 ||
                item.itemType == 19 ||
                item.itemType == 20);
        return isPostItem;
    }

    /**
     * Sets the liked flag on the first matching card and clears zaning; likeNum moves only on
     * success. For example, likeNum 5 with like true and success gives 6 and liked. A failure,
     * with like flipped back to false, leaves 5 and unliked.
     */
    private void updateLike(long pid, boolean like, boolean success) {
        boolean modify = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 14 ||
                        item.itemType == 19 ||
                        item.itemType == 20) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        modify = true;
                        postItem.isLiked = like;
                        postItem.zaning = false;
                        if (success) {
                            if (like) {
                                postItem.likeNum++;
                            } else {
                                postItem.likeNum--;
                            }
                        }
                        break;
                    }
                }
            }
        }
        if (modify) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches by instanceof, so type-11 tag-card posts are found as well as the 14, 19 and 20
     * cards. The first match wins, and null comes back for an empty list.
     */
    private CommunityPostItem findPostItemById(long pid) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        CommunityPostItem postItem = null;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item instanceof CommunityPostItem) {
                CommunityPostItem tempItem = (CommunityPostItem) item;
                if (tempItem.pid == pid) {
                    postItem = tempItem;
                    break;
                }
            }
        }
        return postItem;
    }

    //是否是收藏
    private boolean isCollected(long pid) {
        // Only type-14 cards are checked, so a collected post shown as type 19 or 20 returns
        // false.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 14) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid && postItem.isCollected) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //刷新下用户的关注
    private void updateUserRelation(long uid, int relation) {
        boolean modify = false;
        // Skipped on the type-0 tab. On other tabs, every post card by this uid gets the new
        // relation and isRefresh false; modify is set even when the card's userItem is null.
        if (items != null && type != 0) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (!isPostItem(item)) {
                    continue;
                }
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (postItem.uid == uid) {
                    modify = true;
                    if (postItem.userItem != null) {
                        postItem.userItem.relation = relation;
                        postItem.isRefresh = false;
                    }
                }
            }
        }
        if (modify) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    //状态为3时移除对应的回答
    private void onIdeaUploaded(long qid, long aid, int status) {
        // On status 3, the answer row matching both ids is removed, along with the divider that
        // moved into its index, the same way removePost does it. An emptied list gets the type-4
        // placeholder. Unlike removeIdeaAnswer, the raw itemDataList entry is kept.
        if (status == 3) {
            boolean changed = false;
            int startIndex = 0;
            if (items != null) {
                boolean findQuestion = false;
                boolean removeDiv = false;
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType != 13) {
                        continue;
                    }
                    IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) item;
                    if (ideaQuestionItem.qid == qid && ideaQuestionItem.aid == aid) {
                        items.remove(i);
                        findQuestion = true;
                        startIndex = i;
                        break;
                    }
                }
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item != null && item.itemType == 2 && startIndex == i) {
                        items.remove(i);
                        removeDiv = true;
                        break;
                    }
                }
                if (items.isEmpty()) {
                    CommunityEmptyItem emptyItem = new CommunityEmptyItem(4);
                    emptyItem.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                    emptyItem.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                    items.add(emptyItem);
                }
                changed = findQuestion || removeDiv;
            }
            if (changed) {
                if (cardAdapter != null) {
                    cardAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private boolean hasIdeaQuestion(long qid, long aid) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 13) {
                    IdeaQuestionItem postItem = (IdeaQuestionItem) item;
                    if (postItem.qid == qid && postItem.aid == aid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Only the type-2 tab shows local answers, and only local statuses other than 3. An existing
     * row just takes the new status. Otherwise the answer and its question are loaded from the
     * upload stores; if both exist, the question gets a one-entry answer list and is shown at the
     * top with a divider, after the placeholders are removed.
     */
    private void updateIdeaLocalStatus(long questionLocalId, long aid, int answerLocalStatus) {
        if (type != 2) {
            return;
        }
        if (!IDeaMgr.isLocal(answerLocalStatus) || answerLocalStatus == 3) {
            return;
        }
        boolean changed = false;
        if (hasIdeaQuestion(questionLocalId, aid)) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType != 13) {
                        continue;
                    }
                    IdeaQuestionItem postItem = (IdeaQuestionItem) item;
                    if (postItem.qid == questionLocalId && postItem.aid == aid) {
                        postItem.answerLocalStatus = answerLocalStatus;
                        changed = true;
                        break;
                    }
                }
            }
        } else {
            if (items != null) {
                IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                Answer answer = ideaMgr.getAnswerFromUpload(aid);
                if (answer == null) {
                    return;
                }
                Question question =
                        IdeaQuestionDao.Instance().
                                queryQuestionWithUpload(answer.getQid());
                if (question == null) {
                    return;
                }
                // The single AnswerItem is type 1 and holds the answer serialized to JSON, the
                // same shape filterNewIdeas and removeIdeaFromData read back.
                List<AnswerItem> list = new ArrayList<>();
                AnswerItem answerItem = new AnswerItem();
                answerItem.setType(1);
                answerItem.setData(GsonUtil.createGson().toJson(answer));
                list.add(answerItem);
                question.setAnswerList(list);
                removeItemType(4);
                removeItemType(17);

                IdeaQuestionItem ideaQuestionItem = new IdeaQuestionItem(13, question);
                try {
                    items.add(0, ideaQuestionItem);
                    items.add(1, new BaseItem(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                changed = true;
            }
        }
        if (changed && cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first local answer row whose aid is localId switches to the server aid and status 0.
     * When the uploaded answer and its question can both be loaded, the row is rebuilt from the
     * question, with that answer as its only AnswerItem. Placeholders are removed first.
     */
    private void updateUploadedAnswer(long aid, long localId) {
        IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
        Answer answer = ideaMgr.getAnswerFromUpload(aid);
        boolean changed = false;
        if (items != null) {
            removeItemType(17);
            removeItemType(4);
            for (int i = 0; i < items.size(); i++) {

                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType != 13) {
                    continue;
                }
                IdeaQuestionItem postItem = (IdeaQuestionItem) item;
                if (IDeaMgr.isLocal(postItem.answerLocalStatus)) {
                    if (localId == postItem.aid) {
                        postItem.aid = aid;
                        postItem.answerLocalStatus = 0;
                        if (answer != null && answer.getQid() != null) {
                            Question question = IdeaQuestionDao.Instance().
                                    queryQuestionWithUpload(answer.getQid());
                            if (question != null) {
                                List<AnswerItem> list = new ArrayList<>();
                                AnswerItem answerItem = new AnswerItem();
                                answerItem.setType(1);
                                answerItem.setData(GsonUtil.createGson().toJson(answer));
                                list.add(answerItem);
                                question.setAnswerList(list);
                                postItem.update(question);
                            }
                        }
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (changed) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A qid of -1 matches rows on the answer id alone (the reply handler uses this); otherwise
     * both ids must match. Every matching row is incremented, and the adapter is notified even if
     * none matched.
     */
    private void increaseAnswerComment(long qid, long aid) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 13) {
                    IdeaQuestionItem postItem = (IdeaQuestionItem) item;
                    if (qid == -1) {
                        if (postItem.aid == aid && postItem.answerItem != null) {
                            postItem.answerItem.commentNum++;
                        }
                    } else {
                        if (postItem.qid == qid && postItem.aid == aid && postItem.answerItem != null) {
                            postItem.answerItem.commentNum++;
                        }
                    }
                }
            }
        }
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes one off for the removed comment and then num more. For example, commentNum 5 with num
     * 2 gives 2, and with num 0 gives 4.
     */
    private void decreaseAnswerComment(long aid, int num) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 13) {
                    IdeaQuestionItem postItem = (IdeaQuestionItem) item;
                    if (postItem.aid == aid && postItem.answerItem != null) {
                        postItem.answerItem.commentNum--;
                        postItem.answerItem.commentNum -= num;
                    }
                }
            }
        }

        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches on the row's qid together with its answerItem's aid. For example, zanNum 8 with
     * isLiked false and like true gives 9 and liked; a second message with like true leaves 9.
     */
    private void updateIdeaLike(long qid, long aid, boolean like, boolean success) {
        boolean modify = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 13) {
                    IdeaQuestionItem postItem = (IdeaQuestionItem) item;
                    if (postItem.answerItem != null &&
                            postItem.qid == qid &&
                            postItem.answerItem.aid == aid) {
                        modify = true;
                        // The card has already counted its own tap; a like from elsewhere, or a failed
                        // request that restores the earlier state, moves the count with the state.
                        if (postItem.answerItem.isLiked != like) {
                            postItem.answerItem.zanNum += like ? 1 : -1;
                        }
                        postItem.answerItem.isLiked = like;
                        break;
                    }
                }
            }
        }
        if (modify) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the answer row matching both ids and the divider that moved into its index. If that
     * empties the list, the type-4 placeholder is added. The raw entry is always dropped through
     * removeIdeaFromData.
     */
    private void removeIdeaAnswer(long qid, long aid) {
        boolean changed = false;
        int startIndex = 0;
        if (items != null) {
            boolean findQuestion = false;
            boolean removeDiv = false;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType != 13) {
                    continue;
                }
                IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) item;
                if (ideaQuestionItem.qid == qid && ideaQuestionItem.aid == aid) {
                    items.remove(i);
                    findQuestion = true;
                    startIndex = i;
                    break;
                }
            }
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 2 && startIndex == i) {
                    items.remove(i);
                    removeDiv = true;
                    break;
                }
            }
            if (items.isEmpty()) {
                CommunityEmptyItem emptyItem = new CommunityEmptyItem(4);
                emptyItem.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                emptyItem.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                items.add(emptyItem);
            }
            changed = findQuestion || removeDiv;
        }
        removeIdeaFromData(qid, aid);
        if (changed) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only type-8 entries are parsed as Question. An entry is removed when its qid matches and the
     * aid of its first AnswerItem, parsed as an Answer, matches too. Parse failures are logged and
     * the scan goes on.
     */
    private void removeIdeaFromData(long qid, long aid) {
        if (itemDataList != null) {
            Gson gson = GsonUtil.createGson();
            for (int i = 0; i < itemDataList.size(); i++) {
                MItemData data = itemDataList.get(i);
                if (data == null || data.getType() == null) {
                    continue;
                }
                if (data.getType() == 8) {
                    try {
                        Question feed = gson.fromJson(data.getData(), Question.class);
                        if (feed.getQid() != null && feed.getQid().longValue() == qid) {
                            if (feed.getAnswerList() != null && !feed.getAnswerList().isEmpty()) {
                                AnswerItem answerItem = feed.getAnswerList().get(0);
                                Answer answer = null;
                                try {
                                    answer = GsonUtil.createGson().fromJson(answerItem.getData(), Answer.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (answer != null && answer.getAid() != null && answer.getAid().longValue() == aid) {
                                    itemDataList.remove(i);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Scans from the end for the first event topic with this tid and redraws only that row. A
     * topicId of 0 or below changes nothing, and postNum never drops below 0.
     */
    private void updateEventPostNum(long topicId, boolean isAdd) {
        boolean modify = false;
        int updatePos = -1;
        if (topicId > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item instanceof EventTopicItem) {
                    if (((EventTopicItem) item).tid == topicId) {
                        modify = true;
                        updatePos = i;
                        if (isAdd) {
                            ((EventTopicItem) item).postNum++;
                        } else {
                            ((EventTopicItem) item).postNum--;
                            if (((EventTopicItem) item).postNum < 0) {
                                ((EventTopicItem) item).postNum = 0;
                            }
                        }
                        break;
                    }
                }
            }
        }
        if (modify) {
            if (cardAdapter != null) {
                cardAdapter.notifyItemChanged(updatePos);
            }
        }
    }

    /**
     * Wraps logCommunityV3 with an extra-info map built from moduleId and recallInfo. Every caller
     * in this class passes null for both.
     */
    private void logClick(String moduleId, String recallInfo, String action, String logTrackInfo) {
        AliAnalytics.logCommunityV3(getPageName(),
                action, logTrackInfo, AliAnalytics.getLogExtInfo(moduleId, recallInfo, null, null, null,
                        null, null, null));
    }

    /**
     * Uses the logged-in user's uid from the user manager, not this fragment's uid. Each card by
     * that user is refreshed from the cached User, and any matching card sets changed even when
     * its userItem is null.
     */
    public void updateUserInfo() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        User user = communityMgr.getUserInCache(uid);
        boolean changed = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (!(item instanceof CommunityPostItem)) {
                    continue;
                }
                CommunityPostItem temp = (CommunityPostItem) item;
                if (temp.uid == uid) {
                    changed = true;
                    if (temp.userItem != null) {
                        temp.userItem.update(user);
                    }
                }
            }
        }
        if (changed) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    /*==============================current  Item Status/ LoadingView Controller==============================*/
    public boolean isEmpty() {
        // True for an empty list or a lone type-17 placeholder. A lone type-4 placeholder counts
        // as content here, unlike in isListEmpty.
        if (items == null || items.isEmpty()) {
            return true;
        }
        if (items.size() == 1) {
            return items.get(0).itemType == 17;
        } else {
            return false;
        }
    }

    public void showLoading() {
        BTViewUtils.setViewVisible(loadingView);
    }

    public void hideLoading() {
        BTViewUtils.setViewGone(loadingView);
    }

    /*===========================  List data  ===========================*/

    @Override
    public void initCommunityListData(ItemDataList itemDataList, boolean hasMore) {
        // Seeds the cached data before the first render. A null argument resets the cursors to
        // their no-more values. A non-null one copies only the cursors it carries and leaves the
        // others at their earlier values.
        this.hasMore = hasMore;
        if (itemDataList == null) {
            this.itemDataList = null;
            startId = -1000;
            startIdx = -1;
            listId = -1;
        } else {
            this.itemDataList = itemDataList.getList();
            if (itemDataList.getStartId() != null) {
                startId = itemDataList.getStartId();
            }
            if (itemDataList.getStartIdx() != null) {
                startIdx = itemDataList.getStartIdx();
            }
            if (itemDataList.getListId() != null) {
                listId = itemDataList.getListId();
            }
        }
    }

    @Override
    public boolean isListEmpty() {
        // An empty list, a lone null, or a lone placeholder of type 4 or 17 all count as empty.
        // setUserVisibleHint uses this to decide whether to refresh.
        if (items == null || items.isEmpty()) {
            return true;
        } else {
            if (items.size() == 1) {
                BaseItem item = items.get(0);
                if (item == null) {
                    return true;
                }
                return item.itemType == 4
                        || item.itemType == 17;
            } else {
                return false;
            }
        }
    }

    @Override
    public void refreshList() {
        // Ignored while a refresh or page request is pending. The cursors go back to their no-more
        // values until the reply, handled by the /community/brand/user/info/get receiver, supplies
        // new ones.
        if (refreshing || requestId != 0) {
            return;
        }
        refreshing = true;
        startId = -1000;
        startIdx = -1;
        listId = -1;
        requestId = BTEngine.singleton().getCommunityMgr().requestCommunityBrandUserHomeInfo(uid, getCid(), this.type);
    }

    @Override
    public void showLoadingView() {
        showLoading();
    }

    /*==============================  Analyze andCreateCommunityItem Data ==============================*/
    public List<BaseItem> analyzeCommunityItemData(List<MItemData> list) {
        // Builds rows from a list of raw entries. Null entries and entries with empty data are
        // skipped. An exception from one entry is logged so the rest still parse, and the result
        // is a new list, never null.
        List<BaseItem> newItems = new ArrayList<>();
        Gson gson = GsonUtil.createGson();
        for (int i = 0; i < list.size(); i++) {
            MItemData data = list.get(i);
            if (data == null) {
                continue;
            }
            int type = data.getType();
            if (TextUtils.isEmpty(data.getData())) {
                continue;
            }
            try {
                analyzeItem(activity, newItems, gson, data, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newItems;
    }

    private void addNeedAddPosts(List<BaseItem> items) {
        // Runs only when isSelf holds and there is a host activity. Queued posts not already on
        // screen raise the post count by their number and are sorted by MyCommunityActivity. They
        // are then inserted in reverse so they end up at the top in sorted order, each followed by
        // a divider; for example, sorted [P1, P2] gives [P1, div, P2, div, ...].
        if (!isSelf) {
            return;
        }
        if (activity == null) {
            return;
        }
        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        List<Post> itemList = communityMgr.getNeedAddPosts();
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        itemList = filterNewPosts(items, itemList);
        if (itemList != null) {

            int postNum = activity.getPostNum();
            postNum += itemList.size();
            activity.setPostNum(postNum);
        }
        List<BaseItem> newPosts = new ArrayList<>();
        if (itemList != null) {
            for (Post post : itemList) {
                BaseItem newItem = new CommunityPostItem(14, post, getContext());
                newPosts.add(newItem);
            }
        }
        MyCommunityActivity.sortCommunityPostAndIdea(newPosts);
        for (int i = newPosts.size() - 1; i >= 0; i--) {
            BaseItem item = newPosts.get(i);
            try {
                items.add(0, item);
                items.add(1, new BaseItem(2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the queued posts whose id matches no post card, skipping entries that are null or
     * have no id. With no rows at all, the queue comes back as it is, nulls included.
     */
    private List<Post> filterNewPosts(List<BaseItem> feeds, List<Post> posts) {
        if (feeds == null || feeds.isEmpty() || posts == null) {
            return posts;
        }

        List<Post> newPosts = new ArrayList<>();
        for (Post feed : posts) {
            if (feed == null || feed.getId() == null) {
                continue;
            }
            boolean add = false;
            for (int i = 0; i < feeds.size(); i++) {
                BaseItem item = feeds.get(i);
                if (item == null) {
                    continue;
                }
                if (!isPostItem(item)) {
                    continue;
                }
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (postItem.pid == feed.getId()) {
                    add = true;
                }
            }
            if (!add) {
                newPosts.add(feed);
            }
        }
        return newPosts;
    }

    /**
     * Merges queued answers the same way addNeedAddPosts merges posts, but it does not touch the
     * post count and does not check for a host activity.
     */
    private void addNeedAddIdeas(List<BaseItem> items) {
        if (!isSelf) {
            return;
        }
        IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
        List<Question> itemList = ideaMgr.getNeedAddIdeas();
        if (itemList.isEmpty()) {
            return;
        }
        itemList = filterNewIdeas(items, itemList);
        List<BaseItem> newIdeas = new ArrayList<>();
        if (itemList != null) {
            for (Question question : itemList) {
                BaseItem newItem = new IdeaQuestionItem(13, question, true);
                newIdeas.add(newItem);
            }
        }
        MyCommunityActivity.sortCommunityPostAndIdea(newIdeas);
        for (int i = newIdeas.size() - 1; i >= 0; i--) {
            BaseItem item = newIdeas.get(i);
            try {
                items.add(0, item);
                items.add(1, new BaseItem(2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps a queued question only if its first AnswerItem is type 1, parses to an Answer with an
     * aid, and no type-13 row has the same qid and aid. Entries failing any test are dropped,
     * except when there are no rows at all; then the list is returned unfiltered.
     */
    private List<Question> filterNewIdeas(List<BaseItem> feeds, List<Question> ideas) {
        if (feeds == null || feeds.isEmpty()) {
            return ideas;
        }

        List<Question> newIdeas = new ArrayList<>();
        for (Question feed : ideas) {
            if (feed == null) {
                continue;
            }
            if (feed.getQid() == null) {
                continue;
            }
            if (feed.getAnswerList() == null || feed.getAnswerList().isEmpty()) {
                continue;
            }
            AnswerItem answerItem = feed.getAnswerList().get(0);
            if (answerItem.getType() == null || answerItem.getType() != 1) {
                continue;
            }
            Answer answer = null;
            try {
                answer = GsonUtil.createGson().fromJson(answerItem.getData(), Answer.class);
            } catch (Exception e) {
            }

            if (answer == null || answer.getAid() == null) {
                continue;
            }

            boolean add = false;
            for (int i = 0; i < feeds.size(); i++) {
                BaseItem item = feeds.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType != 13) {
                    continue;
                }
                IdeaQuestionItem localItem = (IdeaQuestionItem) item;
                if (localItem.qid == feed.getQid() && localItem.aid == answer.getAid()) {
                    add = true;
                }
            }
            if (!add) {
                newIdeas.add(feed);
            }
        }
        return newIdeas;
    }

    /*  Post:14 Idea:13 EventTopic:15 CardItem:10 LibArticle:16*/
    private void analyzeItem(Context context, List<BaseItem> newItems, Gson gson,
                             MItemData data, int type) {
        // Turns one raw entry into rows according to its data type and appends them to newItems.
        // Most cards end with a type-2 divider and use type 3 between their inner rows. A type not
        // listed adds nothing.
        if (newItems == null || gson == null || data == null) {
            return;
        }
        String strData = data.getData();
        switch (type) {
            // A post whose media banner item is type 7 is rebuilt as a type-19 card, and type 8 as
            // type 20; other posts stay type 14. Each post is followed by a divider.
            case 1: {
                Post post = gson.fromJson(strData, Post.class);
                if (post != null) {
                    CommunityPostItem newItem = new CommunityPostItem(14, post, context);
                    //处理音频问题
                    CommunityMediaBannerItem mediaBanner = newItem.mMediaBanner != null ? newItem.mMediaBanner : null;
                    if (mediaBanner != null) {
                        if (mediaBanner.itemType == 7) {
                            //声音类型
                            newItem = new CommunityPostItem(19, post, false, getContext());
                        } else if (mediaBanner.itemType == 8) {
                            newItem = new CommunityPostItem(20, post, false, getContext());
                        }
                    }
                    // Every post and answer row gets the single-line text height that the
                    // community manager measures for this context.
                    newItem.singleLineHeight = BTEngine.singleton().getCommunityMgr().
                            getContentTvSingleHeight(getContext());
                    newItems.add(newItem);
                    newItems.add(new BaseItem(2));
                }
            }
            break;
            // Type 8 becomes a type-13 answer row with a bottom line, followed by a divider.
            case 8: {
                Question question = gson.fromJson(strData, Question.class);
                if (question != null) {
                    IdeaQuestionItem newItem = new IdeaQuestionItem(13, question, true);
                    newItem.needBottomLine = true;
                    newItem.singleLineHeight = BTEngine.singleton().getCommunityMgr().
                            getContentTvSingleHeight(getContext());
                    newItems.add(newItem);
                    newItems.add(new BaseItem(2));
                }
            }
            break;
            // Type 9 adds a bare event-topic row with no divider.
            case 9: {
                EventTopic topic = gson.fromJson(strData, EventTopic.class);
                if (topic != null) {
                    EventTopicItem topicItem = new EventTopicItem(topic, 15);
                    newItems.add(topicItem);
                }
            }
            break;
            // Type 12 expands into a header, its posts as type-11 rows, a type-3 line, a view-more
            // row and a divider. Post rows stay type 11 whatever their banner, and only the last
            // one drops its bottom line.
            case 12: {
                //点击进入问题tag列表
                PostTagDetailSimple postTagDetail = gson.fromJson(strData, PostTagDetailSimple.class);
                if (postTagDetail != null) {
                    TopicRelatedTagItem titleItem = new TopicRelatedTagItem(12, postTagDetail);
                    titleItem.ignoreTopDivider = true;
                    newItems.add(titleItem);
                    List<Post> posts = postTagDetail.getPosts();
                    for (int j = 0; j < posts.size(); j++) {
                        Post post = posts.get(j);
                        if (post == null) {
                            continue;
                        }
                        CommunityPostItem postItem = new CommunityPostItem(11, post, context);
                        CommunityMediaBannerItem mediaBanner = postItem.mMediaBanner != null ?
                                postItem.mMediaBanner : null;
                        if (mediaBanner != null) {
                            if (mediaBanner.itemType == 7) {
                                //声音类型
                                postItem = new CommunityPostItem(11, post, false, getContext());
                            } else if (mediaBanner.itemType == 8) {
                                postItem = new CommunityPostItem(11, post, false, getContext());
                            }
                        }
                        //控制divider
                        if (j == posts.size() - 1) {
                            postItem.needBottomLine = false;
                        } else {
                            postItem.needBottomLine = true;
                        }
                        newItems.add(postItem);
                    }
                    newItems.add(new BaseItem(3));
                    //查看更多
                    TopicRelatedViewMoreItem viewMore = new TopicRelatedViewMoreItem(18, postTagDetail);
                    newItems.add(viewMore);
                    newItems.add(new BaseItem(2));
                }
            }
            break;
            // Type 15 is a titled card of posts and ads. The title row is always added, each child
            // except the last is followed by a type-3 line, and the card ends with a divider.
            case 15: {
                UserPostCard userPostCard = gson.fromJson(strData, UserPostCard.class);
                //我的发帖 可能为空的情况
                CardTitleItem cardTitleItem = new CardTitleItem(10, userPostCard.getTitle(),
                        ScreenUtils.dp2px(getContext(), 1.0F));
                newItems.add(cardTitleItem);
                if (userPostCard != null) {
                    List<MItemData> postList = userPostCard.getList();
                    if (postList != null) {
                        for (int j = 0; j < postList.size(); j++) {
                            MItemData postItem = postList.get(j);
                            if (postItem == null) {
                                continue;
                            }
                            if (TextUtils.isEmpty(postItem.getData())) {
                                continue;
                            }
                            int questionTagType = postItem.getType();
                            switch (questionTagType) {
                                case 1: {
                                    if (!TextUtils.isEmpty(postItem.getData())) {
                                        Post post = gson.fromJson(postItem.getData(), Post.class);
                                        if (post != null) {
                                            // The raw child entry is passed to the community
                                            // manager's updatePostItem before its card is built.
                                            BTEngine.singleton().getCommunityMgr().
                                                    updatePostItem(postItem);
                                            CommunityPostItem newItem = new CommunityPostItem(14, post, getActivity());
                                            //处理音频问题
                                            CommunityMediaBannerItem mediaBanner = newItem.mMediaBanner != null ? newItem.mMediaBanner : null;
                                            if (mediaBanner != null) {
                                                if (mediaBanner.itemType == 7) {
                                                    //声音类型
                                                    newItem = new CommunityPostItem(19, post, false, getActivity());
                                                } else if (mediaBanner.itemType == 8) {
                                                    newItem = new CommunityPostItem(20, post, false, getActivity());
                                                }
                                            }
                                            newItems.add(newItem);
                                            //添加divder
                                            if (j != postList.size() - 1) {
                                                newItems.add(new BaseItem(3));
                                            }
                                        }
                                    }
                                }
                                break;
                                case 5: {
                                    //广告相关的item
                                    if (!TextUtils.isEmpty(postItem.getData())) {
                                        AdFlow flow = gson.fromJson(postItem.getData(), AdFlow.class);
                                        // An ad is kept only if its type is 1320, it has a flow
                                        // type, and it is not in the config's blacklist, which
                                        // onAdCloseClick adds to.
                                        if (flow == null || flow.getType() == null) {
                                            continue;
                                        }
                                        if (flow.getType() != 1320) {
                                            continue;
                                        }
                                        if (flow.getFlowType() == null) {
                                            continue;
                                        }

                                        int adFlowType = flow.getFlowType();
                                        HashMap<Long, Long> adBannerBlackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
                                        if (BTEngine.singleton().getConfig().isInAdBlackList(adBannerBlackMap, flow)) {
                                            continue;
                                        }
                                        CommunityPromItem communityPromItem = null;
                                        // Flow types 6, 7, 8 and 9 map to rows 21, 22, 23 and 24;
                                        // any other flow type is dropped.
                                        if (adFlowType == 6) {
                                            communityPromItem = new CommunityPromItem(21,
                                                    flow);
                                        } else if (adFlowType == 7) {
                                            communityPromItem = new CommunityPromItem(22,
                                                    flow);
                                        } else if (adFlowType == 8) {
                                            communityPromItem = new CommunityPromItem(23,
                                                    flow);
                                        } else if (adFlowType == 9) {
                                            communityPromItem = new CommunityPromItem(24,
                                                    flow);

                                        }
                                        if (communityPromItem != null) {
                                            communityPromItem.lastInScreen = false;
                                            newItems.add(communityPromItem);
                                            if (j != postList.size() - 1) {
                                                newItems.add(new BaseItem(3));
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                BaseItem bottomDiv = new BaseItem(2);
                newItems.add(bottomDiv);
            }
            break;
            // Type 17 is a titled card of questions shown as type-25 rows with no bottom line. The
            // closing divider is added even if the card did not parse.
            case 17: {
                UserAnswerCard userAnswerCard = gson.fromJson(strData, UserAnswerCard.class);
                if (userAnswerCard != null) {
                    CardTitleItem cardTitleItem = new CardTitleItem(10, userAnswerCard.getTitle(), 0);
                    newItems.add(cardTitleItem);
                    List<Question> questionList = userAnswerCard.getList();
                    for (int j = 0; j < questionList.size(); j++) {
                        Question ideaQuestion = questionList.get(j);
                        if (ideaQuestion == null) {
                            continue;
                        }
                        IdeaQuestionItem questionItem = new IdeaQuestionItem(25, ideaQuestion, true);
                        questionItem.needBottomLine = false;
                        newItems.add(questionItem);
                        if (j != questionList.size() - 1) {
                            newItems.add(new BaseItem(3));
                        }
                    }
                }
                BaseItem bottomDiv = new BaseItem(2);
                newItems.add(bottomDiv);
            }
            break;
            // Type 14 adds a single article row with its line turned on.
            case 14: {
                LibArticle article = gson.fromJson(strData, LibArticle.class);
                if (article != null) {
                    LibArticleItem newItem = new LibArticleItem(16, article);
                    newItem.setNeedLine(true);
                    newItems.add(newItem);
                }
            }
            break;
            // Type 16 is a titled card of tag groups. Each group has type-11 post rows as in case
            // 12 but no view-more row, and groups are separated by type-3 lines.
            case 16: {
                //问答tag列表的内容
                UserPostTagCard postTagCard = gson.fromJson(strData, UserPostTagCard.class);
                if (postTagCard != null) {
                    CardTitleItem cardTitleItem = new CardTitleItem(10, postTagCard.getTitle(),
                            ScreenUtils.dp2px(getContext(), 4.0F));
                    newItems.add(cardTitleItem);
                    List<PostTagDetailSimple> postTagDetails = postTagCard.getList();
                    for (int j = 0; j < postTagDetails.size(); j++) {
                        PostTagDetailSimple postTagDetailSimple = postTagDetails.get(j);
                        if (postTagDetailSimple == null) {
                            continue;
                        }
                        TopicRelatedTagItem titleItem = new TopicRelatedTagItem(12, postTagDetailSimple);
                        titleItem.ignoreTopDivider = true;
                        newItems.add(titleItem);
                        List<Post> posts = postTagDetailSimple.getPosts();
                        if (posts != null) {
                            for (int k = 0; k < posts.size(); k++) {
                                Post post = posts.get(k);
                                if (post == null) {
                                    continue;
                                }
                                CommunityPostItem postItem = new CommunityPostItem(11, post, context);
                                CommunityMediaBannerItem mediaBanner = postItem.mMediaBanner != null ?
                                        postItem.mMediaBanner : null;
                                if (mediaBanner != null) {
                                    if (mediaBanner.itemType == 7) {
                                        //声音类型
                                        postItem = new CommunityPostItem(11, post, false, getActivity());
                                    } else if (mediaBanner.itemType == 8) {
                                        postItem = new CommunityPostItem(11, post, false, getActivity());
                                    }
                                }
                                //控制divider
                                if (k == posts.size() - 1) {
                                    postItem.needBottomLine = false;
                                } else {
                                    postItem.needBottomLine = true;
                                }
                                newItems.add(postItem);
                            }
                        }
                        if (j != postTagDetails.size() - 1) {
                            newItems.add(new BaseItem(3));
                        }
                    }
                }

                BaseItem bottomDiv = new BaseItem(2);
                newItems.add(bottomDiv);
            }
            break;
            // Type 19 is a titled article card in which every article except the last draws its
            // line.
            case 19: {
                UserArticleCard articleCard = gson.fromJson(strData, UserArticleCard.class);
                if (articleCard != null) {
                    CardTitleItem cardTitleItem = new CardTitleItem(10, articleCard.getTitle(),
                            ScreenUtils.dp2px(getContext(), 6.0F));
                    newItems.add(cardTitleItem);
                    List<LibArticle> articleList = articleCard.getList();
                    for (int j = 0; j < articleList.size(); j++) {
                        LibArticle libArticle = articleList.get(j);
                        if (libArticle == null) {
                            continue;
                        }
                        LibArticleItem libArticleItem = new LibArticleItem(16, libArticle);
                        if (j != articleList.size() - 1) {
                            libArticleItem.setNeedLine(true);
                        }
                        newItems.add(libArticleItem);
                    }
                }
                BaseItem bottomDiv = new BaseItem(2);
                newItems.add(bottomDiv);
            }
            break;
            // Type 18 is a titled event card whose last topic is marked isLast.
            case 18: {
                UserEventCard btalkEventCard = gson.fromJson(strData, UserEventCard.class);
                if (btalkEventCard != null) {
                    CardTitleItem cardTitleItem = new CardTitleItem(10, btalkEventCard.getTitle(), 0);
                    newItems.add(cardTitleItem);
                    List<EventTopic> eventList = btalkEventCard.getList();
                    for (int j = 0; j < eventList.size(); j++) {
                        EventTopic eventTopic = eventList.get(j);
                        if (eventTopic == null) {
                            continue;
                        }
                        EventTopicItem topicItem = new EventTopicItem(eventTopic, 15);
                        if (j == eventList.size() - 1) {
                            topicItem.isLast = true;
                        }
                        newItems.add(topicItem);
                    }
                }
                BaseItem bottomDiv = new BaseItem(2);
                newItems.add(bottomDiv);
            }
            break;
            default:
                break;
        }
    }

    /*===========================  Load More  ===========================*/
    @Override
    public void onBTMore() {
        // Asks for the next page with the cursors left by the last reply. It is skipped while any
        // request, including a refresh, is pending. The reply goes to the
        // /community/brand/user/category/item/list/get receiver.
        if (requestId != 0) {
            return;
        }
        requestId = BTEngine.singleton().getCommunityMgr().
                requestBrandUserHomeFeedData(uid, getCid(), startId, startIdx, listId);
    }

    @Override
    public void onUpMore() {

    }

    /**
     * Adapter wired to this fragment. It receives the type == 0 flag and isSelf, and postOper
     * serves as all three post listeners. Question and answer taps open the question detail with
     * click and ad-monitor logs. Closing an ad blacklists it, so the next parse leaves it out.
     */
    class HomeCardAdapter extends MyCommunityHomeCardAdapter {

        public HomeCardAdapter() {
            super(MyCommunityHomeFragment.this.getPageName(), MyCommunityHomeFragment.this.listView,
                    MyCommunityHomeFragment.this.type == 0, MyCommunityHomeFragment.this.isSelf,
                    MyCommunityHomeFragment.this.postOper, MyCommunityHomeFragment.this.postOper,
                    MyCommunityHomeFragment.this.postOper, new OnParentingIdeaListener() {
                        @Override
                        public void onQuestionTitleClick(long qid, String title, String logTrackInfo, List<AdTrackApi> list) {
                            Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(MyCommunityHomeFragment.this.getContext(),
                                    qid, title);
                            MyCommunityHomeFragment.this.startActivity(intent);
                            MyCommunityHomeFragment.this.logClick(null, null,
                                    "Click", logTrackInfo);
                            AdMonitor.addMonitorLog(MyCommunityHomeFragment.this.getContext(), list, 2);
                        }

                        @Override
                        public void onAnswerClick(long qid, String title, String logTrackInfo, List<AdTrackApi> list) {
                            Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(MyCommunityHomeFragment.this.getContext(),
                                    qid, title);
                            MyCommunityHomeFragment.this.startActivity(intent);
                            MyCommunityHomeFragment.this.logClick(null, null, "Click", logTrackInfo);
                            AdMonitor.addMonitorLog(MyCommunityHomeFragment.this.getContext(), list, 2);
                        }

                        @Override
                        public void onAddAnswerClick(Question question, long qid, String title, String recallInfo) {

                        }

                        @Override
                        public void toIdeaAsk(String logTrackInfo) {

                        }
                    }, new CommunityBaseListView.OnAdCloseClickListener() {

                        @Override
                        public void onAdCloseClick(CommunityPromItem item) {
                            if (item != null) {
                                BTEngine.singleton().getConfig().addAdToBlackList(item.adBaseItem);
                            }
                        }
                    });
        }

        /**
         * Uses the same local-status check as the type-13 row click: a local answer shows a tip
         * instead of opening its detail.
         */
        @Override
        public void onClickAll(long qid, long aid, String title, int localStatus) {
            if (IDeaMgr.isLocal(localStatus)) {
                CommonUI.showTipInfo(MyCommunityHomeFragment.this.getContext(), R.string.str_act_share_dis_tip);
                return;
            }
            Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(MyCommunityHomeFragment.this.getContext(),
                    qid, aid, true, -1L);
            MyCommunityHomeFragment.this.startActivity(intent);
        }

        @Override
        public void questionViewClick(long qid, String title) {
            Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(MyCommunityHomeFragment.this.getContext(),
                    qid);
            MyCommunityHomeFragment.this.startActivity(intent);
            // The question title is passed in the argument where the other calls pass
            // logTrackInfo.
            AliAnalytics.logCommunityV3(MyCommunityHomeFragment.this.getPageName(),
                    "Click", title, null);
        }

        @Override
        public void toNewPost() {
            // Opens the new-post screen for result 142. onActivityResult then rebuilds the list
            // from the cached data, so newly queued posts are merged at the top.
            Intent intent = CommunityNewTopicActivity.buildIntent(MyCommunityHomeFragment.this.getContext(), true, false);
            MyCommunityHomeFragment.this.startActivityForResult(intent, 142);
            AliAnalytics.logCommunityV3(MyCommunityHomeFragment.this.getPageName(),
                    "Add_Post", null, null);
        }
    }
}
