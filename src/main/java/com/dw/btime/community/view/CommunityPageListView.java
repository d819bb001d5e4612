/*
 * Shows one community category as a paged list with an ad banner header. For category 1, when the
 * own user has neither follows nor posts, it shows recommended users instead of posts. onCreate
 * must run first: it stores the activity and cid, registers the message listeners, and then either
 * requests recommended users or shows cached posts and refreshes them from the server when they
 * are stale. Server results arrive through BTMessageLooper listeners. postGetListener either
 * appends a page or rebuilds the banners and the list from CommunityMgr's cache. The banner
 * callbacks read parallel lists that updateBanners fills, all indexed by banner page position.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Category;
import com.bravero.webser.community.api.ItemDataListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.mall.view.MallBannerView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the click, delete and selection listener of the header banner view, so the
 * banner callbacks below receive page positions into the parallel banner lists.
 */
public class CommunityPageListView extends CommunityBaseListView implements MallBannerView.OnBannerClickListener, MallBannerView.OnBannerDelListener, MallBannerView.OnBannerSelectedListener{
    private BTMessageLooper.OnMessageListener postGetListener;
    /**
     * bannerDesUrls, bannerAids, bannerItems, bannerTrackApis and bannerTrackInfos hold one entry
     * per banner picture, so index i in each list describes banner page i.
     */
    private List<String> bannerDesUrls;
    private List<Long> bannerAids;
    private List<AdBaseItem> bannerItems;
    private List<List<AdTrackApi>> bannerTrackApis;
    private List<MallBannerView.BannerData> bannerDataList;
    private List<String> bannerTrackInfos;
    /**
     * Last value of showRecommed() seen by this view; checkRecommFollow compares a fresh value
     * against it to detect a switch between recommended users and posts.
     */
    private boolean showingRecomm = false;
    private BTMessageLooper.OnMessageListener recommUserListener;
    private BTMessageLooper.OnMessageListener batchFollowListener;
    /**
     * Category last passed to updateBanners, kept so postGetListener can rebuild the banners when
     * a first page arrives.
     */
    private Category category;
    private BTMessageLooper.OnMessageListener postAddListener;

    /**
     * The header progress view is used for refresh feedback and top refresh is turned off; the
     * banner header is added here, before any adapter is set by showRecommUsers.
     */
    public CommunityPageListView(Context context, BaseFragment fragment) {
        super(context, fragment);
        mUpdateBar.setRefreshProgressView(mRefreshProgressView);
        mRefreshProgressView.setVisibility(View.VISIBLE);
        mUpdateBar.setNeedRefreshTop(false);
        updateVisibleState();
        setFollowBarVisible(false);
    }

