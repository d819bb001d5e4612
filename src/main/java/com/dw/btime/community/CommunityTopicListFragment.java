/*
 * Shows one community category as a scrolling feed. It fills the list from CommunityMgr's cached
 * item data, asks the server for fresh or further pages, and turns each MItemData JSON entry into
 * a post, ad, recommended-user or post-tag row, each followed by a divider row. A banner header
 * above the list shows the category's unexpired, non-blacklisted ad pictures. For category 1, when
 * the own user follows nobody and has no posts, the feed is replaced by recommended users in rows
 * of three plus a follow bar for batch-following them. Server results come back through message
 * receivers registered per path; each handler checks the category and request id, updates the
 * shared mItems list and paging cursor fields, then notifies TopicAdapter, which draws each row by
 * its itemType. Analytics events are sent only while the parent LifeFragment is on its follow tab.
 */
package com.dw.btime.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.CommunityPostTagsItem;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.posttag.PostTagsRecommendView;
import com.dw.btime.community.view.CommunityAdHorizontalView;
import com.dw.btime.community.view.CommunityAdItemCustomImgView;
import com.dw.btime.community.view.CommunityAdVerticalView;
import com.dw.btime.community.view.CommunityIds;
import com.dw.btime.community.view.CommunityPageRecommThreeItem;
import com.dw.btime.community.view.CommunityPageRecommThreeItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.community.view.CommunityRecUserItem;
import com.dw.btime.community.view.CommunityRecommendHorizontalView;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Category;
import com.bravero.webser.community.api.ItemDataList;
import com.bravero.webser.community.api.ItemDataListRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.bravero.webser.community.api.PostTagFeedItemList;
import com.dw.btime.dto.community.RecommendUsers;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserListRes;
import com.bravero.webser.community.api.UserRelationRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.fragment.LifeFragment;
import com.dw.btime.mall.view.MallBannerView;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.QbbShareBar;
import com.dw.btime.view.RefreshProgressView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class CommunityTopicListFragment extends BaseListFragment implements
        CommunityPageRecommThreeItemView.OnCommunityRecommItemClickListener,
        CommunityPostItemView.OnOperListener, CommunityRecommendHorizontalView.OnRecommAvatarClickListener,
        MallBannerView.OnBannerClickListener, MallBannerView.OnBannerDelListener, MallBannerView.OnBannerSelectedListener {
    /**
     * Created the first time renderItems, appendItems or showRecommendUsers runs, and set on
     * mListView at that point; it reads mItems directly, so every change to mItems must be
     * followed by notifyDataSetChanged.
     */
    private TopicAdapter adapter;
    /**
     * Set to 20dp in onActivityCreated and copied into each post row's singleLineHeight in
     * renderItems, so it must be assigned before the first render.
     */
    private int listMargin = 0;
    /**
     * listId, startIndex and startId form the paging cursor sent with load-more requests. They
     * come from the last server response or are restored from Config, and startId -1000 together
     * with startIndex 0 means there is no further page.
     */
    private long listId;
    private int startIndex;
    private long startId;
    /**
     * Id returned by the last load-more request; a post-list response carrying the same requestId
     * is appended to the list instead of replacing it.
     */
    private int moreRequestId = 0;
    private long categoryId;
    /**
     * Non-zero while a category request is outstanding. requestCategoryInfo refuses to send
     * another, and only the response with this id resets it to 0.
     */
    private int categoryRequestId = 0;
    /**
     * True between onPause and onResume; message handlers still update rows while paused but skip
     * their toasts and error dialogs.
     */
    private boolean paused;
    /**
     * Scroll-logging state. While firstLayout is true the next trackScroll logs every visible row;
     * the three fields after it remember the previous callback so trackScroll can tell the scroll
     * direction.
     */
    private boolean firstLayout = true;
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastScrollTop = 0;
    private boolean scrollingUp = false;
    /**
     * Bar holding the batch-follow button; visible only in recommend-user mode and toggled through
     * setFollowBarVisible.
     */
    private View topicFollowBar;
    private MonitorTextView followButton;
    /**
     * Told whether the parent should show its topic entry; setFollowBarVisible, showRecommendUsers
     * and notifyShouldShowTopic report through it.
     */
    private LifeFragment.OnShouldShowTopicListener showTopicListener;
    /**
     * The post the share bar acts on. showSharePanel sets it and onShareTo reads it when a
     * platform is picked; it stays set after sharing.
     */
    private CommunityPostItem sharePostItem;
    private QbbShareBar shareBar;
    /**
     * These five ad lists are parallel to bannerDataList: entry n of each describes banner page n,
     * one entry per picture URL, so one banner with two pictures fills two slots in every list.
     * renderBanners fills them, and the banner click, select and delete callbacks index them by
     * page position.
     */
    private List<Long> adAidList;
    private List<AdBaseItem> adItems;
    private List<List<AdTrackApi>> adTrackApiLists;
    private List<MallBannerView.BannerData> bannerDataList;
    private List<String> adLogTrackInfos;
    private List<String> adDesUrls;
    /**
     * Removes an ad row when another fragment reports that the user closed that ad, so one closed
     * ad disappears from every category list that still shows it.
     */
    private BroadcastReceiver adClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender's ad id; -1 when the extra is missing, and any value of 0 or below is
            // ignored by the check below.
            long aid = intent.getLongExtra("id", -1);
            // Compared with this fragment's categoryId, so it is taken as the category of the
            // fragment that closed the ad.
            long categoryId = intent.getLongExtra("requestId", -1);
            // Only closures from a different category are handled here; in the closing fragment
            // the close button already removed the row through removeAdItem before sendAdClosed
            // was called.
            if (aid > 0 && categoryId != CommunityTopicListFragment.this.categoryId) {
                if (mItems == null || mItems.isEmpty()) {
                    return;
                }
                Iterator<BaseItem> iter = mItems.iterator();
                while (iter.hasNext()) {
                    BaseItem baseItem = iter.next();
                    // Item types 3 to 6 are the ad rows built from AdFlow data in renderItems and
                    // appendItems.
                    if (baseItem.itemType == 3
                            || baseItem.itemType == 4
                            || baseItem.itemType == 5
                            || baseItem.itemType == 6) {
                        if (baseItem instanceof CommunityPromItem) {
                            CommunityPromItem communityPromItem = (CommunityPromItem) baseItem;
                            if (communityPromItem.pid == aid) {
                                iter.remove();
                                // renderItems and appendItems put a divider (itemType 2) after
                                // every ad row, so the divider right after the removed ad is
                                // dropped too, keeping one divider per remaining row.
                                if (iter.hasNext()) {
                                    BaseItem nextItem = iter.next();
                                    if (nextItem.itemType == 2)
                                        iter.remove();
                                }
                            }
                        }
                    }
                }
                // One notify after the whole scan, even when nothing matched.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Holder of bannerView, taken from the header layout inflated in initBannerView.
     */
    private View bannerHeadView;
    private MallBannerView bannerView;
    private RefreshProgressView progressView;
    /**
     * Delayed first load posted by onActivityCreated when the fragment is not on the follow tab.
     * It clears itself when it runs; onFragmentSelected runs it at once and onDestroy cancels it,
     * so while it is non-null no data has been loaded yet.
     */
    private Runnable pendingLoad;

    /**
     * The category id travels in the arguments bundle so it survives re-creation;
     * onActivityCreated reads it back and defaults to 0 when absent.
     */
    public static CommunityTopicListFragment newInstance(long categoryId) {
        CommunityTopicListFragment fragment = new CommunityTopicListFragment();
        Bundle args = new Bundle();
        args.putLong("community_category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root view is kept across view re-creation; on reuse it is detached from its
        // old parent first, since a view with a parent cannot be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.community_topic_list_fragment, container, false);
            initViews();
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    /**
     * Binds the view fields used by BaseListFragment (update bar, progress, empty view, list) and
     * the follow bar. It must run before any render because renderItems and the message handlers
     * use mListView and mEmpty without further setup.
     */
    private void initViews() {
        topicFollowBar = findViewById(R.id.topic_fg_follow_bar);
        followButton = (MonitorTextView) findViewById(R.id.fg_follow_mtv);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedUsers also logs a view event for every selected user each time it is
                // called.
                final ArrayList<Long> userIds = getSelectedUsers();
                if (userIds == null || userIds.isEmpty()) {
                    // With nobody selected only an informational dialog is shown; both button
                    // callbacks are empty, so closing it does nothing else.
                    BTDialog.showCommonDialog(getContext(), R.string.str_prompt, R.string.str_community_recommend_user_empty_tip,
                            R.layout.bt_custom_hdialog, true,
                            R.string.str_confirm, 0, new BTDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {

                                }

                                @Override
                                public void onNegativeClick() {

                                }

                            });
                } else {
                    showWaitDialog();
                    // The result comes back on "/community/user/batch/follow", whose handler hides
                    // this wait dialog.
                    BTEngine.singleton().getCommunityMgr().requestUsersFollow(userIds);
                }
            }
        });
        mUpdateBar = (RefreshableView) findViewById(R.id.fg_update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.fg_progress);
        mEmpty = findViewById(R.id.fg_empty);
        mListView = (ListView) findViewById(R.id.fg_list);
        progressView = (RefreshProgressView) findViewById(R.id.topic_fg_progress_view);
        mUpdateBar.setRefreshProgressView(progressView);
        progressView.setVisibility(View.VISIBLE);
        // Pull-to-refresh from the top is disabled; refreshes are started from code through
        // mUpdateBar.startRefresh or the empty view's click.
        mUpdateBar.setNeedRefreshTop(false);

        // The banner is added as a list header here, before renderItems sets any adapter, so every
        // list position is offset by the header count.
        initBannerView();

        //register listeners
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onItemClicked(i);
            }
        });
    }

    /**
     * Routes a click on a feed row: posts open their detail page, image ads open their URL and the
     * video ad plays its video. Each branch logs the click and sends monitor log type 2 for the
     * item's track APIs.
     */
    private void onItemClicked(int index) {
        if (adapter == null || mListView == null) return;
        // ListView positions include the banner header, so the header count is subtracted to get
        // the mItems index; clicks on the header itself come out negative and are ignored.
        index -= mListView.getHeaderViewsCount();
        if (index >= 0 && index < adapter.getCount()) {
            BaseItem cItem = (BaseItem) adapter.getItem(index);
            // Type 1 is always a CommunityPostItem, so the cast is made without an instanceof
            // check.
            if (cItem != null && cItem.itemType == 1) {
                CommunityPostItem postItem = (CommunityPostItem) cItem;
                logCommunityEvent("Click", postItem.logTrackInfo, buildStateMap(postItem.isHighlight));
                AdMonitor.addMonitorLog(getContext(), postItem.adTrackApiList, 2);
                openTopicDetail(postItem.pid);
            } else if (cItem != null && (cItem.itemType == 3
                    || cItem.itemType == 4
                    || cItem.itemType == 5)) {
                CommunityPromItem promItem = (CommunityPromItem) cItem;
                logAdEvent("Click", promItem.logTrackInfo);
                AdMonitor.addMonitorLog(getContext(), promItem.adTrackApiList, 2);
                openQbbUrl(promItem.url);
            } else if (cItem != null && cItem.itemType == 6 && cItem instanceof CommunityPromItem) {
                CommunityPromItem videoItem = (CommunityPromItem) cItem;
                logAdEvent("Click_Video", videoItem.logTrackInfo);
                AdMonitor.addMonitorLog(getContext(), videoItem.adTrackApiList, 2);
                playVideoItem(videoItem.videoItem);
            }
        }
    }

    /**
     * Registers the ad-closed receiver, reads the category id and starts the first load. onDestroy
     * unregisters the receiver and cancels the delayed load.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_has_been_closed");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(adClosedReceiver, filter);
        // Must be set before loadData, since renderItems copies it into every post row.
        listMargin = ScreenUtils.dp2px(getContext(), 20);
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getLong("community_category_id", 0L);
        }
        // Only the visible follow tab loads at once; other instances wait 1000 ms or until
        // onFragmentSelected, whichever comes first.
        if (isOnFollowTab()) {
            loadData();
        } else {
            pendingLoad = new Runnable() {
                @Override
                public void run() {
                    pendingLoad = null;
                    loadData();
                }
            };
            MyApplication.mHandler.postDelayed(pendingLoad, 1000);
        }
    }

    /**
     * Chooses the first screen. Category 1 for a user with no follows and no posts shows
     * recommended users; a category without cached info or items shows progress and requests
     * category info; otherwise the cached items are rendered at once and a background refresh is
     * started when they are stale.
     */
    private void loadData() {
        final CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        if (categoryId == 1L
                && isNoFollowNoPost()) {
            setBannerVisible(false);
            setFollowBarVisible(true);
            communityMgr.requestRecommUsers(0, false);
            setState(1, false, true, false);
        } else {
            setFollowBarVisible(false);
            // Both the Category (for banners) and the cached item list are needed; a missing
            // category or an empty list leads to a fresh category request instead of a render.
            Category category = communityMgr.getCategorybyCid(categoryId);
            List<MItemData> data = communityMgr.getItemDataList(categoryId);
            if (category == null || data == null || data.isEmpty()) {
                setState(1, false, true, true);
                requestCategoryInfo(false);
            } else {
                // For example, a last refresh 40 minutes ago gives 2,400,000 ms, more than
                // 1,800,000, so the cached rows are shown and then replaced by a fresh first page.
                long lastRefreshTime = communityMgr.getLastRefreshTime(categoryId);
                // cached data older than 30 minutes is refreshed
                boolean forceRefresh = System.currentTimeMillis() - lastRefreshTime > 1800000L;
                setState(0, false, false, true);
                // Restores the saved paging cursor before rendering, because renderItems decides
                // whether to add the load-more footer from startId and startIndex.
                restoreRequestIds();
                renderBanners(category);
                // forceRefresh is passed as isCache, so ad rows built from stale cached data are
                // marked with updateInCache.
                renderItems(data, forceRefresh);
                // A new community flag on category 1 forces the refresh even for fresh cache,
                // after the cached rows are already on screen.
                if (categoryId == 1L && Utils.isCommunityNewFlagUpdate()) {
                    forceRefresh = true;
                }
                if (forceRefresh) {
                    if (mUpdateBar != null) {
                        mUpdateBar.startRefresh(true, true);
                    }
                    // Reset request: start index, list id and start id are all 0. The response
                    // arrives on "/community/category/post/get" with a request id other than
                    // moreRequestId, so it replaces the list.
                    communityMgr.requestPostByCid(categoryId, 0, 0, 0, true, false);
                }
            }
        }
    }

    /**
     * Requests category info, except for category 1 while the user follows nobody and has not
     * posted. A non-zero categoryRequestId means a request is still in flight, so a second call
     * does nothing. With expired set, the local community flag time is set to the cloud time once
     * the request is issued.
     */
    private void requestCategoryInfo(boolean expired) {
        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        if (categoryId != 1L || !isNoFollowNoPost()) {
            if (categoryRequestId == 0) {
                categoryRequestId = communityMgr.requestCategories(categoryId, false);
                if (expired) {
                    Config config = BTEngine.singleton().getConfig();
                    config.setCommunityFlagLocalTime(config.getCommunityFlagCloudTime());
                }
            }
        }
    }

    /**
     * Called by the parent when the tab is tapped again. A newer cloud community flag refetches
     * category info and marks the local flag as seen; otherwise a visible empty view triggers a
     * reload. The banner resumes in both cases.
     */
    public void refreshOnTabClickIfNeed() {
        if (Utils.isCommunityNewFlagUpdate()) {
            requestCategoryInfo(true);
        } else if (isEmptyVisible()) {
            reloadFromServer();
        }
        resumeBanner();
    }

    /**
     * Returns false while mEmpty is not yet bound.
     */
    private boolean isEmptyVisible() {
        if (mEmpty != null) {
            int visibility = mEmpty.getVisibility();
            return visibility == View.VISIBLE;
        }
        return false;
    }

    /**
     * Pauses banner auto-scroll when another tab is selected; the banner resumes through
     * refreshOnTabClickIfNeed or onResume.
     */
    public void updateByUnselectTab() {
        pauseBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        pauseBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        resumeBanner();
    }

    /**
     * Resumes only a visible banner while the list sits at position 0, the banner header, so a
     * scrolled-away banner stays paused.
     */
    private void resumeBanner() {
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            if (mListView.getFirstVisiblePosition() == 0)
                bannerView.onResume();
        }
    }

    private void pauseBanner() {
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            bannerView.onPause();
        }
    }

    /**
     * Pull-to-refresh handler; it does nothing while a previous state is still unfinished, so
     * refreshes never overlap. It chooses between recommended users and the first post page with
     * the same rule as loadData.
     */
    @Override
    public void onDoRefresh(RefreshableView refreshView) {
        if (isStateFinished()) {
            CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
            if (categoryId == 1L && isNoFollowNoPost()) {
                communityMgr.requestRecommUsers(0, false);
                setFollowBarVisible(true);
                setState(2, false, false, false);
            } else {
                setFollowBarVisible(false);
                communityMgr.requestPostByCid(categoryId, 0, 0, 0, true, false);
                setState(2, false, false, true);
            }
        }
    }

    @Override
    public void onBTMore() {
        loadMorePosts(startIndex);
    }

    /**
     * Sends the saved cursor and stores the request id so the response handler can tell an
     * appended page from a full reload; skipped while another state is unfinished.
     */
    private void loadMorePosts(int index) {
        if (isStateFinished()) {
            setState(3, false, false, true);
            moreRequestId = BTEngine.singleton().getCommunityMgr()
                    .requestPostByCid(categoryId, index, listId, startId, false, false);
        }
    }

    /**
     * Cache directory used by the list base class; getShareBitmap builds paths in the same
     * directory.
     */
    @Override
    public String getBTCacheDirName() {
        return Config.getCommunityCachePath();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/community/category/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Ignores answers for other categories and stale answers whose id is not the
                // pending categoryRequestId.
                if (bundle.getLong("community_category_id", 0)
                        != categoryId
                        || requestId != categoryRequestId) {
                    return;
                }
                // Cleared first so that requestCategoryInfo can send again, whatever the rest of
                // the handler does.
                categoryRequestId = 0;
                CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
                // The follow and post counts may have changed since the request was sent, so the
                // recommend-user decision is made again here.
                if (categoryId == 1L
                        && isNoFollowNoPost()) {
                    setBannerVisible(false);
                    setFollowBarVisible(true);
                    communityMgr.requestRecommUsers(0, false);
                } else {
                    setState(0, false, false, true);
                    Category category = communityMgr.getCategorybyCid(categoryId);
                    List<MItemData> data = communityMgr.getItemDataList(categoryId);
                    renderBanners(category);
                    if (category != null) {
                        ItemDataList itemDataList = category.getItemDataList();
                        if (itemDataList != null) {
                            // Copies the paging cursor out of the category's item list, using 0, 0
                            // and -1000 when a field is null. With a null ItemDataList the
                            // previous cursor values stay.
                            if (itemDataList.getListId() != null) {
                                listId = itemDataList.getListId();
                            } else {
                                listId = 0;
                            }
                            if (itemDataList.getStartIdx() != null) {
                                startIndex = itemDataList.getStartIdx();
                            } else {
                                startIndex = 0;
                            }
                            if (itemDataList.getStartId() != null) {
                                startId = itemDataList.getStartId();
                            } else {
                                startId = -1000L;
                            }
                        }
                    }
                    // Rendered with isCache false, since this data has just arrived from the
                    // server.
                    renderItems(data, false);
                }
            }
        });
        registerMessageReceiver("/community/category/post/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Every post-list answer, for any category, first tells the parent to show its
                // topic entry.
                if (showTopicListener != null) {
                    showTopicListener.shouldShowTopic(CommunityTopicListFragment.this, true);
                }
                long cid = 0;
                int requestId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    cid = bundle.getLong("community_cid", 0);
                    requestId = bundle.getInt("requestId", 0);
                }
                // A missing bundle leaves cid at 0, which only matches a fragment whose category
                // is 0.
                if (cid != categoryId) {
                    return;
                }
                setState(0, false, false, true);
                boolean isMore = false;
                // moreRequestId is never reset, so a later answer still counts as "more" only if
                // its id equals the last load-more request id.
                if (moreRequestId != 0 && moreRequestId == requestId) {
                    isMore = true;
                }
                if (BaseFragment.isMessageOK(message)) {
                    // On success the message object is an ItemDataListRes; its cursor fields use
                    // the same defaults as the category handler: 0, 0 and -1000.
                    ItemDataListRes res = (ItemDataListRes) message.obj;
                    List<MItemData> data = null;
                    if (res != null && res.getDataList() != null) {
                        if (res.getDataList().getListId() != null) {
                            listId = res.getDataList().getListId();
                        } else {
                            listId = 0;
                        }
                        if (res.getDataList().getStartIdx() != null) {
                            startIndex = res.getDataList().getStartIdx();
                        } else {
                            startIndex = 0;
                        }
                        if (res.getDataList().getStartId() != null) {
                            startId = res.getDataList().getStartId();
                        } else {
                            startId = -1000L;
                        }
                        data = res.getDataList().getList();
                    }
                    if (isMore) {
                        boolean hasMore = false;
                        // A further page is offered only when this page is full and the cursor
                        // points on. For example 20 entries with startId 57 gives hasMore true; 20
                        // entries with startId -1000 and startIndex 0 gives false; 19 entries
                        // always gives false.
                        if (data != null && data.size() >= 20 &&
                                (startId != -1000L || startIndex != 0)) {
                            hasMore = true;
                        }
                        appendItems(data, hasMore);
                    } else {
                        // A full reload stores the cursor in Config so restoreRequestIds can
                        // resume paging after re-creation.
                        saveCommunityIds(startIndex, listId, startId);
                        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
                        Category category = communityMgr.getCategorybyCid(categoryId);
                        renderBanners(category);
                        // The list rendered is CommunityMgr's cached list for the category, not
                        // the response list, so the banners and rows come from the same cache.
                        data = communityMgr.getItemDataList(categoryId);
                        renderItems(data, false);
                    }
                } else {
                    // On failure an empty list shows the clickable empty view; a failed load-more
                    // calls appendItems with null to take the loading footer away without adding
                    // rows.
                    if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                    } else if (isMore) {
                        appendItems(null, false);
                    }
                }
            }
        });
        // A new post by the user may change the follow feed, so category 1 reloads it after a
        // short delay.
        registerMessageReceiver("/community/post/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseFragment.isMessageOK(message)) {
                    scheduleFollowRefresh();
                }
            }
        });
        // Recommended users only matter to category 1; other categories ignore this answer.
        registerMessageReceiver("/community/recommend/user/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (categoryId != 1L) return;
                setState(0, false, false, false);
                if (BaseFragment.isMessageOK(message)) {
                    UserListRes res = (UserListRes) message.obj;
                    if (res != null) {
                        showRecommendUsers(res.getUserList());
                    }
                } else {
                    // A failed request shows the empty view only when no rows exist yet, keeping
                    // older rows on screen.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        // Answer to the batch follow sent by the follow button.
        registerMessageReceiver("/community/user/batch/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (BaseFragment.isMessageOK(message)) {
                    setFollowBarVisible(false);
                    // arg1 0 is sent after a successful batch follow, while showRecommendUsers
                    // sends arg1 1 on the same path.
                    Message msg = new Message();
                    msg.arg1 = 0;
                    BTEngine.singleton().getMessageLooper().sendMessage(
                            "show_new_topic_after_follow", msg);
                    final CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
                    setState(1, false, true, true);
                    // The first page is requested 1500 ms later rather than at once; the progress
                    // state set just before stays shown until the answer arrives.
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            communityMgr.requestPostByCid(categoryId, 0, 0, 0, true, false);
                        }
                    }, 1500);
                } else {
                    // Errors are shown as network errors when arg1 is a network error code,
                    // otherwise with the server's error info.
                    if (paused) return;
                    if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), message.arg1);
                    } else {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), getErrorInfo(message));
                    }
                }
            }
        });
        // Answer to a like or unlike started in onLike. The bundle carries the post id and the
        // requested like state.
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long postId = 0;
                boolean isLike = false;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    postId = bundle.getLong("community_post_id", 0);
                    isLike = bundle.getBoolean("community_post_like", false);
                }
                boolean refresh = false;
                if (BaseFragment.isMessageOK(message)) {
                    refresh = true;
                } else {
                    // On failure the requested state is inverted, so updateLike puts the row back
                    // to its previous like state without changing the count.
                    isLike = !isLike;
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(CommunityTopicListFragment.this.getContext(), message.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicListFragment.this.getContext(), getErrorInfo(message));
                        }
                    }
                }
                // Runs on success and failure alike, which also clears the row's zaning flag in
                // both cases.
                updateLike(postId, isLike, refresh);
            }
        });
        // Answer to collect or uncollect; the row is updated only on success and when a bundle is
        // present.
        registerMessageReceiver("/community/post/collect", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (BaseFragment.isMessageOK(message)) {
                    long postId = 0;
                    boolean isCollect = false;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        postId = bundle.getLong("community_post_id", 0);
                        isCollect = bundle.getBoolean("community_post_collect", false);
                        updateCollected(postId, isCollect);
                        // The row is updated even while paused; only the tip is skipped.
                        if (paused) return;
                        if (isCollect) {
                            CommonUI.showTipInfo(getContext(), R.string.str_community_collect_success);
                        } else {
                            CommonUI.showTipInfo(getContext(), R.string.str_community_uncollect_success);
                        }
                    }
                } else {
                    if (paused) return;
                    if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), message.arg1);
                    } else {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), getErrorInfo(message));
                    }
                }
            }
        });
        // Answer to a single follow or unfollow started by followUser; rows are updated only when
        // the bundle's need_refresh flag is true.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (BaseFragment.isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    // need_refresh decides whether the list is touched; without it the answer only
                    // hides the wait dialog.
                    boolean success = bundle.getBoolean("need_refresh", false);
                    if (success) {
                        UserRelationRes res = (UserRelationRes) message.obj;
                        int relation = 0;
                        if (res != null && res.getRelation() != null) {
                            relation = res.getRelation().intValue();
                        }
                        long uid = bundle.getLong("uid", 0);
                        updateFollowState(uid, relation);
                        if (!paused) {
                            // Relation 1 or 2 counts as followed for the tip; any other value,
                            // including the default 0 when the response has no relation, counts as
                            // unfollowed.
                            if (relation == 1 || relation == 2) {
                                CommonUI.showTipInfo(getContext(), R.string.str_community_follow_success);
                            } else {
                                CommonUI.showTipInfo(getContext(), R.string.str_community_unfollow_success);
                            }
                        }
                        // After an unfollow that leaves no follows, category 1 falls back to
                        // recommended users; with any follows left the follow list is reloaded
                        // after a delay.
                        int count = getOwnFollowNum();
                        if (count <= 0) {
                            if (categoryId == 1L) {
                                BTEngine.singleton().getCommunityMgr().requestRecommUsers(0, false);
                            }
                        } else {
                            scheduleFollowRefresh();
                        }
                    }

                } else {
                    if (paused) return;
                    if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), message.arg1);
                    } else {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), getErrorInfo(message));
                    }
                }
            }
        });
        // Answer to a report (complaint); only a tip or an error is shown, no row changes.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (BaseFragment.isMessageOK(message)) {
                    if (paused) return;
                    CommonUI.showTipInfo(getContext(), R.string.str_community_report_success);
                } else {
                    if (paused) return;
                    if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), message.arg1);
                    } else {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), getErrorInfo(message));
                    }
                }
            }
        });
        // Answer to a post deletion; on success the row and its divider are removed.
        registerMessageReceiver("/community/post/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                long postId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    bundle.getLong("community_cid", 0);
                    postId = bundle.getLong("community_post_id", 0);
                }
                if (BaseFragment.isMessageOK(message)) {
                    if (!paused) {
                        CommonUI.showTipInfo(getContext(), R.string.str_community_delete_success);
                    }
                    removePost(postId);
                } else {
                    if (paused) return;
                    if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), message.arg1);
                    } else {
                        CommonUI.showError(CommunityTopicListFragment.this.getContext(), getErrorInfo(message));
                    }
                }
            }
        });
        // Comment added: increments the post's comment count by one.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long postId = message.getData().getLong("community_post_id", 0);
                if (BaseFragment.isMessageOK(message)) {
                    updateCommentCount(postId, 0, true);
                }
            }
        });
        // Comment deleted: reply_num carries how many replies went with the comment, so
        // updateCommentCount can subtract them as well.
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long postId = message.getData().getLong("community_post_id", 0);
                int rNum = message.getData().getInt("reply_num", 0);
                if (BaseFragment.isMessageOK(message)) {
                    updateCommentCount(postId, rNum, false);
                }
            }
        });
        // Reply added or deleted: only the reply count changes, by one.
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long postId = message.getData().getLong("community_post_id", 0);
                if (BaseFragment.isMessageOK(message)) {
                    updateReplyCount(postId, true);
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long postId = message.getData().getLong("community_post_id", 0);
                if (BaseFragment.isMessageOK(message)) {
                    updateReplyCount(postId, false);
                }
            }
        });
    }

    /**
     * Adjusts replyNum of every post row whose pid matches by one, never below 0. The adapter is
     * notified even when no row matched.
     */
    private void updateReplyCount(long postId, boolean add) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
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
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Adds one comment, or removes one comment together with its rNum replies, clamping both
     * counts at 0. For example commentNum 1, replyNum 3 and rNum 2 become 0 and 1.
     */
    private void updateCommentCount(long postId, int rNum, boolean add) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        if (add) {
                            postItem.commentNum++;
                        } else {
                            postItem.commentNum--;
                            if (postItem.commentNum < 0) {
                                postItem.commentNum = 0;
                            }
                            postItem.replyNum -= rNum;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * True when any post row (type 1) has this pid; removePost uses it to decide whether ad
     * positions must be recomputed.
     */
    private boolean hasPost(long postId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the post row and the divider that followed it, then shows the empty view when
     * nothing but dividers remains.
     */
    private void removePost(long postId) {
        boolean refreshAll = false;
        boolean hasPost = hasPost(postId);
        int index = -1;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        refreshAll = true;
                        index = i;
                        mItems.remove(i);
                        break;
                    }
                }
            }
            // After the post at index i is removed, its divider has moved down to index i, so only
            // a divider found at that same index is removed. For example rows [divider, post,
            // divider, ad] with the post at 1 become [divider, divider, ad], then [divider, ad].
            // With no match, index stays -1 and nothing is removed.
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    if (index == i) {
                        mItems.remove(i);
                        refreshAll = true;
                        break;
                    }
                }
            }
        }
        // A list of only dividers looks empty to the user, so it is cleared and the empty view is
        // shown.
        if (hasOnlyDividers()) {
            if (mItems != null) {
                mItems.clear();
            }
        }
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }

        // Removing rows shifts every later row, so ad rows get their positionInItems recomputed.
        if (hasPost) {
            updateItemPositions();
        }
        if (refreshAll) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets positionInItems of every ad row (types 3 to 6) to its current index in mItems.
     */
    private void updateItemPositions() {
        if (mItems == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null &&
                    (item.itemType == 3
                            || item.itemType == 4
                            || item.itemType == 5
                            || item.itemType == 6)) {
                CommunityPromItem promItem = (CommunityPromItem) item;
                promItem.positionInItems = i;
            }
        }
    }

    /**
     * Returns true for a null or empty list as well as for a list holding only type 2 dividers or
     * null entries.
     */
    private boolean hasOnlyDividers() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType != 2) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only category 1 is the follow list; it is reloaded 1000 ms later through
     * refreshFollowList(true).
     */
    private void scheduleFollowRefresh() {
        if (categoryId == 1L) {
            if (MyApplication.mHandler != null) {
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshFollowList(true);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Reloads the first page of category 1 unless it is in recommend-user mode, and only when no
     * other state is unfinished. With finished false it also clears CommunityMgr's follow-list
     * refresh flag.
     */
    protected void refreshFollowList(boolean finished) {
        if (isStateFinished()) {
            if (categoryId == 1L) {
                if (!isNoFollowNoPost()) {
                    CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
                    communityMgr.requestPostByCid(categoryId, 0, 0, 0, true, finished);
                    setState(2, false, true, true);
                    if (!finished) {
                        communityMgr.setNeedFollowListRefresh(false);
                    }
                }

            }
        }
    }

    /**
     * Follow count of the own user, or 0 when the user or the count is missing.
     */
    private int getOwnFollowNum() {
        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        int count = 0;
        User user = communityMgr.getOwnUser();
        if (user != null && user.getFollowNum() != null) {
            count = user.getFollowNum();
        }
        return count;
    }

    /**
     * Writes the new relation into the user of every post row by uid and into every
     * recommended-user row, then refreshes once when anything changed.
     */
    private void updateFollowState(long uid, int relation) {
        boolean refresh = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.uid == uid) {
                        if (postItem.userItem != null) {
                            postItem.userItem.relation = relation;
                            // isRefresh is cleared only on posts that carry a user item.
                            postItem.isRefresh = false;
                        }
                        refresh = true;
                    }
                } else if (item != null && item.itemType == 8) {
                    // Every type 8 row gets the update and counts as changed; updateShip receives
                    // both uid and relation.
                    CommunityRecUserItem recUserItem = (CommunityRecUserItem) item;
                    recUserItem.updateShip(uid, relation);
                    refresh = true;
                }
            }
        }
        if (refresh) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the collected flag on the first post row with this pid and refreshes only when such a
     * row exists.
     */
    private void updateCollected(long postId, boolean collect) {
        boolean refresh = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        postItem.isCollected = collect;
                        refresh = true;
                        break;
                    }
                }
            }
        }
        if (refresh) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a like answer to the first post row with this pid. zaning is always cleared; the
     * count moves by one only when refresh is true, that is on success.
     */
    private void updateLike(long postId, boolean isLike, boolean refresh) {
        boolean succeed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        postItem.isLiked = isLike;
                        postItem.zaning = false;
                        if (refresh) {
                            if (isLike) {
                                postItem.likeNum++;
                            } else {
                                postItem.likeNum--;
                            }
                        }
                        succeed = true;
                        break;
                    }
                }
            }
        }
        if (succeed) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the paging cursor per category in Config; note that listId is saved as lastId, and
     * restoreRequestIds reads it back from there.
     */
    private void saveCommunityIds(int startIndex, long listId, long startId) {
        Config config = BTEngine.singleton().getConfig();
        CommunityIds ids = new CommunityIds();
        ids.startIndex = startIndex;
        ids.lastId = listId;
        ids.startId = startId;
        config.setCommunityIds(categoryId, ids);
    }

    /**
     * Reads the cursor saved by saveCommunityIds; without saved ids the current field values stay.
     */
    private void restoreRequestIds() {
        Config config = BTEngine.singleton().getConfig();
        CommunityIds ids = config.getCommunityIds(categoryId);
        if (ids != null) {
            startIndex = ids.startIndex;
            listId = ids.lastId;
            startId = ids.startId;
        }
    }

    /**
     * Adapter over the fragment's mItems. Each BaseItem's itemType doubles as the list view type,
     * and getView inflates and binds a different row view per type.
     */
    class TopicAdapter extends BaseAdapter {

        public TopicAdapter() {
            super();
            setItems(mItems);
        }


        /**
         * setItems(mItems) runs first on every notify, so the list handed over always matches
         * mItems even after mItems was replaced by a new list object.
         */
        @Override
        public void notifyDataSetChanged() {
            setItems(mItems);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            if (mItems != null && i >= 0 && i < mItems.size()) {
                return mItems.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Ids are unused; every row returns 0.
            return 0;
        }

        /**
         * Must exceed the largest itemType used, 12, because ListView requires each view type to
         * lie between 0 and this count minus one.
         */
        @Override
        public int getViewTypeCount() {
            return 13;
        }

        /**
         * The itemType is returned as the view type, so every row in mItems must be non-null while
         * the adapter is in use.
         */
        @Override
        public int getItemViewType(int i) {
            BaseItem item = (BaseItem) getItem(i);
            return item.itemType;
        }

        /**
         * Rows are built in two steps: a view is inflated only when there is nothing to recycle,
         * then data is bound to it by itemType. A recycled convertView already has the right type
         * because getItemViewType equals itemType.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) return view;
            // Type 0 is the load-more footer, type 2 a thin divider, types 3 to 6 ads, 7 a row of
            // three recommended users, 8 a horizontal recommended-user strip, 9 an inflated layout
            // with no binding below, 10 the recommend title, 11 the recommend divider and 12 post
            // tags.
            if (convertView == null) {
                if (item.itemType == 1) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.community_post_item, parent, false);
                } else if (item.itemType == 0) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else if (item.itemType == 2) {
                    // Divider rows are plain transparent ImageViews with a fixed height from
                    // resources; they need no binding.
                    ImageView imageView = new ImageView(getContext());
                    view = imageView;
                    imageView.setImageDrawable(new ColorDrawable(0));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    int height = getResources().getDimensionPixelSize(R.dimen.community_post_div_height);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, height));
                } else if (item.itemType == 3) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.community_ad_item_for_3_img, parent, false);
                } else if (item.itemType == 4 || item.itemType == 6) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.community_ad_item_for_single_vertical_img, parent, false);
                } else if (item.itemType == 5) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.community_ad_item_for_small_img_view, parent, false);
                } else if (item.itemType == 10) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.community_recomm_tip_view, parent, false);
                } else if (item.itemType == 7) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.community_recomm_3_user_item, parent, false);
                } else if (item.itemType == 8) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_user_horizontal, parent, false);
                } else if (item.itemType == 9) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_fresh_item, parent, false);
                } else if (item.itemType == 11) {
                    ImageView imageView = new ImageView(getContext());
                    view = imageView;
                    imageView.setImageDrawable(new ColorDrawable(0));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    int height = getResources().getDimensionPixelSize(R.dimen.community_recomm_div);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, height));
                } else if (item.itemType == 12) {
                    view = new PostTagsRecommendView(getContext());
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }
            } else {
                view = convertView;
            }

            // The instanceof checks below guard against a view of another class, for example one
            // created by an unexpected layout.
            if (item.itemType == 1) {
                final CommunityPostItem postItem = (CommunityPostItem) item;
                if (view instanceof CommunityPostItemView) {
                    CommunityPostItemView postItemView = (CommunityPostItemView) view;
                    postItemView.setOnOperListener(CommunityTopicListFragment.this);
                    // The last flag is true for every category except 1.
                    postItemView.setInfo(postItem, false, false, categoryId != 1L);
                    FileItem fileItem = null;
                    if (postItem.userItem != null) {
                        fileItem = postItem.userItem.avatarItem;
                    }
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                        fileItem.isSquare = true;
                    }
                    // Thumbs and avatar are cleared before loading, so a recycled row does not
                    // briefly show images of the post it showed before.
                    postItemView.setAvatar(null);
                    if (postItem.fileItemList != null) {
                        for (int i = 0; i < postItem.fileItemList.size(); i++) {
                            FileItem fileItem1 = postItem.fileItemList.get(i);
                            if (fileItem1 != null) {
                                // Each file's index tells the image loader which thumb slot of the
                                // view receives its picture.
                                fileItem1.index = i;
                                postItemView.setThumb(null, i);
                            }
                        }
                    }
                    // Loads the avatar and every file of the post into the row view in one call.
                    BTImageLoader.loadImages(CommunityTopicListFragment.this, postItem.getAllFileList(), postItemView);
                }
            } else if (item.itemType == 0) {
                // The footer's progress bar is made visible each time it is bound.
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            } else if (item.itemType == 3) {
                final CommunityPromItem promItem = (CommunityPromItem) item;
                if (view instanceof CommunityAdItemCustomImgView) {
                    CommunityAdItemCustomImgView adItemView = (CommunityAdItemCustomImgView) view;
                    adItemView.setInfo(promItem);
                    if (promItem.fileItemList != null) {
                        for (int i = 0; i < promItem.fileItemList.size(); i++) {
                            FileItem fileItem = promItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                fileItem.fitType = 2;
                                adItemView.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunityTopicListFragment.this, promItem.fileItemList, adItemView);
                    // Closing an ad blacklists it in Config so later renders skip it, removes the
                    // row, then broadcasts the closure so other category lists drop it too.
                    adItemView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                            removeAdItem(promItem, position);
                            sendAdClosed(promItem.pid);
                        }
                    });
                }
            } else if (item.itemType == 4 || item.itemType == 6) {
                final CommunityPromItem promItem = (CommunityPromItem) item;
                if (view instanceof CommunityAdVerticalView) {
                    CommunityAdVerticalView verticalView = (CommunityAdVerticalView) view;
                    verticalView.setInfo(promItem);
                    // Type 6, the video ad, shares the vertical layout; only its title gets a
                    // click listener, which opens the ad URL and logs the click. With no URL the
                    // listener is cleared, since recycled views may still hold one.
                    if (item.itemType == 6) {
                        TextView titleTv = (TextView) view.findViewById(R.id.tv_pgnt_topic_ad_title);
                        if (!TextUtils.isEmpty(promItem.url)) {
                            titleTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openQbbUrl(promItem.url);
                                    logAdEvent("Click", promItem.logTrackInfo);
                                    AdMonitor.addMonitorLog(getContext(), promItem.adTrackApiList, 2);
                                }
                            });
                        } else {
                            titleTv.setOnClickListener(null);
                        }
                    }
                    FileItem fileItem = null;
                    if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        fileItem = promItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.fitType = 2;
                        }
                        verticalView.setThumb(null);
                    }
                    // Called even when fileItem is null, which is the case for an ad without
                    // files.
                    BTImageLoader.loadImage(CommunityTopicListFragment.this, fileItem, verticalView.getImageView());
                    verticalView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                            removeAdItem(promItem, position);
                            sendAdClosed(promItem.pid);
                        }
                    });
                }
            } else if (item.itemType == 5) {
                final CommunityPromItem promItem = (CommunityPromItem) item;
                if (view instanceof CommunityAdHorizontalView) {
                    CommunityAdHorizontalView horizontalView = (CommunityAdHorizontalView) view;
                    horizontalView.setInfo(promItem);
                    FileItem fileItem = null;
                    if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        fileItem = promItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.fitType = 2;
                        }
                        horizontalView.setThumb(null);
                    }
                    BTImageLoader.loadImage(CommunityTopicListFragment.this, fileItem, horizontalView.getImageView());
                    horizontalView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                            removeAdItem(promItem, position);
                            sendAdClosed(promItem.pid);
                        }
                    });
                }
            } else if (item.itemType == 7) {
                // Each of the up to three users has its avatar loaded into the slot given by its
                // index 0, 1 or 2; missing users leave their slot untouched.
                final CommunityPageRecommThreeItem threeItem = (CommunityPageRecommThreeItem) item;
                if (view instanceof CommunityPageRecommThreeItemView) {
                    CommunityPageRecommThreeItemView recommThreeItemView = (CommunityPageRecommThreeItemView) view;
                    recommThreeItemView.setInfo(threeItem);
                    recommThreeItemView.setListener(CommunityTopicListFragment.this);
                    if (threeItem.userItem1 != null) {
                        FileItem fileItem = threeItem.userItem1.avatarItem;
                        if (fileItem != null) {
                            fileItem.isAvatar = false;
                            fileItem.index = 0;
                            recommThreeItemView.setThumb(0, null);
                        }
                    }
                    if (threeItem.userItem2 != null) {
                        FileItem fileItem = threeItem.userItem2.avatarItem;
                        if (fileItem != null) {
                            fileItem.isAvatar = false;
                            fileItem.index = 1;
                            recommThreeItemView.setThumb(1, null);
                        }
                    }
                    if (threeItem.userItem3 != null) {
                        FileItem fileItem = threeItem.userItem3.avatarItem;
                        if (fileItem != null) {
                            fileItem.isAvatar = false;
                            fileItem.index = 2;
                            recommThreeItemView.setThumb(2, null);
                        }
                    }
                    BTImageLoader.loadImages(CommunityTopicListFragment.this, threeItem.getAllFileList(), recommThreeItemView);
                }
            } else if (item.itemType == 8) {
                // Each user avatar in the strip takes the slot equal to its position in
                // userItemList.
                final CommunityRecUserItem recUserItem = (CommunityRecUserItem) item;
                if (view instanceof CommunityRecommendHorizontalView) {
                    CommunityRecommendHorizontalView recommView = (CommunityRecommendHorizontalView) view;
                    recommView.setInfo(recUserItem);
                    recommView.setOnRecommAvatarClickListener(CommunityTopicListFragment.this);
                    if (recUserItem.userItemList != null) {
                        for (int i = 0; i < recUserItem.userItemList.size(); i++) {
                            CommunityUserItem userItem = recUserItem.userItemList.get(i);
                            if (userItem != null && userItem.avatarItem != null) {
                                userItem.avatarItem.index = i;
                                userItem.avatarItem.isAvatar = false;
                                recommView.setThumb(i, null);
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunityTopicListFragment.this, recUserItem.getAllFileList(), recommView);
                }
            } else if (item.itemType == 12 && item instanceof CommunityPostTagsItem) {
                final CommunityPostTagsItem tagsItem = (CommunityPostTagsItem) item;
                if (view instanceof PostTagsRecommendView) {
                    PostTagsRecommendView tagsRecommendView = (PostTagsRecommendView) view;
                    tagsRecommendView.setInfo(tagsItem, getPageName());
                    tagsRecommendView.setOnPostTagClickListener(new PostTagsRecommendView.OnPostTagClickListener() {
                        @Override
                        public void onTagClick(int index) {
                            if (tagsItem.mTagItems != null && index >= 0 && index < tagsItem.mTagItems.size()) {
                                PostTagFeedItem postTagFeedItem = tagsItem.mTagItems.get(index);
                                onQbb6Click(postTagFeedItem.getUrl());
                                logCommunityEvent("Click", postTagFeedItem.getLogTrackInfo(), null);
                            }
                        }
                    });
                    if (tagsItem.fileItemList != null) {
                        for (int i = 0; i < tagsItem.fileItemList.size(); i++) {
                            FileItem fileItem = tagsItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                tagsRecommendView.setThumb(i, null);
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunityTopicListFragment.this, tagsItem.fileItemList, tagsRecommendView);
                }
            }
            return view;
        }

        /**
         * Removes the ad row and, when the row right after it is a divider, that divider too.
         * position is the row index captured when the close listener was bound.
         */
        private void removeAdItem(CommunityPromItem promItem, int position) {
            BaseItem divider = (BaseItem) getItem(position + 1);
            if (divider != null && divider.itemType == 2) {
                mItems.remove(divider);
            }
            mItems.remove(promItem);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the banner layout, wires this fragment as the click, delete and page-selected
     * listener and adds it as the list's only header. It must run after mListView is bound.
     */
    private void initBannerView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(R.layout.mall_home_banner_list_item, null);
        bannerHeadView = headerView.findViewById(R.id.head_view);
        bannerView = (MallBannerView) bannerHeadView.findViewById(R.id.view_banner);
        bannerView.setOnBannerClickListener(this);
        bannerView.setOnBannerDelListener(this);
        bannerView.setOnBannerSelectedListener(this);
        mListView.addHeaderView(headerView);
    }

    /**
     * Changes visibility only on a real change. Any exception is printed and swallowed.
     */
    private void setBannerVisible(boolean visible) {
        try {
            if (bannerView == null) {
                return;
            }
            if (visible) {
                if (bannerView.getVisibility() == View.INVISIBLE || bannerView.getVisibility() == View.GONE) {
                    bannerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (bannerView.getVisibility() == View.VISIBLE) {
                    bannerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start time of the banner in epoch milliseconds, or 0 when there is none.
     */
    private long getStartMillis(AdBanner banner) {
        long millis = 0;
        if (banner != null) {
            if (banner.getStartTime() != null) {
                millis = banner.getStartTime().getTime();
            }
        }
        return millis;
    }

    /**
     * End time of the banner in epoch milliseconds, or 0 when there is none.
     */
    private long getEndMillis(AdBanner banner) {
        long millis = 0;
        if (banner != null) {
            if (banner.getEndTime() != null) {
                millis = banner.getEndTime().getTime();
            }
        }
        return millis;
    }

    /**
     * Expired means now is before the start or at or after the end. A missing end time gives 0, so
     * such a banner always counts as expired; a missing start time only removes the lower bound.
     */
    private boolean isAdExpired(AdBanner adBanner) {
        long millis = System.currentTimeMillis();
        long start = getStartMillis(adBanner);
        long end = getEndMillis(adBanner);
        if (millis < start || millis >= end) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the banner pages from the category's ad list. Unexpired, non-blacklisted banners
     * add one page per picture URL, and each page also appends its ad id, ad item, log info, track
     * APIs and destination URL to the parallel lists. With no pages left the banner is hidden.
     */
    private void renderBanners(Category category) {
        if (category == null) return;
        // The parallel lists are emptied first so page indexes start again at 0; a null category
        // returns before this and keeps the old pages.
        if (adAidList != null) adAidList.clear();
        if (adItems != null) adItems.clear();
        if (adLogTrackInfos != null) adLogTrackInfos.clear();
        if (adTrackApiLists != null) adTrackApiLists.clear();
        if (adDesUrls != null) adDesUrls.clear();
        List<AdBanner> adList = category.getAdList();
        if (adList != null) {
            List<MallBannerView.BannerData> bannerDataList = new ArrayList<>();
            int size = -1;
            long aid = 0;
            for (AdBanner adBanner : adList) {
                if (adBanner == null) continue;
                if (isAdExpired(adBanner)) continue;
                // A banner without an aid reuses the aid of the previous banner in the loop, since
                // aid is only overwritten when present.
                if (adBanner.getAid() != null) {
                    aid = adBanner.getAid();
                }
                String logTrackInfo = adBanner.getLogTrackInfo();
                HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
                // Banners the user closed before are skipped; the blacklist map is read again for
                // every banner.
                if (BTEngine.singleton().getConfig().isInAdBlackList(blackMap, adBanner)) {
                    continue;
                }
                if (size < 0 && adBanner.getSize() != null) {
                    size = adBanner.getSize();
                }
                List<String> imageList = adBanner.getPictureList();
                String btnTitle = null;
                if (adBanner.getExtInfo() != null) {
                    btnTitle = adBanner.getExtInfo().getBtnTitle();
                }
                // A banner with a null or empty picture list adds no page and no entries in the
                // parallel lists.
                if (imageList != null && !imageList.isEmpty()) {
                    for (String url : imageList) {
                        bannerDataList.add(new MallBannerView.BannerData(btnTitle, url));
                        if (adAidList == null) {
                            adAidList = new ArrayList<>();
                            adItems = new ArrayList<>();
                        }
                        adAidList.add(aid);
                        adItems.add(adBanner);
                        if (adLogTrackInfos == null) {
                            adLogTrackInfos = new ArrayList<>();
                        }
                        adLogTrackInfos.add(logTrackInfo);
                        if (adTrackApiLists == null) {
                            adTrackApiLists = new ArrayList<>();
                        }
                        adTrackApiLists.add(adBanner.getTrackApiList());
                        if (this.adDesUrls == null) {
                            this.adDesUrls = new ArrayList<>();
                        }
                        this.adDesUrls.add(adBanner.getDesUrl());
                    }
                }
            }
            // A new bannerDataList is stored only when it has pages; otherwise the previous list
            // object stays in the field while the banner is hidden.
            if (!bannerDataList.isEmpty()) {
                setBannerVisible(true);
                this.bannerDataList = bannerDataList;
                if (bannerView != null) {
                    bannerView.setDelBtnVisible(true);
                    bannerView.setViewpagerLoop(true);
                    bannerView.setAutoScroll(true);
                    bannerView.updateCommunityList(bannerDataList, 6.25f);
                }
            } else {
                setBannerVisible(false);
            }
        } else {
            setBannerVisible(false);
        }
    }

    /**
     * True only when the own user exists and both follow and post counts are 0 or below, null
     * counts counting as 0; a missing user gives false. It decides recommend-user mode for
     * category 1.
     */
    private boolean isNoFollowNoPost() {
        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        User user = communityMgr.getOwnUser();
        int followNum = 0, postNum = 0;
        if (user != null) {
            if (user.getFollowNum() != null) {
                followNum = user.getFollowNum();
            }
            if (user.getPostNum() != null) {
                postNum = user.getPostNum();
            }
            BTLog.d("CommunityTopicListFragment", "followNum : " + followNum + ", postNum = " + postNum);
            if (followNum <= 0 && postNum <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases what onActivityCreated and renderBanners set up: the local receiver, the pending
     * first load, the ad lists and the banner view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adClosedReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(adClosedReceiver);
        }
        if (pendingLoad != null) {
            MyApplication.mHandler.removeCallbacks(pendingLoad);
            pendingLoad = null;
        }
        if (adDesUrls != null) {
            adDesUrls.clear();
            adDesUrls = null;
        }
        if (adAidList != null) {
            adAidList.clear();
            adAidList = null;
        }
        if (adItems != null) {
            adItems.clear();
            adItems = null;
        }
        if (adTrackApiLists != null) {
            adTrackApiLists.clear();
            adTrackApiLists = null;
        }
        if (bannerDataList != null) {
            bannerDataList.clear();
            bannerDataList = null;
        }
        if (adLogTrackInfos != null) {
            adLogTrackInfos.clear();
            adLogTrackInfos = null;
        }
        if (bannerView != null) bannerView.onDestroy();
    }

    /**
     * The load-more item type used by the base class; matches the type 0 footer row.
     */
    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    /**
     * Page name used for every analytics event and the page-read log.
     */
    @Override
    public String getPageName() {
        return "Community_Follow";
    }

    /**
     * Shows or hides the follow bar only on a change, tells the listener whether the topic entry
     * should show, and switches the list background between opaque white (-1) and transparent (0).
     */
    private void setFollowBarVisible(boolean visible) {
        if (topicFollowBar == null) return;
        int visibility = topicFollowBar.getVisibility();
        if (visible) {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                topicFollowBar.setVisibility(View.VISIBLE);
                if (showTopicListener != null) {
                    showTopicListener.shouldShowTopic(this, true);
                }
                if (mListView != null) {
                    mListView.setBackgroundColor(-1);
                }
            }
        } else {
            if (visibility == View.VISIBLE) {
                topicFollowBar.setVisibility(View.GONE);
                if (showTopicListener != null) {
                    showTopicListener.shouldShowTopic(this, false);
                }
                if (mListView != null) {
                    mListView.setBackgroundColor(0);
                }
            }
        }
    }

    /**
     * A null listener is ignored, so an existing listener cannot be cleared through this method.
     */
    public void setOnShouldShowTopicListener(LifeFragment.OnShouldShowTopicListener showTopicListener) {
        if (showTopicListener == null ) return;
        this.showTopicListener = showTopicListener;
    }

    /**
     * Broadcasts the closed ad with this fragment's category, which the receivers in other
     * instances compare against their own categoryId.
     */
    private void sendAdClosed(long aid) {
        BTEngine.singleton().getBroadcastMgr().sendAdBeenClosed(aid, categoryId);
    }

    /**
     * Page clicks index the parallel lists by page position; out-of-range positions open nothing
     * and log with null values.
     */
    @Override
    public void onBannerClick(int position) {
        if (adDesUrls != null) {
            if (position >= 0 && position < adDesUrls.size()) {
                openQbbUrl(adDesUrls.get(position));
            }
        }
        String logTrackInfo = null;
        if (adLogTrackInfos != null) {
            if (position >= 0 && position < adLogTrackInfos.size()) {
                logTrackInfo = adLogTrackInfos.get(position);
            }
        }
        logAdEvent("Click", logTrackInfo);
        List<AdTrackApi> trackApiList = null;
        if (adTrackApiLists != null) {
            if (position >= 0 && position < adTrackApiLists.size()) {
                trackApiList = adTrackApiLists.get(position);
            }
        }
        AdMonitor.addMonitorLog(getContext(), trackApiList, 2);
    }

    /**
     * Deleting the banner blacklists every ad currently in it, not only the page at position, logs
     * a close event for each, then empties all parallel lists.
     */
    @Override
    public void onDel(int position) {
        if (adAidList != null) {
            for (int i = 0; i < adAidList.size(); i++) {
                Long adAid = adAidList.get(i);
                if (adAid != null) {
                    String logTrackInfo = null;
                    if (adLogTrackInfos != null) {
                        if (i >= 0 && i < adLogTrackInfos.size()) {
                            logTrackInfo = adLogTrackInfos.get(i);
                        }
                    }
                    logAdEvent("Close_Ad", logTrackInfo);
                    try {
                        // A missing adItems list or entry is caught and ignored, so the loop
                        // continues with the next ad.
                        AdBaseItem item = adItems.get(i);
                        BTEngine.singleton().getConfig().addAdToBlackList(item);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
        if (adAidList != null) {
            adAidList.clear();
        }
        if (adItems != null) {
            adItems.clear();
        }
        if (adLogTrackInfos != null) {
            adLogTrackInfos.clear();
        }
        if (adTrackApiLists != null) {
            adTrackApiLists.clear();
        }
        if (adDesUrls != null) {
            adDesUrls.clear();
        }
        if (bannerDataList != null) {
            bannerDataList.clear();
        }
    }

    @Override
    public void onSearchClick() {

    }

    @Override
    public void onSlide() {

    }

    /**
     * Fired when a banner page is shown; logs a view event and sends monitor log type 1, where
     * clicks send type 2.
     */
    @Override
    public void onBannerSelected(int position) {
        String logTrackInfo = null;
        if (adLogTrackInfos != null) {
            if (position >= 0 && position < adLogTrackInfos.size()) {
                logTrackInfo = adLogTrackInfos.get(position);
            }
        }
        logAdEvent("View", logTrackInfo);
        List<AdTrackApi> trackApiList = null;
        if (adTrackApiLists != null) {
            if (position >= 0 && position < adTrackApiLists.size()) {
                trackApiList = adTrackApiLists.get(position);
            }
        }
        AdMonitor.addMonitorLog(getContext(), trackApiList, 1);
    }

    /**
     * Tap on an avatar in the recommended-user strip: logs under its own page name and opens that
     * user's page.
     */
    @Override
    public void onRecommAvatarClick(long uid, String logTrackInfo) {
        AliAnalytics.logCommunityV3("Community_Batch_Follow_List", "Click", logTrackInfo);
        openUserPage(uid);
    }

    private void openUserPage(long uid) {
        startActivity(MyCommunityActivity.buildIntent(getActivity(), uid));
    }

    /**
     * The share bar is created on first use and reused; sharePostItem is set before the bar opens
     * so onShareTo knows what to share.
     */
    private void showSharePanel(CommunityPostItem postItem) {
        if (shareBar == null) {
            createShareBar();
        }
        sharePostItem = postItem;
        showShareBar();
    }

    private void showShareBar() {
        if (shareBar == null) return;
        if (!shareBar.isShareBarShow()) {
            shareBar.showShareBar();
        }
    }

    /**
     * The bar is created with mode 2 and only forwards the chosen platform to onShareTo; show and
     * hide need no handling.
     */
    private void createShareBar() {
        shareBar = new QbbShareBar(getContext(), 2);
        shareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onHide() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onShare(int platform) {
                onShareTo(platform);
            }
        });
    }

    /**
     * Shares sharePostItem to one platform: 0 and 1 are the two WeChat targets, 2 QQ, 3 QQ Zone, 4
     * Weibo and 10 in-app IM, matching snsTypeName. Text is the post content cut to 140 characters
     * and the link gets a tracking id added.
     */
    private void onShareTo(int type) {
        if (sharePostItem == null) return;
        long pid = sharePostItem.pid;
        logCommunityEvent("Share", sharePostItem.logTrackInfo,
                AliAnalytics.getLogExtInfo(snsTypeName(type), null, null, null, null, null, null, null));
        AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
        String content = getShareText(sharePostItem);
        String image = getShareImageUrl(sharePostItem);
        String shareUrl = sharePostItem.shareUrl;
        shareUrl = Utils.addTrackIdToURL(getContext(), shareUrl);
        Bitmap bitmap = getShareBitmap(sharePostItem);
        String title = getResources().getString(R.string.str_community_msg_topic_share_title);
        // The title defaults to a fixed string; platform 1 uses the content itself and platform 4
        // prefixes the content with a second fixed string.
        if (type == 1) {
            title = content;
        } else if (type == 4) {
            title = getResources().getString(R.string.str_community_msg_topic_share_title1) + content;
        }
        // qbbType tells the IM share what the first file is: 0 with no image, 2 for an image, 4
        // for a video.
        boolean sendImg = false;
        int qbbType = 0;
        if (!TextUtils.isEmpty(image)) {
            sendImg = true;
            qbbType = 2;
            if (isVideoPost(sharePostItem)) {
                qbbType = 4;
            }
        }
        // WeChat shares use the video variant only when the first file is a video and an image URL
        // exists.
        boolean useThumb = false;
        if (sendImg && isVideoPost(sharePostItem)) {
            useThumb = true;
        }
        if (type == 0) {
            if (useThumb) {
                agencySNS.sendCommunityVideoToWx(title, content, shareUrl,
                        0, bitmap, "community");
            } else {
                agencySNS.sendCommunityPostToWx(title, content, shareUrl,
                        0, bitmap, "community");
            }
        } else if (type == 1) {
            if (useThumb) {
                agencySNS.sendCommunityVideoToWx(title, content, shareUrl,
                        1, bitmap, "community");
            } else {
                agencySNS.sendCommunityPostToWx(title, content, shareUrl,
                        1, bitmap, "community");
            }
        } else if (type == 2) {
            agencySNS.shareToQQ(getActivity(), shareUrl, title, TextUtils.isEmpty(image) ?
                    "https://static.example/icons/share_default.png" : image, content, false, null,
                    "community");
        } else if (type == 3) {
            ArrayList<String> imageUrlList = new ArrayList<>();
            imageUrlList.add(TextUtils.isEmpty(image) ?
                    "https://static.example/icons/share_default.png" : image);
            agencySNS.shareToQzone(getActivity(), title, shareUrl, content,
                    imageUrlList, null, false, "community");
        } else if (type == 4) {
            agencySNS.sendCommunityTopicToSina(getActivity(), title, content, shareUrl, bitmap, "community");
            // Weibo shares are sent first; when the stored Weibo state is not 2, authorization is
            // started and a successful result shares again through authFromSina.
            if (Utils.getSinaState() != 2) {
                authFromSina(false, 0);
            }
        } else if (type == 10) {
            // IM shares prefer the post's inner URL and otherwise build a post detail URL from the
            // post id.
            String url = sharePostItem.innerUrl;
            if (TextUtils.isEmpty(url)) {
                url = Utils.generateCommunityPostDetailQbb6Url(pid);
            }
            BTShareUtils.shareToIM(getActivity(), getResources().getString(R.string.str_im_share_topic_title),
                    getFirstFileUrl(sharePostItem), content, url, 3, qbbType, null, "community");
        }
    }

    /**
     * On result 0 the Weibo share is repeated on the main handler; other results do nothing.
     */
    protected void authFromSina(boolean canGoWeb, int calledFrom) {
        BTEngine.singleton().getAgencySNS().authFromSina(getActivity(), canGoWeb, calledFrom, new AgencySNS.OnSinaAuthListener() {
            @Override
            public void onAuth(int result, final String accessToken, final String uid, final String calledFrom) {
                if (result == 0) {
                    if (MyApplication.mHandler != null) {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onShareTo(4);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Picks the first file's image URL: its url when set, otherwise a fit-in URL computed from its
     * file data. File data missing on the item is built from gsonData and stored back on the item,
     * so later calls reuse it.
     */
    private String getShareImageUrl(CommunityPostItem postItem) {
        if (postItem == null) return null;
        String imageUrl = null;
        if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (fileItem != null) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    imageUrl = fileItem.url;
                } else {
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (fileItem.fileData != null && fileItem.fileData instanceof FileData) {
                        try {
                            String[] url = ImageUrlUtil.getFitinImageUrl(
                                    (FileData) fileItem.fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                            if (url != null) {
                                imageUrl = url[0];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return imageUrl;
    }

    /**
     * True only when the first file exists and is marked as video.
     */
    private boolean isVideoPost(CommunityPostItem postItem) {
        if (postItem == null) return false;
        if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (fileItem != null) {
                return fileItem.isVideo;
            }
        }
        return false;
    }

    /**
     * URL of the first file, or its raw gsonData when no URL is set; null when the post has no
     * files.
     */
    private String getFirstFileUrl(CommunityPostItem postItem) {
        if (postItem == null) return null;
        String url = null;
        if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (fileItem != null) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    url = fileItem.url;
                } else {
                    url = fileItem.gsonData;
                }
            }
        }
        return url;
    }

    /**
     * Finds a cached bitmap for the first file to attach to shares, looked up with the file's
     * display width and height; returns whatever getCacheBitmap returns for the path found.
     */
    private Bitmap getShareBitmap(CommunityPostItem postItem) {
        if (postItem == null) return null;
        int width = 0, height = 0;
        String cachePath = null;
        if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (fileItem != null) {
                width = fileItem.displayWidth;
                height = fileItem.displayHeight;
                cachePath = fileItem.cachedFile;
                // Files with a url but no gsonData are cached under the MD5 of id plus url in the
                // community cache folder; when hashing fails the file id is used as the name
                // instead.
                if (!TextUtils.isEmpty(fileItem.url) && TextUtils.isEmpty(fileItem.gsonData)) {
                    String cacheFileName = null;
                    try {
                        MD5Digest digest = new MD5Digest();
                        cacheFileName = digest.md5crypt(fileItem.id +
                                fileItem.url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(cacheFileName)) {
                        cachePath = Config.getCommunityCachePath() + File.separator +
                                fileItem.id + ".jpg";
                    } else {
                        cachePath = Config.getCommunityCachePath() + File.separator +
                                cacheFileName + ".jpg";
                    }
                } else {
                    // Other files use the existing local file path for local files or the fit-in
                    // image URL for remote ones, starting from the item's cachedFile when neither
                    // applies.
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (fileItem.fileData != null) {
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                                cachePath = localFileData.getExistFilePath();
                            }
                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                String[] arrUrl = ImageUrlUtil.getFitinImageUrl(
                                        (FileData) fileItem.fileData, fileItem.displayWidth,
                                        fileItem.displayHeight, true);
                                if (arrUrl != null) {
                                    cachePath = arrUrl[0];
                                }
                            }
                        }
                    }
                }
            }
        }
        Bitmap bitmap = BTImageLoader.getCacheBitmap(
                SimpleImageLoader.with(this), cachePath, width, height, 0.0F, 2);
        return bitmap;
    }

    /**
     * Joins the post's non-empty content parts with no separator and keeps at most the first 140
     * characters. For example parts of 100 and 60 characters give 160 characters, cut to 140.
     */
    private String getShareText(CommunityPostItem postItem) {
        if (postItem == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        if (postItem.contents != null) {
            for (String str : postItem.contents) {
                if (!TextUtils.isEmpty(str)) {
                    builder.append(str);
                }
            }
        }
        if (builder.length() <= 140) {
            return builder.toString();
        }
        return builder.substring(0, 140);
    }

    /**
     * Logs the like state, then sends the request 200 ms later; the answer arrives on
     * "/community/post/like". Nothing happens when the main handler is missing.
     */
    @Override
    public void onLike(final long postId, final long uid, final boolean isLike, String logTrackInfo) {
        if (MyApplication.mHandler != null) {
            logCommunityEvent("Like", logTrackInfo,
                    AliAnalytics.getLogExtInfo(null, isLike ? "1" : "0", null, null, null, null, null, null));
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getCommunityMgr().requestPostLike(postId, uid, isLike);
                }
            }, 200);
        }
    }

    /**
     * For a new topic the user first needs a name: without one the fix-name dialog opens,
     * otherwise the new-topic screen opens tied to this post. Otherwise the post detail opens with
     * the comment flag set.
     */
    @Override
    public void onComment(long postId, boolean newTopic, String logTrackInfo) {
        if (newTopic) {
            if (Utils.isEmptyUserName()) {
                CommonUI.showFixNameErrorDlg(getActivity(), 1, postId);
            } else {
                Intent intent = new Intent(getContext(), CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", postId);
                startActivity(intent);
            }
        } else {
            logCommunityEvent("Click", logTrackInfo, null);
            Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", postId);
            intent.putExtra("community_from_comment", true);
            startActivity(intent);
        }
    }

    /**
     * Opens the share panel for the tapped post.
     */
    @Override
    public void onMoreClick(long uid, long postId) {
        CommunityPostItem postItem = findPostItem(postId);
        showSharePanel(postItem);
    }

    /**
     * Returns the post row with this pid. When none matches, the value left is the last post row
     * scanned, or null when there are no post rows.
     */
    private CommunityPostItem findPostItem(long postId) {
        CommunityPostItem postItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        return postItem;
                    }
                }
            }
        }
        return postItem;
    }

    @Override
    public void onFollow(long uid, long followUid, String logTrackInfo) {
        followUser(uid, followUid, logTrackInfo);
    }

    /**
     * Logs a follow, shows the wait dialog and sends the request; the "/community/user/follow"
     * handler hides the dialog.
     */
    private void followUser(long uid, long followUid, String logTrackInfo) {
        logCommunityEvent("Follow", logTrackInfo,
                AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
        showWaitDialog();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(followUid, uid, true);
    }

    @Override
    public void onAllTopicClick(long uid, String logTrackInfo) {
        logCommunityEvent("Click", logTrackInfo, null);
        openTopicDetail(uid);
    }

    @Override
    public void onSingleClick(int position, long postId) {
        openPostMedia(0, postId, position);
    }

    @Override
    public void onThumbClick(int position, long postId, int index) {
        openPostMedia(index, postId, position);
    }

    @Override
    public void onAvatarClick(long uid) {
        startActivity(MyCommunityActivity.buildIntent(getContext(), uid));
    }

    @Override
    public void onShareTagClick(String url) {
        openQbbUrl(url);
    }

    @Override
    public void onContentClick(long postId, String logTrackInfo) {
        logCommunityEvent("Click", logTrackInfo, null);
        openTopicDetail(postId);
    }

    /**
     * A tag with no URL opens the built-in tag page by id and name; otherwise its URL is opened.
     */
    @Override
    public void onPostTagClick(String url, long tagId, String tagName) {
        if (TextUtils.isEmpty(url)) {
            startActivity(PostTagHostActivity.buildIntent(getContext(), tagId, tagName));
        } else {
            openQbbUrl(url);
        }
    }

    private void openTopicDetail(long postId) {
        Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", postId);
        startActivity(intent);
    }

    /**
     * Toggles selection of one user in the three-user row with this threeId, then enables the
     * follow button only while at least one user is selected. Indexes other than 0 and 1 select
     * the third user.
     */
    @Override
    public void onCommunityItemClick(int threeId, int index) {
        boolean refresh = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 7) {
                    CommunityPageRecommThreeItem threeItem = (CommunityPageRecommThreeItem) item;
                    if (threeItem.threeId == threeId) {
                        CommunityUserItem userItem;
                        if (index == 0) {
                            userItem = threeItem.userItem1;
                        } else if (index == 1) {
                            userItem = threeItem.userItem2;
                        } else {
                            userItem = threeItem.userItem3;
                        }
                        if (userItem != null) {
                            userItem.isSelected = !userItem.isSelected;
                            refresh = true;
                            break;
                        }
                    }
                }
            }
        }
        if (refresh) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        // Reuses the name adapter for the list of selected user ids, hiding the adapter field
        // inside this method.
        List<Long> adapter = getSelectedUsers();
        if (adapter == null || adapter.isEmpty()) {
            followButton.setEnabled(false);
        } else {
            followButton.setEnabled(true);
        }
    }

    /**
     * Collects the uids of every selected user across all three-user rows, in list order. The
     * returned list is never null.
     */
    public ArrayList<Long> getSelectedUsers() {
        ArrayList<Long> userIds = new ArrayList<>();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 7) {
                    CommunityPageRecommThreeItem threeItem = (CommunityPageRecommThreeItem) item;
                    if (threeItem.userItem1 != null && threeItem.userItem1.isSelected) {
                        userIds.add(threeItem.userItem1.uid);
                        logViewUser(threeItem.userItem1.logTrackInfo);
                    }
                    if (threeItem.userItem2 != null && threeItem.userItem2.isSelected) {
                        userIds.add(threeItem.userItem2.uid);
                        logViewUser(threeItem.userItem2.logTrackInfo);
                    }
                    if (threeItem.userItem3 != null && threeItem.userItem3.isSelected) {
                        userIds.add(threeItem.userItem3.uid);
                        logViewUser(threeItem.userItem3.logTrackInfo);
                    }
                }
            }
        }
        return userIds;
    }

    private void logViewUser(String logTrackInfo) {
        logCommunityEvent("Community_View_User", logTrackInfo, null);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_community", true);
    }

    /**
     * Scans for a row whose itemType equals type; for type 1 with a matching pid it logs the click
     * and then plays the post's video or opens the image viewer at index. Only the first match is
     * handled.
     */
    private void openPostMedia(int index, long postId, int type) {
        if (mItems == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == type) {
                if (type == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postId == postItem.pid) {
                        AdMonitor.addMonitorLog(getContext(), postItem.adTrackApiList, 2);
                        if (postItem.isVideo) {
                            logCommunityEvent("Click_Video", postItem.logTrackInfo, null);
                            Flurry.logEventCommunityVideoPlay();
                            FileItem videoItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                            if (videoItem != null) {
                                playVideo(videoItem.local, videoItem.fileData);
                            }
                        } else {
                            logCommunityEvent("View_Image", postItem.logTrackInfo, null);
                            // The viewer gets one entry per file: file name, gson data, cached
                            // path, width, height and fit type, all built from the same file list
                            // so their indexes line up.
                            openLargeView(CommunityUtils.getFiles(postItem.fileItemList), index, CommunityUtils.getGsonList(postItem.fileItemList),
                                    CommunityUtils.getRadioFiles(postItem.fileItemList), CommunityUtils.getWidths(postItem.fileItemList),
                                    CommunityUtils.getHeights(postItem.fileItemList), CommunityUtils.getFitType(postItem.fileItemList));
                        }
                        break;
                    }
                }
            }
        }
    }

    private void openLargeView(ArrayList<String> files, int index, ArrayList<String> gsonList,
                               ArrayList<String> paths, ArrayList<Integer> widths,
                               ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(getContext(), BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, index, gsonList, paths, widths, heights, fitTypes);
        startActivity(intent);
    }

    @Override
    public void onDetailPhoto() {
    }

    /**
     * Every in-app URL in this fragment goes through onQbb6Click.
     */
    private void openQbbUrl(String url) {
        onQbb6Click(url);
    }

    /**
     * The url argument is ignored; tapping the empty view always reloads from the server.
     */
    @Override
    public void setEmptyVisible(boolean visible, boolean inflate, String url) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), visible, inflate, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadFromServer();
            }
        });
    }

    /**
     * Same choice as onDoRefresh, but without the unfinished-state check.
     */
    private void reloadFromServer() {
        final CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        if (categoryId == 1L && isNoFollowNoPost()) {
            communityMgr.requestRecommUsers(0, false);
            setFollowBarVisible(true);
            setState(2, false, false, false);
        } else {
            setFollowBarVisible(false);
            communityMgr.requestPostByCid(categoryId, 0, 0, 0, true, false);
            setState(2, false, false, true);
        }
    }

    /**
     * Used by renderItems to keep the empty view hidden while a banner is showing.
     */
    private boolean isBannerVisible() {
        return bannerView != null && bannerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a fresh row list from server item data and swaps it into mItems. Rows already shown
     * are reused by id and updated, so per-row state survives a reload. Every row is followed by a
     * divider, one extra divider leads the list and a load-more footer closes it when more pages
     * exist.
     */
    private void renderItems(List<MItemData> dataList, boolean isCache) {
        List<BaseItem> items = new ArrayList<>();
        HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        // Category 1 with no data and no banner only shows the empty view and returns early,
        // leaving mItems and the adapter unchanged.
        if (categoryId == 1L && (dataList == null || dataList.isEmpty())
                && !isBannerVisible()) {
            setEmptyVisible(true, false, null);
            return;
        }
        if (dataList != null) {
            if (!dataList.isEmpty()) {
                // A leading divider is added whenever dataList has entries, even if none of them
                // later produces a row.
                items.add(new BaseItem(2));
            }
            boolean canLoadMore = false;
            // For example 20 entries with startIndex 5 and startId -1000 add the footer, while 25
            // entries with startId -1000 and startIndex 0 do not.
            if (dataList.size() >= 20 &&
                    (startId != -1000L || startIndex != 0)) {
                canLoadMore = true;
            }
            Gson gs = GsonUtil.createGson();
            Post post = null;
            AdFlow adFlow = null;
            RecommendUsers recommendUsers = null;
            PostTagFeedItemList tagFeedItemList = null;
            long aid = -1;
            // Entries with a null value, null type, empty data, unparsable JSON or an unknown type
            // produce no row and no divider.
            for (int i = 0; i < dataList.size(); i++) {
                MItemData data = dataList.get(i);
                if (data == null) continue;
                BaseItem postItem = null;
                post = null;
                adFlow = null;
                recommendUsers = null;
                tagFeedItemList = null;
                if (data.getType() == null) continue;
                int type = data.getType();
                if (type == 1) {//post
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            post = gs.fromJson(data.getData(), Post.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (post != null) {
                            if (post.getId() != null) {
                                aid = post.getId();
                            }
                            // A reused row is removed from mItems as soon as it is matched, so a
                            // second entry with the same id cannot match it again and builds a new
                            // row.
                            CommunityPostItem findPostItem = null;
                            if (mItems != null) {
                                for (int j = 0; j < mItems.size(); j++) {
                                    BaseItem cachedItem = mItems.get(j);
                                    if (cachedItem != null && cachedItem.itemType == 1) {
                                        CommunityPostItem findetItem = (CommunityPostItem) cachedItem;
                                        if (findetItem.pid == aid) {
                                            findPostItem = findetItem;
                                            findPostItem.update(post, getContext());
                                            mItems.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (findPostItem == null) {
                                findPostItem = new CommunityPostItem(1, post, getContext());
                            }
                            // Set on both reused and new rows.
                            findPostItem.singleLineHeight = listMargin;
                            postItem = findPostItem;
                        }
                    }
                } else if (type == 5) {//ad
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            adFlow = gs.fromJson(data.getData(), AdFlow.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adFlow != null) {
                            if (adFlow.getAid() != null) {
                                aid = adFlow.getAid();
                            }
                            // Only flows of type 1320 are turned into ad rows; flow types 6, 7, 8
                            // and 9 map to item types 3, 4, 5 and 6. Any other flow adds nothing.
                            if (adFlow.getType() != null && adFlow.getType() == 1320) {
                                if (adFlow.getFlowType() != null) {
                                    int adType = adFlow.getFlowType();
                                    // A blacklisted ad is skipped with continue, so it adds
                                    // neither a row nor a divider.
                                    if (BTEngine.singleton().getConfig().isInAdBlackList(blackMap, adFlow)) continue;
                                    CommunityPromItem promItem = null;
                                    if (adType == 6) {//ad img
                                        CommunityPromItem findPromItem = null;
                                        if (mItems != null) {
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem cachedItem = mItems.get(j);
                                                if (cachedItem != null && cachedItem.itemType == 3) {
                                                    CommunityPromItem findetItem = (CommunityPromItem) cachedItem;
                                                    if (findetItem.pid == aid) {
                                                        findPromItem = findetItem;
                                                        findPromItem.update(adFlow);
                                                        mItems.remove(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        promItem = findPromItem;
                                        if (promItem == null) {
                                            promItem = new CommunityPromItem(3, adFlow);
                                        }
                                    } else if (adType == 7) {//ad vertical img
                                        CommunityPromItem findPromItem = null;
                                        if (mItems != null) {
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem cachedItem = mItems.get(j);
                                                if (cachedItem != null && cachedItem.itemType == 4) {
                                                    CommunityPromItem findetItem = (CommunityPromItem) cachedItem;
                                                    if (findetItem.pid == aid) {
                                                        findPromItem = findetItem;
                                                        findPromItem.update(adFlow);
                                                        mItems.remove(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        promItem = findPromItem;
                                        if (promItem == null) {
                                            promItem = new CommunityPromItem(4, adFlow);
                                        }
                                    } else if (adType == 8) {//ad horizontal img
                                        CommunityPromItem findPromItem = null;
                                        if (mItems != null) {
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem cachedItem = mItems.get(j);
                                                if (cachedItem != null && cachedItem.itemType == 5) {
                                                    CommunityPromItem findetItem = (CommunityPromItem) cachedItem;
                                                    if (findetItem.pid == aid) {
                                                        findPromItem = findetItem;
                                                        findPromItem.update(adFlow);
                                                        mItems.remove(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        promItem = findPromItem;
                                        if (promItem == null) {
                                            promItem = new CommunityPromItem(5, adFlow);
                                        }
                                    } else if (adType == 9) {//ad vertical video
                                        CommunityPromItem findPromItem = null;
                                        if (mItems != null) {
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem cachedItem = mItems.get(j);
                                                if (cachedItem != null && cachedItem.itemType == 6) {
                                                    CommunityPromItem findetItem = (CommunityPromItem) cachedItem;
                                                    if (findetItem.pid == aid) {
                                                        findPromItem = findetItem;
                                                        findPromItem.update(adFlow);
                                                        mItems.remove(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        promItem = findPromItem;
                                        if (promItem == null) {
                                            promItem = new CommunityPromItem(6, adFlow);
                                        }
                                    }
                                    // positionInItems holds the entry's index in dataList here;
                                    // updateItemPositions later replaces it with the row index in
                                    // mItems.
                                    if (promItem != null) {
                                        promItem.positionInItems = i;
                                        promItem.lastInScreen = false;
                                        promItem.updateInCache = isCache;
                                        postItem = promItem;
                                    }
                                }
                            }
                        }
                    }
                } else if (type == 3) {//recommend users
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            recommendUsers = gs.fromJson(data.getData(), RecommendUsers.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (recommendUsers != null) {
                            // The first existing type 8 row is reused whatever users it showed
                            // before; there is no id check for this type.
                            CommunityRecUserItem findUserItem = null;
                            if (mItems != null) {
                                for (int j = 0; j < mItems.size(); j++) {
                                    BaseItem cachedItem = mItems.get(j);
                                    if (cachedItem != null
                                            && cachedItem.itemType == 8) {
                                        findUserItem = (CommunityRecUserItem) cachedItem;
                                        findUserItem.update(recommendUsers);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                            postItem = findUserItem;
                            if (postItem == null) {
                                postItem = new CommunityRecUserItem(8, recommendUsers);
                            }
                        }
                    }
                } else if (type == 6) {//post tags
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            tagFeedItemList = gs.fromJson(data.getData(), PostTagFeedItemList.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Post-tag rows are always built new, with no reuse.
                        if (tagFeedItemList != null) {
                            postItem = new CommunityPostTagsItem(tagFeedItemList.getList(),
                                    12);
                        }
                    }
                }
                if (postItem != null) {
                    items.add(postItem);
                    items.add(new BaseItem(2));
                }
            }
            if (canLoadMore) {
                BaseItem loading = new BaseItem(0);
                items.add(loading);
            }
        }
        // The new list replaces mItems, so rows not reused above are dropped. The empty view shows
        // only when there are no rows and no banner.
        mItems = items;
        if (mItems == null || mItems.isEmpty()) {
            if (isBannerVisible()) {
                setEmptyVisible(false, false, null);
            } else {
                setEmptyVisible(true, false, null);
            }
        } else {
            setEmptyVisible(false, false, null);
        }
        if (adapter == null) {
            adapter = new TopicAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a further page to the end of mItems without reuse. The old loading footer is removed
     * first and a new one is added only when canLoadMore is true, so at most one footer stays at
     * the end.
     */
    private void appendItems(List<MItemData> dataList, boolean canLoadMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                // Scanning from the end finds the footer quickly, since it is always the last row
                // that was added.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 0) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        if (dataList != null) {
            Gson gs = GsonUtil.createGson();
            Post post = null;
            AdFlow adFlow = null;
            RecommendUsers recommendUsers = null;
            PostTagFeedItemList tagFeedItemList = null;
            for (int i = 0; i < dataList.size(); i++) {
                MItemData data = dataList.get(i);
                if (data == null) continue;
                CommunityPostItem postItem = null;
                post = null;
                adFlow = null;
                recommendUsers = null;
                tagFeedItemList = null;
                if (data.getType() == null) continue;
                int type = data.getType();
                if (type == 1) {//post
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            post = gs.fromJson(data.getData(), Post.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (post != null) {
                            postItem = new CommunityPostItem(1, post, getContext());
                            mItems.add(postItem);
                            BaseItem divider = new BaseItem(2);
                            mItems.add(divider);
                        }
                    }
                } else if (type == 5) {//ad
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            adFlow = gs.fromJson(data.getData(), AdFlow.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adFlow != null) {
                            int type1 = -1;
                            if (adFlow.getType() != null) {
                                type1 = adFlow.getType();
                            }
                            long aid = -1;
                            if (adFlow.getPid() != null) {
                                aid = adFlow.getPid();
                            }
                            // Blacklisted ads are skipped before any row is created.
                            if (BTEngine.singleton().getConfig().isInAdBlackList(blackMap, adFlow)) continue;
                            CommunityPromItem promItem = null;
                            // Pages added here map flow types 1300 to 1303 to item types 3 to 6,
                            // without the flow-type field that renderItems checks.
                            if (type1 == 1300) {//ad img
                                promItem = new CommunityPromItem(3, adFlow);
                            } else if (type1 == 1301) {//ad vertical img
                                promItem = new CommunityPromItem(4, adFlow);
                            } else if (type1 == 1302) {//ad horizontal img
                                promItem = new CommunityPromItem(5, adFlow);
                            } else if (type1 == 1303) {//ad vertical video
                                promItem = new CommunityPromItem(6, adFlow);
                            }
                            if (promItem != null) {
                                // positionInItems is the index within this page's dataList.
                                promItem.positionInItems = i;
                                promItem.lastInScreen = false;
                                mItems.add(promItem);
                                BaseItem divider = new BaseItem(2);
                                mItems.add(divider);
                            }
                        }
                    }
                } else if (type == 3) {//recommend users
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            recommendUsers = gs.fromJson(data.getData(), RecommendUsers.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (recommendUsers != null) {
                            CommunityRecUserItem recUserItem = new CommunityRecUserItem(8, recommendUsers);
                            mItems.add(recUserItem);
                            BaseItem divider = new BaseItem(2);
                            mItems.add(divider);
                        }
                    }
                } else if (type == 6) {//post tags
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            tagFeedItemList = gs.fromJson(data.getData(), PostTagFeedItemList.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (tagFeedItemList != null) {
                            CommunityPostTagsItem tagsItem = new CommunityPostTagsItem(tagFeedItemList.getList(),
                                    12);
                            mItems.add(tagsItem);
                            BaseItem divider = new BaseItem(2);
                            mItems.add(divider);
                        }
                    }
                }
            }
        }
        if (canLoadMore) {
            BaseItem loading = new BaseItem(0);
            mItems.add(loading);
        }
        if (adapter == null) {
            adapter = new TopicAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the feed with recommended users in rows of three under a title row, ends with a
     * recommend divider, and switches to recommend-user mode with the banner hidden and the follow
     * bar shown. An empty result shows the empty view and hides the follow bar.
     */
    private void showRecommendUsers(List<User> dataList) {
        if (mListView == null) return;
        List<BaseItem> items = new ArrayList<>();
        if (dataList != null) {
            if (!dataList.isEmpty()) {
                BaseItem title = new BaseItem(10);
                items.add(title);
            }
            int index = 0;
            int threeId = -10000;
            CommunityPageRecommThreeItem threeItem = null;
            for (int i = 0; i < dataList.size(); i++) {
                User user = dataList.get(i);
                if (user == null) continue;
                // Users are grouped by position: every third user starts a new row. For example 7
                // users give rows holding 3, 3 and 1 users with threeIds -10000, -10001 and
                // -10002. Null users are skipped without using up a slot.
                int mod = index % 3;
                index++;
                if (mod == 0) {
                    threeItem = new CommunityPageRecommThreeItem(7);
                    threeItem.threeId = threeId;
                    threeItem.key = BaseItem.createKey(threeItem.threeId);
                    items.add(threeItem);
                    threeId--;
                    threeItem.userItem1 = new CommunityUserItem(7,
                            user, threeItem.key);
                } else if (mod == 1) {
                    if (threeItem != null) {
                        threeItem.userItem2 = new CommunityUserItem(7,
                                user, threeItem.key);
                    }
                } else if (mod == 2) {
                    if (threeItem != null) {
                        threeItem.userItem3 = new CommunityUserItem(7,
                                user, threeItem.key);
                    }
                }
            }
            // The divider is added only when at least one user row follows the title.
            if (items.size() > 1) {
                BaseItem div = new BaseItem(11);
                items.add(div);
            }
        }
        mItems = items;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
            setFollowBarVisible(false);
        } else {
            setBannerVisible(false);
            setFollowBarVisible(true);
            setEmptyVisible(false, false, null);
        }
        if (adapter == null) {
            adapter = new TopicAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // arg1 1 on "show_new_topic_after_follow" reports that the recommend screen is showing;
        // the batch-follow handler sends arg1 0 on the same path.
        Message msg = new Message();
        msg.arg1 = 1;
        BTEngine.singleton().getMessageLooper().sendMessage(
                "show_new_topic_after_follow", msg);

        if (showTopicListener != null) {
            showTopicListener.shouldShowTopic(this, false);
        }
    }

    /**
     * Plays a post's video file from its data, local or remote, with this fragment as the calling
     * page.
     */
    private void playVideo(boolean isLocal, Object fileObject) {
        BTVideoUtils.playVideo(this, 0, 0, isLocal, fileObject, false,
                false, false, this);
    }

    /**
     * Plays an ad's video file item in the hosting BT activity.
     */
    private void playVideoItem(FileItem videoItem) {
        FileDataUtils.playVideo(getBTActivity(), videoItem);
    }

    /**
     * Row view logging runs only while this list is on the visible follow tab.
     */
    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (isOnFollowTab()) {
            trackScroll(view, firstVisibleItem, visibleItemCount);
        }
    }

    //========================log related============================

    private void trackScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // Logs each row as it comes into view. The first call after a layout logs every visible
        // row; later calls work out the scroll direction and log only the row that just appeared
        // at the top or bottom. Header positions are never logged.
        int headerCount;
        if (firstLayout) {
            if (visibleItemCount <= 0) return;
            firstLayout = false;
            headerCount = getHeaderViewCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    noOp();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            // Within the same first row the direction comes from the first child's top: a larger
            // top means the content moved down, which is scrolling up.
            View child = view.getChildAt(0);
            int top = child == null ? 0 : child.getTop();
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastScrollTop) {
                    scrollingUp = true;
                } else if (top < lastScrollTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            headerCount = getHeaderViewCount();
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        noOp();
                    } else {
                        logItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Scrolling down logs the row that just reached the bottom edge. For example first
                // row 4 with 5 visible rows and one header gives end 9 and logs mItems index 7.
                int end = firstVisibleItem + visibleItemCount;
                if (end != lastVisibleEnd) {
                    logItemView(end - headerCount - 1);
                }
            }
            lastScrollTop = top;
        }
        // Stored on every call, including the first, so the next call compares against this one.
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    /**
     * Header count of the list, 0 before mListView is bound.
     */
    private int getHeaderViewCount() {
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Only post rows (with their highlight state) and ad rows are logged; other rows and indexes
     * outside mItems are ignored.
     */
    private void logItemView(int index) {
        if (mItems == null || index < 0 || index >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(index);
        if (item == null) return;
        if (item.itemType == 1) {
            CommunityPostItem postItem = (CommunityPostItem) item;
            logCommunityEvent("View", postItem.logTrackInfo, buildStateMap(postItem.isHighlight));
        } else if (item.itemType == 3
                || item.itemType == 4
                || item.itemType == 6
                || item.itemType == 5) {
            CommunityPromItem promItem = (CommunityPromItem) item;
            logCommunityEvent("View", promItem.logTrackInfo, null);
        }
    }

    /**
     * Called when the follow tab is selected. A still pending delayed load is cancelled and run at
     * once, then the parent is told whether to show its topic entry.
     */
    public void onFragmentSelected() {
        if (isOnFollowTab()) {
            if (pendingLoad != null) {
                MyApplication.mHandler.removeCallbacks(pendingLoad);
                pendingLoad = null;
                loadData();
            }
            notifyShouldShowTopic();
        }
    }

    /**
     * The topic entry is hidden while any three-user recommend row is in the list, and shown
     * otherwise.
     */
    private void notifyShouldShowTopic() {
        boolean show = true;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof CommunityPageRecommThreeItem) {
                    show = false;
                    break;
                }
            }
        }
        if (showTopicListener != null) {
            showTopicListener.shouldShowTopic(this, show);
        }
    }

    /**
     * Ad events are logged only while the list is on the visible follow tab.
     */
    private void logAdEvent(String event, String logTrackInfo) {
        if (!isOnFollowTab()) return;
        AliAnalytics.logAdV3(getPageName(), event, logTrackInfo);
    }

    private void logCommunityEvent(String event, String logTrackInfo, HashMap<String, String> stateMap) {
        if (!isOnFollowTab()) return;
        AliAnalytics.logCommunityV3(getPageName(), event, logTrackInfo, stateMap);
    }

    /**
     * True only when the parent is a LifeFragment whose current tab is its follow tab.
     */
    private boolean isOnFollowTab() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof LifeFragment) {
            LifeFragment lifeFragment = (LifeFragment) parentFragment;
            if (lifeFragment.isCurrentTab() && lifeFragment.isFollowTab()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs a page-read event with the time spent since mFragmentStartTime.
     */
    public void addPageReadLog() {
        AliAnalytics.logPageEvent(getPageName(), "Page_Read", mLogTrack,
                AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }

    public void resetStartTime() {
        mFragmentStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Sets firstLayout again so the next trackScroll logs every row currently on screen.
     */
    public void resumeLog() {
        if (!isOnFollowTab()) return;
        if (mListView != null) {
            firstLayout = true;
            trackScroll(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    /**
     * The "State" value is "1" for a highlighted post and "0" otherwise.
     */
    private HashMap<String, String> buildStateMap(boolean isHighlight) {
        HashMap<String, String> stateMap = new HashMap<>();
        stateMap.put("State", isHighlight ? "1" : "0");
        return stateMap;
    }

    /**
     * Analytics name of a share platform; codes with no branch fall back to the IM name.
     */
    private String snsTypeName(int type) {
        String typeName = "Sns_Type_IM";
        if (type == 0) {
            typeName = "Sns_Type_Wechat";
        } else if (type == 1) {
            typeName = "Sns_Type_Wechat_Quan";
        } else if (type == 2) {
            typeName = "Sns_Type_QQ";
        } else if (type == 3) {
            typeName = "Sns_Type_QQ_Zone";
        } else if (type == 4) {
            typeName = "Sns_Type_Weibo";
        } else if (type == 10) {
            typeName = "Sns_Type_IM";
        }
        return typeName;
    }

    /**
     * Kept so header positions in trackScroll have an explicit branch that does nothing.
     */
    private void noOp() {
        //no op
    }
}
