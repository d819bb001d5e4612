/*
 * Drives a mall directory page: a list with an optional banner header, a coupon row, one brand
 * sale block, a horizontal set selector that pins to the top, and each set's recommendations laid
 * out two per row. onCreate shows any sets MallMgr already holds and then requests the directory
 * detail; the reply handler stores the share URL and log-track info and rebuilds mItems through
 * updateList, which SetListAdapter renders by each item's type code. The set selector exists
 * twice, as a list row and as the pinnedItemView overlay inside pinnedContainer, and the adapter's
 * pinned callbacks copy scroll offset and selected index between the two. Taps on a set, choices
 * in the popup set bar and list scrolling all move currentSetId, while onScrollPositions logs view
 * events for rows as they come into sight.
 */
package com.dw.btime.mall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.dto.mall.sale.SaleDirectoryDetailRes;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.dw.btime.dto.mall.sale.SaleSet;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.BTPinnedListView;
import com.dw.btime.mall.view.MallBannerView;
import com.dw.btime.mall.view.MallCouponActionBar;
import com.dw.btime.mall.view.MallCouponSetView;
import com.dw.btime.mall.view.MallCrazyCategoryHorizonal;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallPinnedListItemView;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallRecommItemView;
import com.dw.btime.mall.view.MallSaleBrandItemView;
import com.dw.btime.mall.view.MallSaleUIItem;
import com.dw.btime.mall.view.MallSetActionBar;
import com.dw.btime.mall.view.MallSetListItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item type codes shared by updateList and SetListAdapter: 0 a two-product recommendation row, 2
 * the coupon row, 3 the set selector (the only type that pins), 4 a set title, 5 the brand sale
 * block, 6 a transparent spacer, 7 a bottom filler. getViewTypeCount reserves 8, so every code up
 * to 7 is a valid view type.
 */