    /**
     * Inflates the banner row, wires this view as its listener and adds the whole row as a list
     * header.
     */
    private void updateVisibleState() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.mall_home_banner_list_item, null);
        mHeadView = view.findViewById(R.id.head_view);
        mBannerView = (MallBannerView) mHeadView.findViewById(R.id.view_banner);
        mBannerView.setOnBannerClickListener(this);
        mBannerView.setOnBannerDelListener(this);
        mBannerView.setOnBannerSelectedListener(this);
        mListView.addHeaderView(view);
    }

    /**
     * A null banner view is ignored and any exception from changing visibility is swallowed.
     */
    private void setBannerViewVisible(boolean visible) {
        try {
            if (mBannerView != null) {
                if (visible) {
                    BTViewUtils.setViewVisible(mBannerView);
                } else {
                    BTViewUtils.setViewGone(mBannerView);
                }
            }
        }catch (Exception e){}
    }

    /**
     * A missing start time counts as 0, so the banner is treated as already started.
     */
    private long startTimeMillis(AdBanner item) {
        if (item != null) {
            return item.getStartTime() != null ? item.getStartTime().getTime() : 0;
        }
        return 0;
    }

    /**
     * A missing end time counts as 0, and isBannerOutOfDate then reports that banner as out of
     * date.
     */
    private long endTimeMillis(AdBanner item) {
        if (item != null) {
            return item.getEndTime() != null ? item.getEndTime().getTime() : 0;
        }
        return 0;
    }

    /**
     * Out of date means now is before the start or at or after the end; for start 1000 and end
     * 5000, now 5000 is out of date and now 4999 is not.
     */
    private boolean isBannerOutOfDate(AdBanner post) {
        long currentSystemTime = System.currentTimeMillis();
        long startTime = startTimeMillis(post);
        long endTime = endTimeMillis(post);
        if ((currentSystemTime < startTime) || (currentSystemTime >= endTime)) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds all parallel banner lists from the category's ads, skipping null, out-of-date and
     * blacklisted banners. Each picture becomes its own page, so a banner with three pictures adds
     * three entries to every list, all sharing that banner's aid, item, track info, track APIs and
     * target URL. A null category is stored and returns with the banners unchanged; a null or
     * fully filtered ad list hides the banner view.
     */
    private void updateBanners(Category category) {
        this.category = category;
        if (category == null) {
            return;
        }
        List<AdBanner> adList = category.getAdList();
        if (adList != null) {
            List<MallBannerView.BannerData> bannerList = new ArrayList<>();
            // aid is declared outside the loop, so a banner whose aid is null reuses the previous
            // banner's aid, or 0 for the first one.
            long aid = 0L;
            String logTrackInfo = null;
            int swidth = -1;
            if (bannerAids == null) {
                bannerAids = new ArrayList<>();
                bannerItems = new ArrayList<>();
            } else {
                bannerAids.clear();
                bannerItems.clear();
            }
            if (bannerTrackInfos == null) {
                bannerTrackInfos = new ArrayList<>();
            } else {
                bannerTrackInfos.clear();
            }

            if (bannerTrackApis == null) {
                bannerTrackApis = new ArrayList<>();
            } else {
                bannerTrackApis.clear();
            }

            if (bannerDesUrls == null) {
                bannerDesUrls = new ArrayList<>();
            } else {
                bannerDesUrls.clear();
            }

            for (AdBanner adBanner : adList) {
                if (adBanner == null) {
                    continue;
                }
                if (isBannerOutOfDate(adBanner)) {
                    continue;
                }
                if (adBanner.getAid() != null) {
                    aid = adBanner.getAid();
                }
                logTrackInfo = adBanner.getLogTrackInfo();
                HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
                // The blacklist check runs after aid and logTrackInfo are set, but a skipped
                // banner adds no entries, so those values are only used for later banners.
                if (BTEngine.singleton().getConfig().isInAdBlackList(blackMap, adBanner)) {
                    continue;
                }
                if (swidth < 0 && adBanner.getSize() != null) {
                    swidth = adBanner.getSize();
                }
                List<String> imgUrls = adBanner.getPictureList();
                String text = null;
                if (adBanner.getExtInfo() != null) {
                    text = adBanner.getExtInfo().getBtnTitle();
                }
                // A banner with no pictures contributes no page and no entries to the parallel
                // lists.
                if (imgUrls != null && !imgUrls.isEmpty()) {
                    for (String url : imgUrls) {
                        bannerList.add(new MallBannerView.BannerData(text, url));
                        bannerAids.add(aid);
                        bannerItems.add(adBanner);
                        bannerTrackInfos.add(logTrackInfo);
                        bannerTrackApis.add(adBanner.getTrackApiList());
                        bannerDesUrls.add(adBanner.getDesUrl());
                    }
                }
            }
            // The banner view is shown only when at least one page survived filtering; otherwise
            // it is hidden.
            if (!bannerList.isEmpty()) {
                setBannerViewVisible(true);
                bannerDataList = bannerList;
                if (mBannerView != null) {
                    mBannerView.setDelBtnVisible(true);
                    mBannerView.setViewpagerLoop(true);
                    mBannerView.setAutoScroll(true);
                    mBannerView.updateCommunityList(bannerList,6.25f);
                }
            } else {
                setBannerViewVisible(false);
            }
        } else {
            setBannerViewVisible(false);
        }
    }

    /**
     * Logs a view for the banner page currently shown. It needs both the category cache and
     * bannerItems to be non-empty, and the page position is clamped into the list. For example,
     * with 3 items a position of 5 becomes 2 and -1 becomes 0. The cast to AdBanner holds because
     * updateBanners only adds AdBanner objects.
     */
    @Override
    protected void addViewBannerLog() {
        Category category = BTEngine.singleton().getCommunityMgr().getCategoryById(mCid);
        if (category == null) {
            return;
        }
        List<AdBanner> adList = category.getAdList();
        if (adList == null || adList.isEmpty()) {
            return;
        }
        if (bannerItems == null || bannerItems.isEmpty()) {
            return;
        }
        int pos = 0;
        if (mBannerView != null) {
            pos = mBannerView.getCurrentPostion();
            if (pos < 0) {
                pos = 0;
            }
            if (pos >= bannerItems.size()) {
                pos = bannerItems.size() - 1;
            }
        }
        AdBanner item = (AdBanner) bannerItems.get(pos);
        if (item != null) {
            addLog(item, "View");
            AdMonitor.addMonitorLog(mActivity, item.getTrackApiList(), 1);
        }
    }

    /**
     * True only when the own user is known and both the follow count and the post count are zero
     * or missing; a missing own user gives false.
     */
    @Override
    protected boolean showRecommed() {
        User ownUser = BTEngine.singleton().getCommunityMgr().getOwnUser();
        boolean showRecommended = false;
        if (ownUser != null) {
            int followCount = ownUser != null && ownUser.getFollowNum() != null ? ownUser.getFollowNum() : 0;
            int postCount = ownUser != null && ownUser.getPostNum() != null ? ownUser.getPostNum() : 0;
            showRecommended = followCount <= 0 && postCount <= 0;
        }
        return showRecommended;
    }

    /**
     * Only category 1 can be non-refreshable, which happens while it shows recommended users; this
     * call also refreshes showingRecomm as a side effect.
     */
    @Override
    protected boolean refreshable() {
        showingRecomm = showRecommed();
        boolean refreshable = true;
        if (mCid == 1L) {
            refreshable = !showingRecomm;
        }
        return refreshable;
    }

    /**
     * Expects a non-null category; if its id is null, mCid keeps its previous value. Listeners are
     * registered before any request so that responses are caught. A server refresh needs two
     * conditions. The wall-clock time since the manager's last refresh must exceed 30 minutes
     * (1800000 ms). The elapsed-realtime gap since the category refresh must also be at least 5
     * minutes (300000 ms). For example, a refresh 40 minutes ago combined with a category refresh
     * 2 minutes ago sends no request.
     */
    public void onCreate(BaseActivity activity, Category category, int contentTvSingleHeight) {
        mContentTvSingleHeight = contentTvSingleHeight;
        mDestroy = false;
        mPause = false;
        mActivity = activity;
        if (category.getId() != null) {
            mCid = category.getId();
        }
        onRegisterMessageReceiver(activity);
        showingRecomm = showRecommed();
        boolean loadServer = false;
        CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
        if (mCid == 1L && showingRecomm) {
            setState(1, false, true, refreshable());
            mgr.requestRecommUsers(0, false);
            setBannerViewVisible(false);
        } else {
            List<MItemData> list = null;
            updateBanners(category);
            list = mgr.getItemDataList(mCid);
            long lastRefreshTime = mgr.getLastRefreshTime(mCid);
            boolean onForeground = System.currentTimeMillis() - lastRefreshTime > 1800000L;
            // With an empty cache the first page is requested here, and loadServer stays false so
            // the staleness check below cannot send it a second time.
            if (list == null || list.isEmpty()) {
                setState(1, false, true, refreshable());
                mgr.requestPostByCid(mCid, 0, 0, 0, true, false);
                loadServer = false;
            } else {
                setState(0, false, false, refreshable());
                // Restores the saved paging cursor so that loading more continues after the cached
                // list.
                getCommunityIds();
                updateList(list, onForeground);
                // Both branches set loadServer; the flag check only forces the 30-minute condition
                // to true, and the 5-minute condition below still applies.
                if ((mCid == 1L) && Utils.isCommunityNewFlagUpdate()) {
                    loadServer = true;
                    onForeground = true;
                } else {
                    loadServer = true;
                }
            }
            // Category 2 does not request again while CommunityMgr reports a request for it is
            // already in flight.
            if (mCid == 2L && CommunityMgr.isHotCidRequesting) {
                loadServer = false;
            }
            long last = mgr.getCategoryRefreshTime(mCid);
            long intervaldTime = SystemClock.elapsedRealtime() - last;
            onForeground = intervaldTime >= 300000L && onForeground;
            if (loadServer && onForeground) {
                if (mUpdateBar != null) {
                    mUpdateBar.startRefresh(true, true);
                }
                mgr.requestPostByCid(mCid, 0, 0, 0, true, false);
            }
        }

    }

    /**
     * showRefreshView and hideRefreshView only drive the update bar's animation and send no
     * request.
     */
    public void showRefreshView(){
        if (mUpdateBar != null) {
            mUpdateBar.startRefresh(true, true);
        }
    }

    public void hideRefreshView(){
        if(mUpdateBar != null) {
            mUpdateBar.finishRefresh();
        }
    }

    /**
     * Shows cached content or requests it. For posts, an existing non-empty mItems is left in
     * place, so this never replaces a list that is already shown.
     */
    private void updatePromPositions() {
        CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
        if (mCid == 1L && showingRecomm) {
            List<User> users = mgr.getRecommUsers();
            if (users == null || users.isEmpty()) {
                setState(1, false, true, refreshable());
                mgr.requestRecommUsers(0, false);
            } else {
                showRecommUsers(users);
            }
        } else {
            List<MItemData> list = null;
            list = mgr.getItemDataList(mCid);
            if (list == null || list.isEmpty()) {
                setState(1, false, true, refreshable());
                mgr.requestPostByCid(mCid, 0, 0, 0, true, false);
            } else {
                setState(0, false, false, refreshable());
                if (mItems == null || mItems.isEmpty()) {
                    updateList(list, false);
                }
            }
        }
    }

    /**
     * Requests the first page of the follow tab only for category 1 and only when it is not in
     * recommendation mode.
     */
    public void refreshFollowTab() {
        if (mCid == 1L && !showRecommed()) {
            CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
            mgr.requestPostByCid(mCid, 0, 0, 0, true, false);
            setState(2, false, true, true);
        }
    }

    /**
     * Builds the recommendation list. A type 10 header comes first when users is non-empty,
     * followed by one type 13 item per non-null user. When any user item was added, a type 2 item
     * is put at the front and a type 14 item at the end. Three users give [2, 10, 13, 13, 13, 14];
     * a non-empty list of only nulls gives [10]; a null list gives an empty list and the empty
     * view. The adapter is created on first use and notified afterwards.
     */
    private void showRecommUsers(List<User> users) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (users != null) {
            if (!users.isEmpty()) {
                items.add(new BaseItem(10));
            }
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                if (user != null) {
                    CommunityUserItem userItem = new CommunityUserItem(13,
                            user, "", true);
                    items.add(userItem);
                }
            }
            if (items.size() > 1) {
                items.add(0, new BaseItem(2));
                items.add(new BaseItem(14));
            }
        }
        mItems = items;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (mAdapter == null) {
            mAdapter = new PageListAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only for category 1 while it is the current tab. When the recommendation decision
     * changed, it loads the matching content. Otherwise it refreshes the follow list only if
     * CommunityMgr flags that it needs refreshing.
     */
    @Override
    protected void checkRecommFollow() {
        if (mIsCurrentTab && mCid == 1L) {
            CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
            boolean showRecomm = showRecommed();
            if (showRecomm != showingRecomm) {
                showingRecomm = showRecomm;
                if (showingRecomm) {
                    setState(1, false, true, refreshable());
                    mgr.requestRecommUsers(0, false);
                } else {
                    List<MItemData> list = null;
                    if (mCid != 1L) {
                        list = mgr.getItemDataList(mCid);
                    }
                    if (list == null || list.isEmpty()) {
                        setState(1, false, true, refreshable());
                        mgr.requestPostByCid(mCid, 0, 0, 0, true, false);
                    } else {
                        setState(0, false, false, refreshable());
                        updateList(list, false);
                    }
                }
            } else {
                if (mgr.isNeedFollowListRefresh()) {
                    refreshFollowList(false);
                }
            }
        }
    }

    /**
     * The recommended-user, batch-follow and post-add listeners are registered only for category
     * 1, so they are unregistered under the same condition. The banner lists are nulled, and the
     * banner callbacks null-check them, so late callbacks do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            mActivity.unregisterMessageReceiver(postGetListener);
            if (mCid == 1L) {
                mActivity.unregisterMessageReceiver(recommUserListener);
                mActivity.unregisterMessageReceiver(batchFollowListener);
                mActivity.unregisterMessageReceiver(postAddListener);

            }
        }
        if (bannerDesUrls != null) {
            bannerDesUrls.clear();
            bannerDesUrls = null;
        }
        if (bannerAids != null) {
            bannerAids.clear();
            bannerAids = null;
        }
        if (bannerItems != null) {
            bannerItems.clear();
            bannerItems = null;
        }
        if (bannerTrackApis != null) {
            bannerTrackApis.clear();
            bannerTrackApis = null;
        }

        if (bannerDataList != null) {
            bannerDataList.clear();
            bannerDataList = null;
        }
        if (bannerTrackInfos != null) {
            bannerTrackInfos.clear();
            bannerTrackInfos = null;
        }
        if (mBannerView != null) {
            mBannerView.onDestroy();
        }
    }

    /**
     * Rebuilds from cache or requests only when the base class's mustRefresh allows it.
     */
    public void refresh() {
        if (mustRefresh()) {
            updatePromPositions();
        }
    }

    /**
     * Uses only the 30-minute rule from onCreate, without the 5-minute category check.
     */
    public void autoRefresh() {
        long lastRefreshTime = BTEngine.singleton().getCommunityMgr().getLastRefreshTime(mCid);
        boolean onForeground = System.currentTimeMillis() - lastRefreshTime > 1800000L;
        if (onForeground) {
            updatePromPositions();
        }
    }

    /**
     * Starts a next-page request only from state 0, which blocks overlapping load-more requests.
     * It sends the stored cursor and keeps the request id so postGetListener can tell this page
     * from a first-page reload.
     */
    private void logItemAt(int index) {
        if (mState == 0) {
            setState(3, false, false, refreshable());
            mMoreRequestId = BTEngine.singleton().getCommunityMgr()
                    .requestPostByCid(mCid, index, mLastId, mStartId, false, false);
        }
    }

    /**
     * Persists the paging cursor per cid in Config; getCommunityIds reads it back in onCreate.
     */
    private void saveCommunityIds(int startIndex, long lastId, long startId) {
        Config config = BTEngine.singleton().getConfig();
        CommunityIds ids = new CommunityIds();
        ids.startIndex = startIndex;
        ids.lastId = lastId;
        ids.startId = startId;
        config.setCommunityIds(mCid, ids);
    }

    private void getCommunityIds() {
        Config config = BTEngine.singleton().getConfig();
        CommunityIds ids = config.getCommunityIds(mCid);
        if (ids != null) {
            mStartIndex = ids.startIndex;
            mLastId = ids.lastId;
            mStartId = ids.startId;
        }
    }

    /**
     * Listeners are created here, so this must run before any request whose result this view
     * needs. A null activity leaves every listener unset.
     */
    @Override
    protected void onRegisterMessageReceiver(BaseActivity activity) {
        if(activity == null){
            return;
        }
        super.onRegisterMessageReceiver(activity);
        postGetListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean more = false;
                int requestId = 0;
                long cid = 0;
                Bundle b = msg.getData();
                if (b != null) {
                    cid = b.getLong("community_cid", 0);
                    requestId = b.getInt("requestId", 0);
                }
                // This listener gets post results for every category, so responses for other cids
                // are dropped. The state is reset to idle only after this filter.
                if (cid != mCid) {
                    return;
                }
                setState(0, false, false, refreshable());
                // A response counts as a next page only when its request id matches the last
                // load-more request.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    more = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    ItemDataListRes res = (ItemDataListRes) msg.obj;
                    List<MItemData> dataList = null;
                    if (res != null && res.getDataList() != null) {
                        if (res.getDataList().getListId() != null) {
                            mLastId = res.getDataList().getListId();
                        } else {
                            mLastId = 0;
                        }
                        if (res.getDataList().getStartIdx() != null) {
                            mStartIndex = res.getDataList().getStartIdx();
                        } else {
                            mStartIndex = 0;
                        }
                        // When the response has no start id, -1000 is stored; together with a
                        // start index of 0 this marks that there are no further pages.
                        if (res.getDataList().getStartId() != null) {
                            mStartId = res.getDataList().getStartId();
                        } else {
                            mStartId = -1000;
                        }
                        dataList = res.getDataList().getList();
                    }
                    if (more) {
                        // A page shorter than 20 items ends paging. For example, 12 items give
                        // more = false, and so does a missing start id with start index 0, even if
                        // the page is full.
                        if (dataList == null || dataList.size() < 20 || (mStartId == -1000 && mStartIndex == 0)) {
                            more = false;
                        } else {
                            more = true;
                        }
                        onMoreList(dataList, more);
                    } else {
                        // A first-page result rebuilds the banners from the stored category and
                        // saves the new cursor. It then shows the list read from CommunityMgr's
                        // cache rather than the response's own list.
                        updateBanners(category);
                        saveCommunityIds(mStartIndex, mLastId, mStartId);
                        CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
                        dataList = mgr.getItemDataList(mCid);
                        updateList(dataList, false);
                    }
                } else {
                    // On failure, an empty list shows the error variant of the empty view;
                    // otherwise only a pending load-more is ended, and the shown items stay.
                    if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                    } else {
                        if (more) {
                            onMoreList(null, false);
                        }
                    }
                }
            }
        };
        activity.registerMessageReceiver("/community/category/post/get", postGetListener);
        if (mCid == 1L) {
            // A successful new post triggers the base class's delayed refresh; failures are
            // ignored.
            postAddListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    if(!BaseActivity.isMessageOK(msg)){
                        return;
                    }
                    refreshDelay();
                }
            };
            activity.registerMessageReceiver("/community/post/add", postAddListener);
            recommUserListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // State returns to idle for every result. A null response body changes
                    // nothing, and a failure shows the error view only when nothing is displayed.
                    setState(0, false, false, refreshable());
                    if (BaseActivity.isMessageOK(msg)) {
                        UserListRes res = (UserListRes) msg.obj;
                        if (res != null) {
                            showRecommUsers(res.getUserList());
                        }
                    } else {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            };
            activity.registerMessageReceiver("/community/recommend/user/get",
                    recommUserListener);
            batchFollowListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // The wait dialog is hidden for success and failure alike. On success,
                    // followed users are marked, refresh is re-enabled and showingRecomm is
                    // recomputed. If the message asks for it, the follow tab's first page is
                    // requested after 1500 ms. Errors are shown only while this tab is visible and
                    // not paused.
                    hideWaitDlg();
                    if (BaseActivity.isMessageOK(msg)) {
                        long[] uids = msg.getData().getLongArray("key_follow_recomm_user");
                        if (uids != null && mCid == 1L) {
                            markRecommUsersFollowed(uids);
                        }
                        mUpdateBar.setRefreshEnabled(true);
                        showingRecomm = showRecommed();
                        CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
                        boolean need = msg.getData().getBoolean("key_need_refresh_follow_tab", false);
                        if (need) {
                            setState(1, false, true, refreshable());
                            MyApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mgr.requestPostByCid(mCid, 0, 0, 0, true, false);
                                }
                            }, 1500);
                        }
                    } else {
                        if (!mPause && mIsCurrentTab) {
                            if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(mContext, msg.arg1);
                            } else {
                                CommonUI.showError(mContext, getErrorInfo(msg));
                            }
                        }
                    }
                }
            };
            activity.registerMessageReceiver("/community/user/batch/follow", batchFollowListener);

        }
    }

    /**
     * Runs only from state 0, for category 1, outside recommendation mode. A non-forced refresh
     * also clears CommunityMgr's need-refresh flag, while a forced one leaves it set.
     */
    @Override
    protected void refreshFollowList(boolean force) {
        if (mState == 0 && mCid == 1L) {
            if (!showRecommed()) {
                CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
                mgr.requestPostByCid(mCid, 0, 0, 0, true, force);
                setState(2, false, true, refreshable());
                if (!force) {
                    mgr.setNeedFollowListRefresh(false);
                }
            }
        }
    }

    /**
     * Pull-to-refresh from state 0 reloads recommended users in recommendation mode. When category
     * 1 still shows type 13 user items, the post request is delayed by 1000 ms; otherwise posts
     * are requested at once. In every case the state moves to 2.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (mState == 0) {
            CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
            showingRecomm = showRecommed();
            if (mCid == 1L && showingRecomm) {
                mgr.requestRecommUsers(0, false);
            } else if (mCid == 1L && resetPromScreenState()) {
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mgr.requestPostByCid(mCid, 0, 0, 0, true, false);
                    }
                }, 1000);
            } else {
                mgr.requestPostByCid(mCid, 0, 0, 0, true, false);
            }
            setState(2, false, false, refreshable());
        }
    }

    @Override
    public void onDetailPhoto() {
    }

    @Override
    public void onSlide() {
    }

    /**
     * Loads the next page starting at the stored start index.
     */
    @Override
    public void onBTMore() {
        logItemAt(mStartIndex);
    }

    @Override
    public void onRecommAvatarClick(long uid, String roleName) {
        AliAnalytics.logCommunityV3("Community_Batch_Follow_List", "Click", roleName);
        toOwn(uid);
    }

    /**
     * Toggles selection of one user inside the first type 7 item whose threeId matches. userIndex
     * 0 and 1 pick the first two users, and any other value picks the third. The follow button is
     * then enabled only while at least one user is selected.
     */
    @Override
    public void onCommunityItemClick(int threeId, int userIndex) {
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 7) {
                        CommunityPageRecommThreeItem threeItem = (CommunityPageRecommThreeItem)item;
                        if (threeItem.threeId == threeId) {
                            CommunityUserItem ui = null;
                            if (userIndex == 0) {
                                ui = threeItem.userItem1;
                            } else if (userIndex == 1) {
                                ui = threeItem.userItem2;
                            } else {
                                ui = threeItem.userItem3;
                            }
                            if (ui != null) {
                                ui.isSelected = !ui.isSelected;
                                changed = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (changed) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        List<Long> users = getSelectedUsers();
        if (users != null && !users.isEmpty()) {
            mFollowMtv.setEnabled(true);
        } else {
            mFollowMtv.setEnabled(false);
        }
    }

    /**
     * The position indexes the parallel banner lists; out of range, no URL is forwarded, but the
     * click is still logged with null track info and null track APIs.
     */
    @Override
    public void onBannerClick(int position) {
        String url = null;
        if (bannerDesUrls != null
                && position >= 0 && position < bannerDesUrls.size()) {
            url = bannerDesUrls.get(position);
            if (mOnQbb6UrlListener != null) {
                mOnQbb6UrlListener.onQbb6Click(url);
            }
        }
        String logInfo = null;
        if (bannerTrackInfos != null && position >= 0 && position < bannerTrackInfos.size()) {
            logInfo = bannerTrackInfos.get(position);
        }
        addAdLog("Click", logInfo);
        List<AdTrackApi> trackApis = null;
        if (bannerTrackApis != null && position >= 0 && position < bannerTrackApis.size()) {
            trackApis = bannerTrackApis.get(position);
        }
        AdMonitor.addMonitorLog(mActivity, trackApis, 2);
    }

    /**
     * Logs Close_Ad and blacklists the ad for every banner entry, not only the clicked position,
     * so updateBanners filters all of them out next time. A failing lookup in bannerItems is
     * swallowed. The aid, item, track-info and banner-data lists are then cleared.
     */
    @Override
    public void onDel(int position) {
        if (bannerAids != null) {
            for(int i =0; i< bannerAids.size(); i++) {
                Long aid = bannerAids.get(i);
                if (aid != null) {
                    String logInfo = null;
                    if (bannerTrackInfos != null && i < bannerTrackInfos.size()) {
                        logInfo = bannerTrackInfos.get(i);
                    }
                    addAdLog("Close_Ad", logInfo);
                    try {
                        AdBaseItem adBaseItem = bannerItems.get(i);
                        BTEngine.singleton().getConfig().addAdToBlackList(adBaseItem);
                    } catch (Exception e) {}
                }
            }
        }
        if (bannerAids != null) {
            bannerAids.clear();
        }
        if (bannerItems != null) {
            bannerItems.clear();
        }
        if (bannerTrackInfos != null) {
            bannerTrackInfos.clear();
        }
        if (bannerDataList != null) {
            bannerDataList.clear();
        }
    }

    /**
     * Logs a view for the newly selected page only when the base class's canLog allows it; the
     * position is bounds-checked the same way as in onBannerClick.
     */
    @Override
    public void onBannerSelected(int position) {
        if(!canLog()) {
            return;
        }
        String logInfo = null;
        if (bannerTrackInfos != null && position >= 0 && position < bannerTrackInfos.size()) {
            logInfo = bannerTrackInfos.get(position);
        }
        addAdLog("View", logInfo);
        List<AdTrackApi> trackApis = null;
        if (bannerTrackApis != null && position >= 0 && position < bannerTrackApis.size()) {
            trackApis = bannerTrackApis.get(position);
        }
        AdMonitor.addMonitorLog(mActivity, trackApis, 1);
    }

    /**
     * Banner auto-scroll runs only while this view is the current tab.
     */
    public void updateAutoScroll() {
        if (mIsCurrentTab) {
            startRunning();
        } else {
            stopRunning();
        }
    }

    @Override
    public void onSearchClick() {

    }

    /**
     * Sends a follow request for one user and shows the wait dialog.
     */
    @Override
    public void onFollowRecommUser(long uid, String roleName) {
        super.onFollowRecommUser(uid, roleName);
        ArrayList<Long> uids = new ArrayList<>(1);
        uids.add(uid);
        showWaitDlg();
        CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
        mgr.requestUsersFollow(uids);
    }

    /**
     * Collects the uid of each type 13 CommunityUserItem and sends one follow request for all of
     * them; nothing is sent when there are none.
     */
    @Override
    public void onFollowAllRecommUser() {
        super.onFollowAllRecommUser();
        ArrayList<Long> uids = new ArrayList<>();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 13) {
                    if (item instanceof CommunityUserItem) {
                        CommunityUserItem userItem = (CommunityUserItem)item;
                        uids.add(userItem.uid);
                    }
                }
            }
        }
        if (!uids.isEmpty()) {
            showWaitDlg();
            CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
            mgr.requestUsersFollow(uids, true, true);
        }
    }

    /**
     * Marks the first item matching each followed uid and notifies the adapter only if some item
     * changed.
     */
    private void markRecommUsersFollowed(long[] uids){
        if(uids == null || mItems == null || mItems.isEmpty()){
            return;
        }
        boolean changed = false;
        for (long uid : uids) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof CommunityUserItem) {
                    CommunityUserItem userItem = (CommunityUserItem)item;
                    if (userItem.uid == uid) {
                        userItem.isFollowed = true;
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (changed) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The topic view is hidden only for category 1 while it shows recommended users; showingRecomm
     * is updated as a side effect.
     */
    public boolean isShowTopicView() {
        boolean showTopic = true;
        if (mCid == 1L) {
            showingRecomm = showRecommed();
            showTopic = !showingRecomm;
        }
        return showTopic;
    }

    /**
     * True when the list currently holds at least one type 13 user item; onDoRefresh uses this to
     * delay the post request. The method only reads the list and changes no state.
     */
    private boolean resetPromScreenState() {
        boolean retset = false;
        if (mItems != null && !mItems.isEmpty()) {
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == 13) {
                    retset = true;
                    break;
                }
            }
        }
        return retset;
    }
}