public class MallCrazyCategoryActivity extends MallRecommBaseListActivity
        implements MallCouponActionBar.OnCouponPopListener,
        MallCouponSetView.OnCouponViewClickListener,
        MallPinnedListItemView.OnSetItemClickListener,
        MallSaleBrandItemView.OnUrlJumpClickListener,
        MallSetActionBar.OnSetActionBarItemClickListener,
        RefreshableView.RefreshListener{

    /**
     * Popup grid of all sets, shown together with popBg by refreshSetBar and closed by a tap on
     * popBg or by choosing a set.
     */
    private MallSetActionBar setActionBar;
    /**
     * Selector item holding every set of the directory; built in updateList, and replaced by
     * findSetIndexInList with the selector found in mItems.
     */
    private MallSetListItem setListItem;
    private ImageView popBg;
    private BTPinnedListView listView;
    private TitleBar titleBar;
    /**
     * Hosts pinnedItemView, the overlay copy of the selector that stands in for the list row once
     * that row scrolls past the top.
     */
    private LinearLayout pinnedContainer;
    private MallPinnedListItemView pinnedItemView;
    private SetListAdapter listAdapter;
    /**
     * Directory id from the intent; key for every MallMgr lookup and the filter for coupon
     * replies.
     */
    private long mallDid;
    /**
     * Set now selected; starts at RECOMM_SET_ID and is changed by taps, set-bar choices and
     * findSetIndex while the list scrolls.
     */
    private long currentSetId = MallMgr.RECOMM_SET_ID;
    private List<SaleCouponData> couponDatas;
    private String title;
    /**
     * Taken from the detail reply; the title bar gets its share tool only while this is non-empty.
     */
    private String shareUrl;
    private String logTrackInfo;
    private View sharebarBg;
    /**
     * Banner page last reported by onBannerSelected; logBannerTrack logs that page.
     */
    private int bannerIndex = 0;

    /**
     * True until onScrollPositions first sees visible rows; onResume sets it again so every
     * visible row is logged once more.
     */
    private boolean firstScrollPending = true;
    /**
     * Scroll state from the previous callback: first visible position, end position (exclusive),
     * top of the first child, and the direction last decided.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;
    /**
     * Measured heights of a recommendation row and a set title row, 0 until measured; both feed
     * computeFillHeight.
     */
    private int topViewHeight;
    private int bottomViewHeight;

    /**
     * Intent extras are read before the layout is set. Without extras mallDid is 0 and title and
     * logTrackInfo are null; an empty title keeps the layout's default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mDestroy = false;
        mallDid = getIntent().getLongExtra("mall_did", 0L);
        title = getIntent().getStringExtra("title");
        logTrackInfo = getIntent().getStringExtra("logTrackInfo");
        setContentView(R.layout.crazy_category_list);

        popBg = (ImageView) findViewById(R.id.pop_bg);
        // The dim background starts hidden and is shown only together with the set bar.
        setPopBgVisible(false);
        setActionBar = (MallSetActionBar) findViewById(R.id.set_bar);
        setActionBar.setListener(this);
        // Returning true consumes every touch on the open set bar, so none reach the list behind
        // it.
        setActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        popBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A press on the background outside the bar closes both bar and background; all
                // touches on it are consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPopBgVisible(false);
                    setSetBarVisible(false);
                }
                return true;
            }
        });

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
        pinnedContainer = (LinearLayout) findViewById(R.id.content);

        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        listView = (BTPinnedListView) findViewById(R.id.list);
        // Scroll events go through PauseOnScrollListener, given this activity as its listener so
        // onScroll and onScrollStateChanged below still run.
        listView.setBTScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true,
                this));

        sharebarBg = findViewById(R.id.bg);
        sharebarBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN is consumed, and it closes the share bar; other actions pass
                // on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setSharebarVisible(false);
                    return true;
                }
                return false;
            }
        });

        // The banner header is added here, before updateList first attaches the adapter.
        setupBannerHead();

        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        List<SaleSet> saleSetList = mallMgr.getMallSetList(mallDid);
        // With cached sets the page renders at once in idle state; otherwise state 1 shows the
        // progress view. A fresh request follows either way and is answered in the
        // directory-detail receiver.
        if (saleSetList != null && !saleSetList.isEmpty()) {
            updateList();
            updateLoadState(0, false);
        } else {
            updateLoadState(1, true);
        }
        mallMgr.requestDirectoryDetail(mallDid, logTrackInfo);
    }

    @Override
    protected boolean isDirectory() {
        return true;
    }

    private void goBack() {
        finish();
    }

    /**
     * Fills the set bar with the current set list, marks currentSetId in it, then shows it over
     * its dim background.
     */
    private void refreshSetBar() {
        if (setActionBar != null) {
            setActionBar.updateData(setListItem, currentSetId);
            setSetBarVisible(true);
            setPopBgVisible(true);
        }
    }

    /**
     * Visibility changes only on a real transition, and the bar's grid is toggled with it; showing
     * accepts INVISIBLE or GONE, hiding uses GONE.
     */
    private void setSetBarVisible(boolean showFlag) {
        if (setActionBar == null) {
            return;
        }
        if (showFlag) {
            int visibility = setActionBar.getVisibility();
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                setActionBar.setVisibility(View.VISIBLE);
                setActionBar.setGridViewVisible(true);
            }
        } else {
            int visibility = setActionBar.getVisibility();
            if (visibility == View.VISIBLE) {
                setActionBar.setGridViewVisible(false);
                setActionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same transition check as the set bar: shown from INVISIBLE or GONE, hidden with GONE.
     */
    private void setPopBgVisible(boolean showFlag) {
        if (popBg == null) {
            return;
        }
        if (showFlag) {
            int visibility = popBg.getVisibility();
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                popBg.setVisibility(View.VISIBLE);
            }
        } else {
            int visibility = popBg.getVisibility();
            if (visibility == View.VISIBLE) {
                popBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the banner layout and adds it as a list header; banner taps and page changes come
     * back to onBannerClick and onBannerSelected.
     */
    @Override
    protected void setupBannerHead() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.mall_home_banner_list_item, null);
        mHeadView = view.findViewById(R.id.head_view);
        mBannerView = (MallBannerView) mHeadView.findViewById(R.id.view_banner);
        mBannerView.setOnBannerClickListener(this);
        listView.addHeaderView(view);
    }

    /**
     * Banner data is the slide item under key 1001 for this directory. A non-empty slide list
     * turns on looping and fills the pager, passing 3.2F to update. The return value tells
     * updateList whether a banner sits above the first row.
     */
    private boolean updateBannerVisibility() {
        boolean hasBanner = false;
        SaleItem slideItem = BTEngine.singleton().getMallMgr().getSlideSaleItem(mallDid, 1001);
        if (slideItem != null && slideItem.getList() != null && !slideItem.getList().isEmpty()) {
            hasBanner = true;
        }
        if (hasBanner) {
            if (mBannerView != null) {
                mBannerView.setViewpagerLoop(true);
                mBannerView.update(slideItem, 3.2F);
            }
            setBannerHeadViewVisible(true);

        } else {
            setBannerHeadViewVisible(false);
        }
        return hasBanner;
    }

    /**
     * The adapter is detached before MallMgr's directory-detail cache for mallDid is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
            listAdapter = null;
        }
        BTEngine.singleton().getMallMgr().clearDirectoryDetailCache(mallDid);
    }

    /**
     * States: 1 first load, progress view shown and update bar hidden; 2 pull refresh started,
     * with !force passed to startRefresh; 3 get-more mode with refresh disabled; any other value,
     * 0 in this file, ends the refresh and re-enables it. mState is kept so onDoRefresh can tell
     * whether a request is running.
     */
    private void updateLoadState(int state, boolean force) {
        mState = state;
        if (state == 1) {
            mUpdateBar.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            mUpdateBar.setRefreshEnabled(false);
            setIsGetMore(true);
            mProgress.setVisibility(View.GONE);
        } else if (state == 2) {
            mUpdateBar.startRefresh(!force);
            mProgress.setVisibility(View.GONE);
        } else {
            mUpdateBar.setVisibility(View.VISIBLE);
            mUpdateBar.setRefreshEnabled(true);
            mUpdateBar.finishRefresh();
            setIsGetMore(false);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds mItems from MallMgr's caches in this order: coupon row, the first type-3 sale item
     * as brand block, the selector, then per set a title and its recommendation rows, then filler
     * and a trailing spacer. Spacers go between blocks; needDivider suppresses the spacer above
     * the first block when no banner is shown. Set title items from the previous mItems are reused
     * by set id. Ends by toggling the empty view and attaching or notifying the adapter.
     */
    @Override
    protected void updateList() {
        boolean hasBanner = updateBannerVisibility();
        boolean needDivider = false;
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        String couponTitle = mallMgr.getCouponTitle(mallDid);
        couponDatas = mallMgr.getCouponDatas(mallDid);
        List<SaleSet> saleSetList = mallMgr.getMallSetList(mallDid);
        List<SaleItem> saleItems = mallMgr.getSaleItems(mallDid, 1001);

        if (saleSetList != null && !saleSetList.isEmpty()) {
            // Without sets the previous setListItem is kept; updatePinnedView2 returns early if it
            // is null or empty.
            setListItem = new MallSetListItem(3, saleSetList);
        }
        // The overlay is refilled on every rebuild and inflated on first use.
        updatePinnedView2(setListItem, true, -1);

        List<Common.Item> items = new ArrayList<Common.Item>();

        if (couponDatas != null && !couponDatas.isEmpty()) {
            // Without a banner the coupon row is the first block and gets no spacer above it;
            // needDivider records that a block now exists, so later blocks do get one.
            if (!hasBanner) {
                needDivider = true;
            } else {
                items.add(new Common.Item(6));
            }
            CouponTitleItem couponTitleItem = new CouponTitleItem(2, couponTitle);
            items.add(couponTitleItem);
        }
        if (saleItems != null) {
            for (int i = 0; i < saleItems.size(); i++) {
                SaleItem saleItem = saleItems.get(i);
                // Only the first sale item of type 3 becomes the brand block; the loop stops after
                // it.
                if (saleItem != null && saleItem.getType() != null && saleItem.getType().intValue() == 3) {
                    if (!hasBanner && !needDivider) {
                        needDivider = true;
                    } else {
                        items.add(new Common.Item(6));
                    }
                    MallSaleUIItem btItem = new MallSaleUIItem(5, saleItem);
                    items.add(btItem);
                    break;
                }
            }
        }
        if (saleSetList != null && !saleSetList.isEmpty()) {
            // A spacer goes above the selector only when something is above it and there is more
            // than one set.
            if (hasBanner || needDivider) {
                if (saleSetList.size() > 1) {
                    items.add(new Common.Item(6));
                }
            }
            items.add(setListItem);
            List<MallItemRecommend> recommends = null;
            long setId = 0;
            for (int i = 0; i < saleSetList.size(); i++) {
                SaleSet set = saleSetList.get(i);
                if (set != null) {
                    if (set.getSetid() != null) {
                        // A set with a null id keeps setId from the previous set, or 0 for the
                        // first.
                        setId = set.getSetid();
                    }
                    MallSetListItem.SetItem setItem = null;
                    // Looks in the old mItems for a title item with the same set id; a match is
                    // updated from the new set and removed from the old list so it cannot match
                    // twice.
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            Common.Item item = mItems.get(j);
                            if (item == null || item.type != 4) {
                                continue;
                            }
                            MallSetListItem.SetItem s = (MallSetListItem.SetItem) item;
                            if (s.setid == setId) {
                                setItem = s;
                                setItem.update(set);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                    if (setItem == null) {
                        setItem = new MallSetListItem.SetItem(4, set);
                    }
                    // The first set gets no title row: its recommendations follow the selector
                    // directly, so findSetPosition cannot locate it.
                    if (i != 0) {
                        items.add(new Common.Item(6));
                        items.add(setItem);
                    }
                    recommends = set.getRecommends();
                    if (recommends != null && !recommends.isEmpty()) {
                        // Recommendations are paired into rows. An even index opens a new row as
                        // its left item; an odd index fills the right of the open row, or opens a
                        // row of its own if none is open; a null at an even index closes the open
                        // row. E.g. [A,B,C] gives (A,B) and (C,-); [null,B] gives (-,B). Each row
                        // gets a spacer above it.
                        MallDoubleRecommItem doubleItem = null;
                        for (int j = 0; j < recommends.size(); j++) {
                            MallItemRecommend recommend = recommends.get(j);
                            if (recommend == null && j % 2 == 0) {
                                doubleItem = null;
                            }
                            if (recommend != null) {
                                if (j % 2 > 0) {
                                    if (doubleItem == null) {
                                        doubleItem = new MallDoubleRecommItem(0);
                                        items.add(new Common.Item(6));
                                        items.add(doubleItem);
                                    }
                                    doubleItem.recommItem2 = new MallRecommItem(recommend, 0);
                                } else {
                                    doubleItem = new MallDoubleRecommItem(0);
                                    doubleItem.recommItem1 = new MallRecommItem(recommend, 0);
                                    items.add(new Common.Item(6));
                                    items.add(doubleItem);
                                }
                            }
                        }
                    }
                    // When the last set has a non-null list of two or fewer entries, so at most
                    // one row, a spacer and a type-7 filler follow it.
                    if (i == (saleSetList.size() - 1)) {
                        if (recommends != null && recommends.size() <= 2) {
                            items.add(new Common.Item(6));
                            items.add(new Common.Item(7));
                        }
                    }
                }
            }
        }
        // A non-empty list always ends with a spacer.
        if (items.size() > 0) {
            items.add(new Common.Item(6));
        }
        mItems = items;
        SaleItem slideItem = mallMgr.getSlideSaleItem(mallDid, 1001);
        boolean hasBannerData = slideItem != null && slideItem.getList() != null && slideItem.getList().size() > 0;
        // The empty view is shown only when there are neither rows nor banner data.
        if ((mItems == null || mItems.isEmpty()) && !hasBannerData) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }

        // The first build attaches the adapter through the pinned-list setter; later builds only
        // notify it.
        if (listAdapter == null) {
            listAdapter = new SetListAdapter();
            listView.setTBPinnedListAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The wait dialog stays up until the coupons/receive handler gets a reply tagged with this
     * mallDid.
     */
    @Override
    public void onCouponViewClick(long mallDid, long couponId) {
        showWaitDialog();
        BTEngine.singleton().getMallMgr().requestCouponGet(mallDid, couponId);
    }

    /**
     * Maps a set id to its index in setListItem.setItems and makes it current as a side effect.
     * Returns -1 when sid is already current, when there is no set list, or when nothing matches,
     * so adapter callers get an index only when the selection changes. E.g. with currentSetId 7
     * and sets [5,7,9], findSetIndex(9) sets currentSetId to 9 and returns 2; a second call
     * returns -1.
     */
    private int findSetIndex(long sid) {
        if (currentSetId == sid) {
            return -1;
        }
        if (setListItem == null || setListItem.setItems == null) {
            return -1;
        }
        for (int i = 0; i < setListItem.setItems.size(); i++) {
            MallSetListItem.SetItem item = setListItem.setItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.setid == sid) {
                currentSetId = sid;
                return i;
            }
        }
        return -1;
    }

    /**
     * Hides with INVISIBLE, not GONE, so the container keeps its layout and the measured height
     * that scrollToSet reads as its offset.
     */
    private void setPinnedContainerVisible(boolean showFlag) {
        if (pinnedContainer != null) {
            int visibility = pinnedContainer.getVisibility();
            if (showFlag) {
                if (visibility == View.INVISIBLE || visibility == View.GONE) {
                    pinnedContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    pinnedContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Keeps the overlay copy of the selector. With no sets nothing happens. The overlay is
     * inflated once and becomes the container's only child. With update true it is refilled from
     * pinnedItem (setInfo gets false here, while the list row in getView passes true); otherwise
     * only a non-negative index is applied to its strip.
     */
    private void updatePinnedView2(MallSetListItem pinnedItem, boolean update, int index) {
        if (pinnedItem == null || pinnedItem.setItems == null || pinnedItem.setItems.isEmpty()) {
            return;
        }
        if (pinnedItemView == null) {
            pinnedItemView = (MallPinnedListItemView)LayoutInflater.from(this).inflate(
                    R.layout.crazy_category_horizontal_more_item, null);
            pinnedContainer.removeAllViews();
            pinnedContainer.addView(pinnedItemView);
        }
        if (update) {
            pinnedItemView.setInfo(this, pinnedItem, false);
        } else {
            if (index >= 0) {
                pinnedItemView.updateHorizontalIndex(index);
            }
        }
    }

    /**
     * mIsScroll is true through touch scroll and fling; onSetItemClick drops taps while it is set.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
        }
    }

    /**
     * Visible-range changes feed only the view logging in onScrollPositions.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        onScrollPositions(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * A pull refresh sends a request only when idle (state 0); the reply handler resets the state
     * to 0 whatever the result.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            BTEngine.singleton().getMallMgr().requestDirectoryDetail(mallDid, logTrackInfo);
        }
    }

    /**
     * Right tool 21 is set together with a share listener that opens the share bar only while
     * shareUrl is non-empty; otherwise -1 is set.
     */
    private void updateRightTool() {
        if (titleBar == null) return;
        if (!TextUtils.isEmpty(shareUrl)) {
            titleBar.setRightTool(21);
            titleBar.setOnMallShareListener(new TitleBar.OnMallShareListener() {
                @Override
                public void onMallShare(View v) {
                    Flurry.logEvent("Click Mall Share Button");
                    setSharebarVisible(true);
                }
            });
        } else {
            titleBar.setRightTool(-1);
        }
    }

    /**
     * Share data for the base class: the page title, the URL from the detail reply, and no image.
     */
    @Override
    protected String getShareTitle() {
        return title;
    }

    @Override
    protected String getShareUrl() {
        return shareUrl;
    }

    @Override
    protected String getShareImage() {
        return null;
    }

    @Override
    protected View getSharebarBg() {
        return sharebarBg;
    }

    /**
     * Registers two receivers: the directory detail reply and the coupon receive reply.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v4/directory/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state returns to idle before the result is checked, so a failed reply also
                // ends the refresh.
                updateLoadState(0, false);
                if (isMessageOK(msg)) {
                    SaleDirectoryDetailRes res = (SaleDirectoryDetailRes) msg.obj;
                    if (res != null) {
                        shareUrl = res.getShareUrl();
                        // mLogTrack is replaced only when the reply carries a directory.
                        if (res.getDirectory() != null) {
                            mLogTrack = res.getDirectory().getLogTrackInfo();
                        }
                    }
                    updateRightTool();
                    updateList();
                } else {
                    // On failure the empty view is shown, with its second flag true, only while no
                    // rows exist; otherwise the rows already shown stay.
                    if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true);
                        return;
                    }
                }
            }
        });
        registerMessageReceiver("/mall/v4/sale/coupons/receive", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies are matched by the mall_did in the message data; a reply for another
                // directory is ignored and leaves the wait dialog up.
                long tag = msg.getData().getLong("mall_did", -1L);
                long couponId = msg.getData().getLong("mall_coupon_id", -1L);
                if (tag != mallDid) {
                    return;
                }
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    markCouponReceived(couponId);
                    CommonUI.showCouponMessage(MallCrazyCategoryActivity.this, getResources().getString(R.string.str_coupon_get_successfully),
                            getResources().getString(R.string.str_coupon_get_successfully_content));
                } else {
                    // While paused a failure shows no message.
                    if (mPause) {
                        return;
                    }
                    String errorInfo = getErrorInfo(msg);
                    // Error text that splits into at least two parts shows the first as title and
                    // the second as content; otherwise a generic failure title is shown with the
                    // raw text.
                    String[] infos = Utils.splitCouponErrorInfo(errorInfo);
                    if (infos != null && infos.length >= 2) {
                        CommonUI.showCouponMessage(MallCrazyCategoryActivity.this, infos[0], infos[1]);
                    } else {
                        CommonUI.showCouponMessage(MallCrazyCategoryActivity.this, getResources().getString(R.string.str_coupon_get_failed),
                                errorInfo);
                    }
                }
            }
        });
    }

    /**
     * Handles a tap on a set in the selector. The more id or the already current set leaves index
     * at -1 and currentSetId unchanged; otherwise the set becomes current and index is its
     * selector position. pinned chooses scrollToPinnedSet, else scrollToSet, and smooth is passed
     * on to either.
     */
    @Override
    public void onSetItemClick(long setId, boolean pinned, boolean smooth) {
        if (mIsScroll) {
            return;
        }
        int index = -1;
        if (setId != MallMgr.RECOMM_SET_MORE_ID && currentSetId != setId) {
            currentSetId = setId;
            index = findSetIndexInList(currentSetId);
        }
        if (listView != null) {
            listView.setBTIndex(index);
        }

        if (pinned) {
            scrollToPinnedSet(smooth);
        } else {
            scrollToSet(smooth);
        }
    }

    @Override
    public boolean isScroll() {
        return mIsScroll;
    }

    /**
     * Returns the index of the set with id sid inside the first selector item of mItems, or -1.
     * That selector replaces setListItem; if several sets share sid the last wins. The adapter is
     * notified even when nothing matched.
     */
    private int findSetIndexInList(long sid) {
        int index = -1;
        if (mItems == null) {
            return index;
        }
        for (int i = 0; i < mItems.size(); i++) {
            Common.Item item = mItems.get(i);
            if (item == null || item.type != 3) {
                continue;
            }
            setListItem = (MallSetListItem) item;
            if (setListItem.setItems != null) {
                for (int j = 0; j < setListItem.setItems.size(); j++) {
                    MallSetListItem.SetItem setItem = setListItem.setItems.get(j);
                    if (setItem != null && setItem.setid == sid) {
                        index = j;
                    }
                }
            }
            break;
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        return index;
    }

    /**
     * With smooth true this only opens the set bar and does not move the list. Otherwise it jumps:
     * the recommended set aligns the selector row to the top, any other set puts its title row
     * just below the pinned container by using the container's measured height as top offset. E.g.
     * one header, title at mItems index 12, container 150 px gives setSelectionFromTop(13, 150).
     */
    @SuppressLint("NewApi")
    private void scrollToSet(boolean smooth) {
        if (listAdapter == null || listView == null || pinnedContainer == null) {
            return;
        }
        if (smooth) {
            refreshSetBar();
        } else {
            int position = listAdapter.findSetPosition(currentSetId);
            int headerCount = listView.getHeaderViewsCount();
            int h = pinnedContainer.getMeasuredHeight();
            if (currentSetId == MallMgr.RECOMM_SET_ID) {
                listView.setSelection(headerCount + listAdapter.getFirstPinnedPosition());
            } else {
                listView.setSelectionFromTop(position + headerCount, h);
            }
        }
    }

    /**
     * 滑动到设置固定的Set定栏中
     */
    @SuppressLint("NewApi")
    private void scrollToPinnedSet(boolean smooth) {
        // findSetPosition gives 0 for a set with no title row, so such a set jumps to the top of
        // the rows.
        if (listAdapter == null || listView == null) {
            return;
        }
        int position = listAdapter.findSetPosition(currentSetId);
        int headerCount = listView.getHeaderViewsCount();
        // The selector row must be laid out on screen; when it is off screen getChildAt gives null
        // and nothing happens.
        View view = listAdapter.getListPinnedChild();
        if (view == null || !(view instanceof MallPinnedListItemView)) {
            return;
        }
        MallCrazyCategoryHorizonal horizonal = ((MallPinnedListItemView) view).getBTHorizontal();
        if (horizonal == null) {
            return;
        }
        // The row's horizontal scroll and selected index are copied onto the overlay, which then
        // becomes the list's pinned view and is shown with that index before the jump.
        int indexScrollX = horizonal.getBTScrollX();
        int indexIndex = horizonal.getBTIndex();
        listAdapter.preparePinnedView(indexScrollX, indexIndex);
        listView.setPinnedView(view);
        listAdapter.updatePinnedView(horizonal, true, indexScrollX, indexIndex);
        // Here the top offset is the height of the row's strip, not of the container.
        int h = horizonal.getMeasuredHeight();
        if (currentSetId == MallMgr.RECOMM_SET_ID) {
            listView.setSelection(headerCount + listAdapter.getFirstPinnedPosition());
        } else {
            listView.setSelectionFromTop(position + headerCount, h);
        }
        // smooth opens the set bar after the jump.
        if (smooth) {
            refreshSetBar();
        }
    }

    /**
     * The dim background follows the popup's hide and show callbacks.
     */
    @Override
    public void onHide() {
        setPopBgVisible(false);
    }

    @Override
    public void onShow() {
        setPopBgVisible(true);
    }

    /**
     * Closes the set bar first; in category mode nothing else happens. Otherwise a new set becomes
     * current as in onSetItemClick, and the list always jumps without animation; the new index
     * then goes to the list row's strip, the overlay and the list view. The same set or the more
     * id leaves index -1, so only the jump happens and the list view gets -1.
     */
    @Override
    public void onSetActionBarItemClick(long setId, boolean categoryMode) {
        setSetBarVisible(false);
        setPopBgVisible(false);
        if (!categoryMode) {
            int index = -1;
            if (setId != MallMgr.RECOMM_SET_MORE_ID && currentSetId != setId) {
                currentSetId = setId;
                index = findSetIndexInList(currentSetId);
            }

            View view = listAdapter.getListPinnedChild();
            if (view != null && view instanceof MallPinnedListItemView) {
                MallCrazyCategoryHorizonal horizonal = ((MallPinnedListItemView) view).getBTHorizontal();
                if (horizonal != null) {
                    if (index >= 0) {
                        horizonal.setBTIndex(index);
                    }
                }
            }
            scrollToSet(false);
            updatePinnedView2(setListItem, false, index);
            if (listView != null) {
                listView.setBTIndex(index);
            }
        }
    }

    /**
     * Out-of-range pages and banners without a URL are ignored. The click is logged, then a URL
     * BTUrl can parse is opened in the app, and any other URL goes to the Help web view with title
     * type 1.
     */
    @Override
    public void onBannerClick(int index) {
        SaleItem slideItem = BTEngine.singleton().getMallMgr().getSlideSaleItem(mallDid, 1001);
        if (slideItem == null || slideItem.getList() == null || index < 0 || index >= slideItem.getList().size()) {
            return;
        }
        SaleItemData item = (SaleItemData) slideItem.getList().get(index);
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        long targetId = 0;
        if (item.getId() != null) {
            targetId = item.getId();
        }
        logMallTrack(false, item.getLogTrackInfo());
        BTUrl url = BTUrl.parser(item.getUrl());
        if (url != null) {
            loadBTUrl(url, null, 1, getPageName());
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", item.getUrl());
            intent.putExtra("webview_title_type", 1);
            startActivity(intent);
        }
    }

    /**
     * Keeps the page on screen so view logging reports the banner the user sees.
     */
    @Override
    public void onBannerSelected(int index) {
        super.onBannerSelected(index);
        bannerIndex = index;
    }

    /**
     * Same routing as a banner tap for links in the brand block; an empty URL is ignored and not
     * logged.
     */
    @Override
    public void onJump(int index, String url, String trackInfo) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            logMallTrack(false, trackInfo);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 1, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * Reloads the coupon list from MallMgr and flags the first coupon whose model id equals
     * couponId. The adapter is notified when a coupon is flagged.
     */
    private void markCouponReceived(long couponId) {
        // Re-reading replaces couponDatas, and the coupon row reads that field in getView, so the
        // flagged copy is what gets drawn.
        couponDatas = BTEngine.singleton().getMallMgr().getCouponDatas(mallDid);
        if (couponDatas == null || couponDatas.isEmpty()) {
            return;
        }
        for (int i = 0; i < couponDatas.size(); i++) {
            SaleCouponData data = couponDatas.get(i);
            if (data != null && data.getModel() != null && data.getModel().getMid() != null && data.getModel().getMid() == couponId) {
                data.setReceive(true);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    /**
     * Forcing firstScrollPending logs every row visible on return as viewed again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            firstScrollPending = true;
            onScrollPositions(listView, listView.getFirstVisiblePosition(), listView.getChildCount());
        }
        boolean isScroll = mIsScroll;
    }

    /**
     * Captures a recommendation row's height once. The measurement is posted so it runs after
     * layout; a zero result leaves topViewHeight at 0 and a later row tries again. Until it is
     * set, type-7 fillers use their fixed dimension.
     */
    private void recordTopHeight(final View view) {
        if (topViewHeight > 0) {
            return;
        }
        if (view != null) {
            try {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int headerH = view.getMeasuredHeight();
                        if (headerH > 0) {
                            topViewHeight = headerH;
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same capture for a set title row; until it succeeds computeFillHeight falls back to the
     * set-item dimension.
     */
    private void recordBottomHeight(final View view) {
        if (bottomViewHeight > 0) {
            return;
        }
        if (view != null) {
            try {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int h = view.getMeasuredHeight();
                        if (h > 0) {
                            bottomViewHeight = h;
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Filler height: mScreenHeight minus three dividers, status bar, title bar, selector strip,
     * one recommendation row and one set title, plus 8. E.g. 1920 − 3·20 − 60 − 144 − 120 − 500 −
     * 100 + 8 = 944 px. A negative result is possible on small screens and is returned as is.
     */
    private int computeFillHeight() {
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.mall_list_divider_height);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int horizontalHeight = getResources().getDimensionPixelSize(R.dimen.crazy_category_horizontal_item_height);
        int bottomH = getResources().getDimensionPixelSize(R.dimen.mall_category_set_item_height);
        if (bottomViewHeight <= 0) {
            bottomViewHeight = bottomH;
        }
        int height = mScreenHeight - dividerHeight * 3 - statusBarHeight - titleBarHeight - horizontalHeight
                - topViewHeight - bottomViewHeight + 8;
        return height;
    }

    /**
     * The click is logged before the base class handles it.
     */
    @Override
    public void onItemClick(long did, int index, String logTrackInfo) {
        logMallTrack(false, logTrackInfo);
        super.onItemClick(did, index, logTrackInfo);
    }

    /**
     * Logs view events for rows entering sight. The first pass after create or resume logs every
     * visible position; later passes work out the scroll direction and log only the row that newly
     * appeared at the leading edge. Positions are list positions, turned into mItems indexes by
     * subtracting the header offset.
     */
    private void onScrollPositions(AbsListView absListView, int firstVisibleItemPosition, int visibleItemCount) {
        if (firstScrollPending) {
            // With no children yet the first pass waits for the next call.
            if (visibleItemCount <= 0) {
                return;
            }
            firstScrollPending = false;
            int offset = getHeaderOffset();
            for (int position = firstVisibleItemPosition; position < firstVisibleItemPosition + visibleItemCount; position++) {
                // Positions below the offset are header rows and log the selected banner instead.
                if (position < offset) {
                    logBannerTrack();
                } else {
                    logItemTrack(position - offset);
                }
            }

        } else {
            int scrollY = 0;
            View firstView = absListView.getChildAt(0);
            if (firstView != null) {
                scrollY = firstView.getTop();
            }
            // With the same first position the first child's top decides: a larger top means
            // content moved down, counted as scrolling up; an equal top keeps the previous
            // direction.
            if (firstVisibleItemPosition == lastFirstVisible) {
                if (scrollY > lastTop) {
                    scrollingUp = true;
                } else if (scrollY < lastTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItemPosition < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int offset = getHeaderOffset();
            // Scrolling up logs the row that became first; scrolling down logs the new last row.
            // E.g. first 5, count 4, offset 1: end 9, so mItems[7], list position 8, is logged.
            if (scrollingUp) {
                if (firstVisibleItemPosition != lastFirstVisible) {
                    if (firstVisibleItemPosition < offset) {
                        logBannerTrack();
                    } else {
                        logItemTrack(firstVisibleItemPosition - offset);
                    }
                }
            } else {
                int lastCount = firstVisibleItemPosition + visibleItemCount;
                if (lastCount != lastLastVisible) {
                    logItemTrack(lastCount - offset - 1);
                }
            }
            lastTop = scrollY;
        }
        // Saved on every call, the first pass included.
        lastFirstVisible = firstVisibleItemPosition;
        lastLastVisible = firstVisibleItemPosition + visibleItemCount;
    }

    /**
     * Header views count toward the offset only while the banner is visible; otherwise positions
     * map straight to mItems.
     */
    private int getHeaderOffset() {
        if (listView == null) {
            return 0;
        }
        if (listView.getHeaderViewsCount() <= 0) {
            return 0;
        }
        if (getBannerVisibility() == View.VISIBLE) {
            return listView.getHeaderViewsCount();

        }
        return 0;
    }

    /**
     * GONE when the banner view was never created.
     */
    private int getBannerVisibility() {
        if (mBannerView != null) {
            return mBannerView.getVisibility();
        }
        return View.GONE;
    }

    /**
     * Logs a view event for the banner at bannerIndex; an index outside the slide list logs
     * nothing.
     */
    private void logBannerTrack() {
        SaleItem slideItem = BTEngine.singleton().getMallMgr().getSlideSaleItem(mallDid, 1001);
        if (slideItem == null || slideItem.getList() == null
                || bannerIndex < 0 || bannerIndex >= slideItem.getList().size()) {
            return;
        }
        SaleItemData aboutItem = (SaleItemData) slideItem.getList().get(bannerIndex);
        if (aboutItem == null) {
            return;
        }
        //流量统计
        long trackId = 0l;
        if (aboutItem.getId() != null) {
            trackId = aboutItem.getId();
        }
        logMallTrack(true, aboutItem.getLogTrackInfo());
    }

    /**
     * Logs view events for one row: every entry of a brand block and both halves of a
     * recommendation row; other types, null items and out-of-range indexes log nothing.
     */
    private void logItemTrack(int index) {
        if (mItems == null || index < 0 || index >= mItems.size()) {
            return;
        }
        Common.Item item = mItems.get(index);
        if (item == null) {
            return;
        }
        if (item.type == 5) {
            List<MallSaleUIItem.MallSaleDataItem> dataItems = ((MallSaleUIItem) item).dataList;
            if (dataItems == null || dataItems.isEmpty()) {
                return;
            }
            for (MallSaleUIItem.MallSaleDataItem dataItem : dataItems) {
                if (dataItem == null) {
                    continue;
                }
                logMallTrack(true, dataItem.logTrackInfo);
            }
        } else if (item.type == 0) {
            MallDoubleRecommItem doubleItem = (MallDoubleRecommItem) item;
            MallRecommItem recommItem1 = doubleItem.recommItem1;
            if (recommItem1 != null) {
                logMallTrack(true, recommItem1.logTrackInfo);
            }
            MallRecommItem recommItem2 = doubleItem.recommItem2;
            if (recommItem2 != null) {
                logMallTrack(true, recommItem2.logTrackInfo);
            }
        }
    }

    /**
     * manual true is logged as a "View" event and false as a "Click", both under this page's name.
     */
    private void logMallTrack(boolean manual, String logTrackInfo) {
        AliAnalytics.logMallV3(getPageName(), manual ? "View" : "Click",
                logTrackInfo);
    }

    /**
     * Page name used for logging and for opening links.
     */
    @Override
    public String getPageName() {
        return "Mall_Directory";
    }

    /**
     * Renders mItems by type code and answers BTPinnedListView's questions about where the
     * selector row is and which set a position belongs to. It reads the activity's mItems
     * directly, so each rebuild must be followed by notifyDataSetChanged, as updateList does.
     */
    class SetListAdapter extends BaseAdapter implements
            BTPinnedListView.BTPinnedListAdapter {

        private SetListAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems != null && position >= 0 && mItems.size() > position ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 8;
        }

        /**
         * The view type is the item's type code, so codes must stay below 8; a null item here
         * would throw.
         */
        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        /**
         * Views are created per type only when convertView is null and filled on every call; the
         * list recycles views only within one view type. A filler's height is fixed when it is
         * created.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            if (item == null) {
                return null;
            }
            if (convertView == null) {
                // The list row uses the same layout as the overlay in updatePinnedView2.
                if (item.type == 3) {
                    convertView = LayoutInflater.from(MallCrazyCategoryActivity.this).inflate(
                            R.layout.crazy_category_horizontal_more_item, parent, false);
                } else if (item.type == 4) {
                    convertView = LayoutInflater.from(MallCrazyCategoryActivity.this).inflate(
                            R.layout.crazybuy_title_item, parent, false);
                    ItemViewHolder holder = new ItemViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
                    holder.edsView = (TextView) convertView.findViewById(R.id.eds_tv);
                    convertView.setTag(holder);
                } else if (item.type == 5) {
                    convertView = LayoutInflater.from(MallCrazyCategoryActivity.this).inflate(
                            R.layout.mall_sale_brand_item_view, parent, false);
                } else if (item.type == 2) {
                    // The coupon row has a fixed height from a dimension.
                    convertView = new MallCouponSetView(MallCrazyCategoryActivity.this);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.mall_coupon_set_height)));
                } else if (item.type == 6) {
                    // Spacers are transparent images with a fixed divider height.
                    convertView = new ImageView(MallCrazyCategoryActivity.this);
                    ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ((ImageView) convertView).setImageDrawable(new ColorDrawable(0));
                    convertView.setBackgroundColor(0);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div)));
                } else if (item.type == 0) {
                    convertView = new MallRecommItemView(MallCrazyCategoryActivity.this);
                } else if (item.type == 7) {
                    int imageHeight = getResources().getDimensionPixelSize(R.dimen.mall_category_list_help_item_height);
                    // The computed filler height is used only once a recommendation row has been
                    // measured.
                    if (topViewHeight > 0) {
                        imageHeight = computeFillHeight();
                    }
                    convertView = new ImageView(MallCrazyCategoryActivity.this);
                    ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
                    ((ImageView) convertView).setImageDrawable(new ColorDrawable(0));
                    convertView.setBackgroundColor(0);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            imageHeight));
                }
            }
            if (item.type == 3) {
                MallSetListItem pinnedItem = (MallSetListItem) item;
                // The list row passes true to setInfo; the overlay passes false.
                if (convertView instanceof MallPinnedListItemView) {
                    ((MallPinnedListItemView) convertView).setInfo(
                            MallCrazyCategoryActivity.this, pinnedItem, true);
                }
            } else if (item.type == 0) {
                // Rows report their height here for later fillers.
                recordTopHeight(convertView);
                MallDoubleRecommItem gifRecommItem = (MallDoubleRecommItem) item;
                try {
                    // Whether this is the last position goes to setInfo; thumbs are cleared before
                    // loading so a recycled row never keeps the previous row's pictures.
                    // Exceptions while binding are dropped.
                    if (convertView instanceof MallRecommItemView) {
                        ((MallRecommItemView) convertView)
                                .setOnItemClickListener(MallCrazyCategoryActivity.this);
                        ((MallRecommItemView) convertView)
                                .setInfo(gifRecommItem, mScreenWidth,
                                        position == getCount() - 1 ? true : false, false);
                        ((MallRecommItemView) convertView).setLeftThumb(null);
                        BTImageLoader.loadImage(MallCrazyCategoryActivity.this, gifRecommItem.recommItem1,
                                ((MallRecommItemView) convertView).getLeftThumb());
                        ((MallRecommItemView) convertView).setRightThumb(null);
                        BTImageLoader.loadImage(MallCrazyCategoryActivity.this, gifRecommItem.recommItem2,
                                ((MallRecommItemView) convertView).getRightThumb());
                    }
                } catch (Exception e) {
                }
            } else if (item.type == 5) {
                MallSaleUIItem saleItem = (MallSaleUIItem) item;
                if (convertView instanceof MallSaleBrandItemView) {
                    MallSaleBrandItemView view = (MallSaleBrandItemView) convertView;
                    view.setInfo(saleItem);
                    view.setListener(MallCrazyCategoryActivity.this);
                    if (saleItem.dataList != null) {
                        for (int i = 0; i < saleItem.dataList.size(); i++) {
                            MallSaleUIItem.MallSaleDataItem dataItem = saleItem.dataList.get(i);
                            if (dataItem != null) {
                                // Each entry's index is its slot in the block, and each slot's
                                // picture is cleared before the block's images load.
                                dataItem.index = i;
                            }
                            view.setThumb(null, i);
                        }
                        BTImageLoader.loadMallSaleImages(MallCrazyCategoryActivity.this, saleItem.dataList, view);
                    }
                }
            } else if (item.type == 2) {
                if (convertView instanceof MallCouponSetView) {
                    MallCouponSetView set = (MallCouponSetView) convertView;
                    // The coupon row is filled from the activity's couponDatas, which
                    // markCouponReceived updates before notifying.
                    set.setInfo(mallDid, couponDatas);
                    set.setOnCouponViewClickListener(MallCrazyCategoryActivity.this);
                }
            } else if (item.type == 4) {
                // An empty title or description clears its text and hides the view with GONE;
                // visibility is set only when it changes.
                recordBottomHeight(convertView);
                ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
                MallSetListItem.SetItem setItem = (MallSetListItem.SetItem) item;
                if (!TextUtils.isEmpty(setItem.title)) {
                    holder.titleView.setText(setItem.title);
                    if (holder.titleView.getVisibility() != View.VISIBLE) {
                        holder.titleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.titleView.setText("");
                    if (holder.titleView.getVisibility() != View.GONE) {
                        holder.titleView.setVisibility(View.GONE);
                    }
                }
                if (!TextUtils.isEmpty(setItem.shortDes)) {
                    holder.edsView.setText(setItem.shortDes);
                    if (holder.edsView.getVisibility() != View.VISIBLE) {
                        holder.edsView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.edsView.setText("");
                    if (holder.edsView.getVisibility() != View.GONE) {
                        holder.edsView.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        /**
         * First selector index in mItems, or 0 when there is none; callers add the header count.
         */
        @Override
        public int getFirstPinnedPosition() {
            for (int i = 0; i < getCount(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 3) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Nearest selector at or above currentPosition; 0 when none or when the position is out of
         * range.
         */
        @Override
        public int getLastPinnedPosition(int currentPosition) {
            if (currentPosition >= 0 && currentPosition < getCount()) {
                for (int i = currentPosition; i >= 0; i--) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 3) {
                        return i;
                    }
                }
            }
            return 0;
        }

        /**
         * Only the selector type pins.
         */
        @Override
        public boolean isPinnedViewType(int itemViewType) {
            return itemViewType == 3;
        }

        /**
         * Hides the overlay and makes sure it exists, then scrolls its strip to scrollX when
         * non-negative so it matches the list row before being shown.
         */
        @Override
        public void preparePinnedView(int scrollX, int scrollWindow) {
            if (pinnedContainer != null) {
                setPinnedContainerVisible(false);
                if (pinnedItemView == null) {
                    updatePinnedView2(setListItem, true, -1);
                }
                if (pinnedItemView == null) {
                    return;
                }
                MallCrazyCategoryHorizonal horizonal = pinnedItemView.getBTHorizontal();
                if (horizonal != null && (scrollX >= 0)) {
                    horizonal.setBTScrollX(scrollX);
                    horizonal.scrollTo(scrollX, 0);
                }
            }
        }

        /**
         * With dataSetChanged the overlay is shown with indexScrollWindow as its selected index.
         * Otherwise the list's own selector (view) is synced and the overlay hidden: a visible
         * overlay's scroll and index override the passed ones, a non-negative scroll is applied,
         * the category is refreshed when the index differs or is 0, and the list is laid out again
         * when the scroll changed.
         */
        @Override
        public void updatePinnedView(View view, boolean dataSetChanged,
                                     int indexScrollX, int indexScrollWindow) {
            if (pinnedContainer != null) {
                if (dataSetChanged) {
                    setPinnedContainerVisible(true);
                    pinnedItemView.updateHorizontalIndex(indexScrollWindow);
                } else {
                    if ((view != null) && (view instanceof MallCrazyCategoryHorizonal) && pinnedItemView != null) {
                        MallCrazyCategoryHorizonal horizonal = pinnedItemView.getBTHorizontal();
                        if (horizonal == null) {
                            return;
                        }
                        if (isPinnedViewVisible()) {
                            indexScrollX = horizonal.getBTScrollX();
                            indexScrollWindow = horizonal.getBTIndex();
                        }
                        if (indexScrollX >= 0) {
                            MallCrazyCategoryHorizonal horizonal2 = (MallCrazyCategoryHorizonal) view;
                            int index = horizonal2.getBTIndex();
                            int scrollX = horizonal2.getBTScrollX();
                            if (index != indexScrollWindow || indexScrollWindow == 0) {
                                horizonal2.updateCategory(indexScrollWindow);
                            }
                            if(indexScrollX != scrollX) {
                                view.scrollTo(indexScrollX, 0);
                                listView.requestLayout();
                            }
                        }
                    }
                    setPinnedContainerVisible(false);
                }
            }
        }

        /**
         * Child index is the selector's mItems index plus headers minus first visible position.
         * E.g. selector at 3, one header, first visible 2 gives child 2; an off-screen selector
         * gives null.
         */
        @Override
        public View getListPinnedChild() {
            if (mItems != null) {
                int firstPosition = listView.getFirstVisiblePosition();
                int headerCount = listView.getHeaderViewsCount();
                for (int i = 0; i < mItems.size(); i++) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 3) {
                        int childIndex = i + headerCount - firstPosition;
                        return listView.getChildAt(childIndex);
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * List index of the title row for setId, or 0 when none; the first set has no title row
         * and also yields 0.
         */
        int findSetPosition(long setId) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 4) {
                        if (((MallSetListItem.SetItem) item).setid == setId) {
                            return i;
                        }
                    }
                }
                return 0;
            }
            return 0;
        }

        /**
         * True only when the overlay exists and its container is VISIBLE.
         */
        @Override
        public boolean isPinnedViewVisible() {
            if (pinnedContainer != null && pinnedItemView != null) {
                return pinnedContainer.getVisibility() == View.VISIBLE;
            }
            return false;
        }

        /**
         * Selector index for the set whose title is at or above position, through findSetIndex, so
         * currentSetId moves to that set and -1 comes back when it was already current. Positions
         * above every title fall back to RECOMM_SET_ID.
         */
        @Override
        public int getLastPinnedItemIndex(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                for (int i = position; i >= 0; i--) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 4) {
                        MallSetListItem.SetItem setItem = (MallSetListItem.SetItem) item;
                        return findSetIndex(setItem.setid);
                    }
                }
            }
            return findSetIndex(MallMgr.RECOMM_SET_ID);
        }

        /**
         * Same as getLastPinnedItemIndex but searching downward from position.
         */
        @Override
        public int getNextPinnedItemIndex(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                for (int i = position; i < mItems.size(); i++) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 4) {
                        MallSetListItem.SetItem setItem = (MallSetListItem.SetItem) item;
                        return findSetIndex(setItem.setid);
                    }
                }
            }
            return findSetIndex(MallMgr.RECOMM_SET_ID);
        }

        /**
         * Index of the next title at or after position; past the last title, that last title's
         * index; -1 for an out-of-range position or no titles.
         */
        @Override
        public int getNextPinnedItemPosition(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                for (int i = position; i < mItems.size(); i++) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 4) {
                        return i;
                    }
                }
                return findLastPinnedIndex();
            }
            return -1;
        }

        /**
         * Index of the last title row, or -1 when none.
         */
        private int findLastPinnedIndex() {
            if (mItems != null) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 4) {
                        return i;
                    }
                }
            }
            return -1;
        }

    }

    /**
     * Title and short-description views of a set title row, stored as the row's tag.
     */
    static class ItemViewHolder {
        public TextView titleView;
        public TextView edsView;

        private ItemViewHolder() {
        }
    }

    /**
     * Coupon row item (type 2) carrying the coupon title from MallMgr.
     */
    static class CouponTitleItem extends Common.Item {
        public String title;

        CouponTitleItem(int type, String title) {
            super(type);
            this.title = title;
        }
    }
}
