/*
 * Shows mall items for either a sale area or a brand, picked from the intent extras, as a list of
 * two-column rows under a banner header, with an optional coupon row and a load-more row. Requests
 * go out through MallMgr. Replies arrive on receivers registered in onRegisterMessageReceiver,
 * which either rebuild the whole list from MallMgr's cache (updateList) or append a page
 * (onMoreRecomm), both feeding mItems, which AreaItemAdapter renders. Scroll callbacks start
 * paging when the load-more row comes into view and log view events for rows as they enter sight.
 * A coupon tapped in the coupon row is claimed through MallMgr, and its reply marks that coupon
 * received.
 */
package com.dw.btime.mall;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.dw.btime.dto.mall.sale.SaleItemsListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallCouponSetView;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallRecommItemView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also handles coupon row taps and pull-to-refresh. The list state it works with (mItems,
 * mListView, mState, mRequestId, mMoreRequestId, mMoreItem) is inherited from
 * MallRecommBaseListActivity.
 */
public class MallAreaListActivity extends MallRecommBaseListActivity
        implements MallCouponSetView.OnCouponViewClickListener, RefreshableView.RefreshListener {
    /**
     * Zero when the extra is absent. Branches below test areaId > 0 before brandId > 0, so an area
     * id wins when both are set, except in getBannerId.
     */
    private long areaId;
    /**
     * Only used when areaId is not positive; selects the brand endpoints, brand cache and brand
     * banner.
     */
    private int brandId;
    private String title;
    private String innerUrl;
    private String shareUrl;
    private long numIid;

    /**
     * Padding header added by the brand receiver while no banner exists, and removed again once
     * one does.
     */
    private ImageView headerImage;
    private AreaItemAdapter adapter;

    /**
     * While true, the next trackVisibleItems call logs every visible row rather than only newly
     * revealed ones. onResume sets it back to true.
     */
    private boolean firstScrollPending = true;
    private View shareBarBg;
    /**
     * The previous first and one-past-last visible positions and top child offset, kept between
     * scroll callbacks to detect direction and newly revealed rows.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastChildTop = 0;
    private boolean scrollingUp = false;
    private String logTrackInfo;
    /**
     * Top padding of the empty header, read once in onCreate so the brand receiver can apply it
     * later.
     */
    private int listPaddingTop;
    /**
     * Filled only on area pages, by updateList and markCouponReceived; on brand pages it stays
     * null, so no coupon row is built.
     */
    private List<SaleCouponData> coupons;
    /**
     * Index of the banner page last reported by onBannerSelected; logBannerView logs this entry,
     * starting at the first page.
     */
    private int bannerPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing ids default to 0, which fails both positive checks below, so no request is sent
        // and the page stays in its loading state.
        areaId = getIntent().getLongExtra("mall_setid", 0);
        brandId = getIntent().getIntExtra("mall_brand_id", 0);
        numIid = getIntent().getLongExtra("mall_numiid", 0);
        title = getIntent().getStringExtra("title");
        logTrackInfo = getIntent().getStringExtra("logTrackInfo");

        // The layout must be set before any findViewById call below, or they return null.
        setContentView(R.layout.refresh_list_mall);
        listPaddingTop = getResources().getDimensionPixelSize(R.dimen.mall_brand_area_list_padding_top);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        // With an empty title the title bar keeps its default text and size.
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTitleSize(17);
            mTitleBar.setTitle(title);
        }
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishPage();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mGotoTopLayout = (RelativeLayout) findViewById(R.id.goto_top_layout);
        mGotoTopBtn = (ImageButton) findViewById(R.id.goto_top_btn);
        mGotoTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        shareBarBg = findViewById(R.id.bg);
        // A press on the dimmed background behind the share bar closes it. Only ACTION_DOWN is
        // consumed; other events fall through.
        shareBarBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setSharebarVisible(false);
                    return true;
                }
                return false;
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        // The scroll listener is built with this activity passed in, which is how onScroll and
        // onScrollStateChanged below get called while image loading is paused during scrolls.
        mListView.setOnScrollListener(
                new PauseOnScrollListener(SimpleImageLoader.with(MallAreaListActivity.this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div));
        // The banner header is prepared before any adapter exists; the adapter is only attached
        // later, in updateList or onMoreRecomm.
        setupBannerHead();
        // Each response handler calls setState(0, ...) first, and onDoRefresh and loadMoreItems
        // only act when mState is 0, so this blocks both until the first reply.
        setState(1, false, true);
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        // The id is kept so the items receiver can tell this first-page reply (offset 0) from a
        // paging reply and refresh the banner only for it.
        if (areaId > 0) {
            mRequestId = mgr.refreshAreaItems(areaId, 0, true, logTrackInfo);
        } else if (brandId > 0) {
            mRequestId = mgr.refreshBrandItems(brandId, 0, true);
        }
    }

    /**
     * Only called from the area items receiver, after each successful reply. The share tool
     * appears once the server returns a non-empty share URL and is removed when it does not.
     */
    private void updateShareTool() {
        if (mTitleBar != null) {
            if (!TextUtils.isEmpty(shareUrl)) {
                mTitleBar.setRightTool(21);
                mTitleBar.setOnMallShareListener(new TitleBar.OnMallShareListener() {
                    @Override
                    public void onMallShare(View v) {
                        Flurry.logEvent("Click Mall Share Button");
                        setSharebarVisible(true);
                    }
                });
            } else {
                mTitleBar.setRightTool(-1);
            }
        }
    }

    @Override
    protected String getShareTitle() {
        // Falls back to a fixed resource string when the intent carried no title.
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            return getResources().getString(R.string.str_im_mall_spec_def_title);
        }
    }

    @Override
    protected String getShareDes() {
        return getResources().getString(R.string.str_im_mall_spec_def_des);
    }

    @Override
    protected String getInnerUrl() {
        return innerUrl;
    }

    @Override
    protected String getShareUrl() {
        return shareUrl;
    }

    @Override
    protected String getShareImage() {
        return null;
    }

    /**
     * Uses the description of the first banner entry and returns null when there is no cached
     * banner or its list is empty.
     */
    @Override
    protected String getIMShareDes() {
        String imageShareDes = null;
        SaleItem bannerItem = BTEngine.singleton().getMallMgr()
                .getMallSaleBannerItem(getBannerId(), getBannerType());
        if (bannerItem != null && bannerItem.getList() != null) {
            ArrayList<SaleItemData> bannerList = bannerItem.getList();
            if (bannerList != null && !bannerList.isEmpty()) {
                SaleItemData bannerData = bannerList.get(0);
                if (bannerData != null) {
                    imageShareDes = bannerData.getDes();
                }
            }
        }
        return imageShareDes;
    }

    @Override
    protected View getSharebarBg() {
        return shareBarBg;
    }

    @Override
    protected boolean isArea() {
        return true;
    }

    /**
     * Reads the banner for the current id/type pair from MallMgr's cache. The header is shown only
     * when that banner has at least one entry; otherwise it is hidden, leaving the list to start
     * at the items.
     */
    private void updateBanner() {
        boolean isExist = false;
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        SaleItem bannerItem = mgr.getMallSaleBannerItem(getBannerId(), getBannerType());
        if (bannerItem != null && bannerItem.getList() != null && !bannerItem.getList().isEmpty()) {
            isExist = true;
        }
        if (isExist) {
            if (mBannerView != null) {
                mBannerView.setViewpagerLoop(true);
                mBannerView.update(bannerItem, 3.2f);
            }
            setBannerHeadViewVisible(true);
        } else {
            setBannerHeadViewVisible(false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Coupon-claim replies. The set id and coupon id default to -1 when the message lacks
        // them.
        registerMessageReceiver("/mall/v4/sale/coupons/receive", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long saleSetId = msg.getData().getLong("mall_setid", -1);
                long couponId = msg.getData().getLong("mall_coupon_id", -1);
                // Replies meant for another sale set are ignored, so each open area page reacts
                // only to its own claims.
                if (saleSetId != areaId) {
                    return;
                }
                // Closes the dialog opened in onCouponViewClick, whether the claim worked or not.
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    markCouponReceived(couponId);
                    CommonUI.showCouponMessage(MallAreaListActivity.this,
                            getResources().getString(R.string.str_coupon_get_successfully),
                            getResources().getString(R.string.str_coupon_get_successfully_content));
                } else if (!mPause) {
                    String errorDesc = getErrorInfo(msg);
                    String[] errorInfos = Utils.splitCouponErrorInfo(errorDesc);
                    // When the error text does not split into at least two parts, a generic
                    // failure title is shown with the raw text. Otherwise the first part is the
                    // title and the second the body.
                    if (errorInfos == null || errorInfos.length < 2) {
                        CommonUI.showCouponMessage(MallAreaListActivity.this,
                                getResources().getString(R.string.str_coupon_get_failed), errorDesc);
                    } else {
                        CommonUI.showCouponMessage(MallAreaListActivity.this, errorInfos[0], errorInfos[1]);
                    }
                }
            }
        });
        // Area item replies, for both the first page and later pages.
        registerMessageReceiver("/mall/v4/set/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int requestId = args.getInt("requestId", 0);
                // The state is reset before success is checked, so a failed request still
                // re-enables refresh and paging.
                setState(0, false, false);
                List<MallItemRecommend> items = null;
                if (BaseActivity.isMessageOK(msg)) {
                    SaleItemsListRes data = (SaleItemsListRes) msg.obj;
                    if (data != null) {
                        // Share and inner URLs and mLogTrack are overwritten by every successful
                        // reply, paging replies included.
                        shareUrl = data.getShareUrl();
                        innerUrl = data.getInnerUrl();
                        items = data.getRecommends();
                        if (data.getSet() != null) {
                            mLogTrack = data.getSet().getLogTrackInfo();
                        }
                    }
                    updateShareTool();
                    boolean more = false;
                    boolean isGetMoreItems = false;
                    // A reply whose id matches mMoreRequestId is a page. More pages are assumed
                    // while it filled the requested count: with count 20, 20 items keep the
                    // load-more row and 12 drop it.
                    if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                        isGetMoreItems = true;
                        int expectCount = args.getInt("count", 0);
                        more = items != null && items.size() >= expectCount;
                    }
                    // Only the reply to the first or refresh request updates the banner.
                    if (mRequestId != 0 && mRequestId == requestId) {
                        updateBanner();
                    }
                    if (isGetMoreItems) {
                        onMoreRecomm(items, more);
                    } else {
                        // Any reply not matched as a page rebuilds the whole list from MallMgr's
                        // cache instead of using the items in this message.
                        updateList();
                    }
                } else if (mItems == null || mItems.size() == 0) {
                    setEmptyVisible(true, true);
                } else {
                    if (!mPause) {
                        CommonUI.showError(MallAreaListActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Brand item replies follow the same flow as area replies, but set no share or inner URL
        // and add or remove the padding header.
        registerMessageReceiver("/mall/v4/brand/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int requestId = args.getInt("requestId", 0);
                setState(0, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    SaleItemsListRes data = (SaleItemsListRes) msg.obj;
                    List<MallItemRecommend> items = null;
                    boolean more = false;
                    boolean isGetMoreItems = false;
                    if (data != null) {
                        items = data.getRecommends();
                        if (data.getBrand() != null) {
                            mLogTrack = data.getBrand().getLogTrackInfo();
                        }
                    }
                    if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                        isGetMoreItems = true;
                        int expectCount = args.getInt("count", 0);
                        more = items != null && items.size() >= expectCount;
                    }
                    if (mRequestId != 0 && mRequestId == requestId) {
                        updateBanner();
                    }
                    // Without a banner, an empty header keeps the list off the title bar
                    if (!checkBannerExist()) {
                        if (mListView != null && mListView.getHeaderViewsCount() == 0) {
                            headerImage = new ImageView(MallAreaListActivity.this);
                            headerImage.setPadding(0, listPaddingTop, 0, 0);
                            mListView.addHeaderView(headerImage, null, false);
                        }
                    } else {
                        // Once a banner exists, the padding header is removed so it does not stack
                        // on top of the banner.
                        if (mListView != null && headerImage != null && mListView.getHeaderViewsCount() > 0) {
                            mListView.removeHeaderView(headerImage);
                        }
                    }

                    if (isGetMoreItems) {
                        onMoreRecomm(items, more);
                    } else {
                        updateList();
                    }
                } else if (mItems == null || mItems.size() == 0) {
                    setEmptyVisible(true, true);
                } else {
                    if (!mPause) {
                        CommonUI.showError(MallAreaListActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Re-reads the area's coupons from MallMgr and flags only the first coupon whose model mid
     * equals couponId, then redraws the list. A missing or empty coupon list, or no match, changes
     * nothing.
     */
    private void markCouponReceived(long couponId) {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        coupons = mgr.getAreaCouponData(areaId);
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        for (int index = 0; index < coupons.size(); index++) {
            SaleCouponData couponData = coupons.get(index);
            if (couponData != null
                    && couponData.getModel() != null
                    && couponData.getModel().getMid() != null
                    && couponData.getModel().getMid().longValue() == couponId) {
                couponData.setReceive(true);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    /**
     * Unlike the other branches, brandId is checked first here. The id and getBannerType's value
     * together key every banner lookup in MallMgr.
     */
    @Override
    protected long getBannerId() {
        if (brandId > 0) {
            return brandId;
        }
        return areaId;
    }

    @Override
    protected int getBannerType() {
        // Returns 258 for brand pages and 257 otherwise; the value is only passed to MallMgr with
        // the id.
        return brandId > 0 ? 258 : 257;
    }

    /**
     * Rebuilds every row from MallMgr's cache: a coupon row (type 2) when coupons exist, then one
     * MallDoubleRecommItem per pair of items, then the load-more row. With coupons and 5 items,
     * items 0, 2 and 4 open rows 1 to 3, then item 1 goes to row 1/2+1=1 and item 3 to row
     * 3/2+1=2, leaving row 3 with only its left item.
     */
    @Override
    protected void updateList() {
        List<MallItemRecommend> items = null;
        if (areaId > 0) {
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            items = mgr.getAreaRecommItems(areaId);
            coupons = mgr.getAreaCouponData(areaId);
        } else if (brandId > 0) {
            items = BTEngine.singleton().getMallMgr().getBrandRecommItems(brandId);
        }
        List<Common.Item> list = new ArrayList<Common.Item>();
        if(coupons != null && !coupons.isEmpty()) {
            list.add(new Common.Item(2));
        }
        if (items != null) {
            boolean more = false;
            int count = items.size();
            // The load-more row is added only when the cache already holds at least 20 items.
            if (count >= 20) {
                more = true;
            }
            int firstCount = list.size();
            // Even items open a two-column row, odd items fill its right side
            for (int index = 0; index < items.size(); index++) {
                if (index % 2 > 0) {
                    continue;
                }
                MallItemRecommend recommItem = items.get(index);
                if (recommItem == null) {
                    continue;
                }
                MallDoubleRecommItem item = new MallDoubleRecommItem(0);
                item.recommItem1 = new MallRecommItem(recommItem, 0);
                list.add(item);
            }
            for (int index = 0; index < items.size(); index++) {
                if (index % 2 > 0) {
                    MallItemRecommend recommItem = items.get(index);
                    if (recommItem == null) {
                        continue;
                    }
                    int itemIndex = index / 2 + firstCount;
                    if (itemIndex >= 0 && itemIndex < list.size()) {
                        Common.Item item = list.get(itemIndex);
                        if (item != null && item instanceof MallDoubleRecommItem) {
                            ((MallDoubleRecommItem) item).recommItem2 = new MallRecommItem(recommItem, 0);
                        }
                    }
                }
            }
            // The load-more row is never added to an otherwise empty list.
            if (more && list.size() > 0) {
                list.add(mMoreItem);
            }
        }
        // The adapter reads mItems directly, so replacing it and notifying is enough; the adapter
        // is created on the first call only.
        mItems = list;
        if (adapter == null) {
            adapter = new AreaItemAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view shows only when there are no rows and no banner; a banner alone counts as
        // content.
        if ((mItems == null || mItems.isEmpty()) && !checkBannerExist()) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }
    }

    /**
     * Appends a page of items to mItems. It first drops the load-more row, searching from the end
     * and removing only the last type-1 row, so the new rows go after the real items.
     */
    @Override
    protected void onMoreRecomm(List<MallItemRecommend> items, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<Common.Item>();
        } else if (mItems.size() > 0) {
            for (int index = mItems.size() - 1; index >= 0; index--) {
                Common.Item item = mItems.get(index);
                if (item != null && item.type == 1) {
                    mItems.remove(index);
                    break;
                }
            }
        }
        // Taken after that removal, so it is the index where the first new row will go.
        int firstCount = mItems.size();
        if (items != null && !items.isEmpty()) {
            // Fill the right side of a half-filled last row first
            Common.Item checkItem = mItems.get(mItems.size() - 1);
            if (checkItem != null && checkItem.type == 0) {
                MallDoubleRecommItem item = (MallDoubleRecommItem) checkItem;
                if (item.recommItem2 == null) {
                    // Removing the first item shifts the rest, so the pairing below starts at the
                    // new first item. With mItems size 10 after removal and a half-filled row 9, 5
                    // new items give: item 0 fills row 9, then the remaining 4 form rows 10 and 11
                    // at 0/2+10 and 2/2+10.
                    MallItemRecommend recommItem = items.remove(0);
                    if (recommItem != null) {
                        item.recommItem2 = new MallRecommItem(recommItem, 0);
                    }
                }
            }
            for (int index = 0; index < items.size(); index++) {
                if (index % 2 > 0) {
                    continue;
                }
                MallItemRecommend recommItem = items.get(index);
                if (recommItem == null) {
                    continue;
                }
                MallDoubleRecommItem item = new MallDoubleRecommItem(0);
                item.recommItem1 = new MallRecommItem(recommItem, 0);
                mItems.add(item);
            }
            for (int index = 0; index < items.size(); index++) {
                if (index % 2 > 0) {
                    MallItemRecommend recommItem = items.get(index);
                    if (recommItem == null) {
                        continue;
                    }
                    int itemIndex = index / 2 + firstCount;
                    if (itemIndex >= 0 && itemIndex < mItems.size()) {
                        // The cast relies on every row from firstCount on being one just added
                        // above, all of them MallDoubleRecommItem.
                        MallDoubleRecommItem item = (MallDoubleRecommItem) mItems.get(itemIndex);
                        if (item != null) {
                            item.recommItem2 = new MallRecommItem(recommItem, 0);
                        }
                    }
                }
            }
        }
        // The load-more row comes back only when the receiver judged that more pages exist;
        // otherwise paging stops, because onScroll only pages when the last row has type 1.
        if (more) {
            mItems.add(mMoreItem);
        }
        if (adapter == null) {
            adapter = new AreaItemAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void finishPage() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Coming back to the page logs every visible row again as viewed, not only rows
            // revealed by scrolling.
            firstScrollPending = true;
            trackVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter reference and clears the area or brand cache this page filled in
        // MallMgr.
        adapter = null;
        if (areaId > 0) {
            BTEngine.singleton().getMallMgr().clearAreaCache(areaId);
        } else if (brandId > 0) {
            BTEngine.singleton().getMallMgr().clearBrandCache(brandId);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView v) {
        // Ignored while a load is running, so a pull during paging or the first load sends no
        // second request.
        if (mState == 0) {
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            if (areaId > 0) {
                mRequestId = mgr.refreshAreaItems(areaId, 0, true, logTrackInfo);
            } else if (brandId > 0) {
                mRequestId = mgr.refreshBrandItems(brandId, 0, true);
            }
            // The refresh reuses mRequestId, so its reply updates the banner and rebuilds the list
            // like the first load.
            setState(2, true, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fling and touch scrolling both mark the list as scrolling; only idle clears the flag.
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            case SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        trackVisibleItems(view, firstVisibleItem, visibleItemCount);
        // Paging starts only when the bottom row is in view, no load is running, and the last row
        // is the load-more row (type 1).
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mState == 0 && mItems != null && mItems.size() > 0) {
                Common.Item item = mItems.get(mItems.size() - 1);
                if (item.type == 1) {
                    List<MallItemRecommend> items = null;
                    if (areaId > 0) {
                        items = BTEngine.singleton().getMallMgr().getAreaRecommItems(areaId);
                    } else if (brandId > 0) {
                        items = BTEngine.singleton().getMallMgr().getBrandRecommItems(brandId);
                    }
                    // The offset is the number of items already cached, so with 20 cached items
                    // the next page starts at 20.
                    loadMoreItems(items != null ? items.size() : 0);
                }
            }
        }
    }

    /**
     * The state change blocks the repeated onScroll calls that follow from sending duplicate page
     * requests until the reply resets it. The stored id sends that reply to onMoreRecomm.
     */
    private void loadMoreItems(long offset) {
        if (mState == 0) {
            setState(3, false, false);
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            if (areaId > 0) {
                mMoreRequestId = mgr.refreshAreaItems(areaId, offset, false, logTrackInfo);
            } else if (brandId > 0) {
                mMoreRequestId = mgr.refreshBrandItems(brandId, offset, false);
            }
        }
    }

    /**
     * Renders mItems by each row's type: 0 is a two-item row, 2 the coupon row, and any other
     * value the load-more row.
     */
    class AreaItemAdapter extends BaseAdapter {
        private Context context;

        AreaItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns item.type directly, and ListView requires view types below
            // this count, so row types must stay within 0 to 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView hands back a convertView only for the same view type, and that type is
            // item.type, so a reused view already has the class this row needs.
            Common.Item item = (Common.Item) getItem(position);
            View view = convertView;
            if (view == null) {
                if (item.type == 0) {
                    view = new MallRecommItemView(context);
                } else if (item.type == 2) {
                    view = new MallCouponSetView(context);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.mall_coupon_set_height_with_padding)));
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }
            if (item.type == 0) {
                MallDoubleRecommItem recommItem = (MallDoubleRecommItem) item;
                try {
                    if (view instanceof MallRecommItemView) {
                        ((MallRecommItemView) view).setOnItemClickListener(MallAreaListActivity.this);
                        ((MallRecommItemView) view).setInfo(recommItem, mScreenWidth, position == getCount() - 1, false);
                        ((MallRecommItemView) view).setLeftThumb(null);
                        BTImageLoader.loadImage(MallAreaListActivity.this, recommItem.recommItem1, ((MallRecommItemView) view).getLeftThumb());
                        ((MallRecommItemView) view).setRightThumb(null);
                        BTImageLoader.loadImage(MallAreaListActivity.this, recommItem.recommItem2, ((MallRecommItemView) view).getRightThumb());
                    }
                } catch (Exception e) {

                }
            } else if (item.type == 2) {
                if (view instanceof MallCouponSetView) {
                    // The padding is reapplied on every bind; the coupon view gets the area id
                    // with the coupons so its taps report which set they belong to.
                    int padding = getResources().getDimensionPixelOffset(R.dimen.mall_coupon_set_padding);
                    view.setPadding(padding, padding, padding, padding);
                    ((MallCouponSetView) view).setInfo(areaId, coupons);
                    ((MallCouponSetView) view).setOnCouponViewClickListener(MallAreaListActivity.this);
                }
            } else {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The spinner in the load-more row shows only while mIsGetMore is set.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }

            return view;
        }
    }

    @Override
    public void onItemClick(long numIid, int position, String logtrackInfo) {
        // The click is logged to AliAnalytics before the base class handles it, then to Flurry
        // with the area or brand id as the source. When neither id is positive, the Flurry event
        // name stays empty.
        logAliEvent(false, logtrackInfo);
        super.onItemClick(numIid, position, logtrackInfo);
        try {
            Map<String, String> kvMap = new HashMap<String, String>();
            String flurrayName = "";
            if (areaId > 0) {
                kvMap.put("From", String.valueOf(areaId));
                flurrayName = "click mall area shop item";
            } else if (brandId > 0) {
                kvMap.put("From", String.valueOf(brandId));
                flurrayName = "click mall brand shop item";
            }
            kvMap.put("id", String.valueOf(numIid));
            Flurry.logEvent(flurrayName, kvMap);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBannerClick(int position) {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        SaleItem bannerItem = mgr.getMallSaleBannerItem(getBannerId(), getBannerType());
        // A click is logged only when the position is inside the cached banner list.
        if (bannerItem != null && bannerItem.getList() != null) {
            if (position >= 0 && position < bannerItem.getList().size()) {
                SaleItemData bannerData = bannerItem.getList().get(position);
                if (bannerData != null) {
                    logAliEvent(false, bannerData.getLogTrackInfo());
                }
            }
        }
        super.onBannerClick(position);
    }

    @Override
    public void onBannerSelected(int position) {
        super.onBannerSelected(position);
        // Remembered so that later banner view logging names the entry currently on screen.
        bannerPosition = position;
    }

    // Logs a view event for rows that come into sight, depending on the scroll direction
    private void trackVisibleItems(AbsListView view, int firstVisibleItemIndex, int visibleItemCount) {
        if (firstScrollPending) {
            // A call with no visible rows leaves the flag set, so the next call with rows still
            // does the full pass.
            if (visibleItemCount <= 0) {
                return;
            }

            firstScrollPending = false;
            int headerCount = getHeaderCount();
            for (int index = firstVisibleItemIndex; index < firstVisibleItemIndex + visibleItemCount; index++) {
                // Every header position, the padding header included, logs the banner; the rows
                // after the headers map to mItems as index minus header count.
                if (index < headerCount) {
                    logBannerView();
                } else {
                    logItemView(index - headerCount);
                }
            }
        } else {
            View topView = view.getChildAt(0);
            int childTop = topView == null ? 0 : topView.getTop();
            // With the same first row, the top child's offset decides direction: a top moving from
            // -40 to -10 means content moved down, so the user scrolled up. An unchanged top keeps
            // the last direction.
            if (firstVisibleItemIndex == lastFirstVisible) {
                if (childTop > lastChildTop) {
                    scrollingUp = true;
                } else if (childTop < lastChildTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItemIndex < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int headerCount = getHeaderCount();
            if (scrollingUp) {
                // Scrolling up logs only a newly revealed top row. Scrolling down logs only a
                // newly revealed bottom row, e.g. first 3, count 5 and one header log mItems
                // position 3+5-1-1=6.
                if (firstVisibleItemIndex != lastFirstVisible) {
                    if (firstVisibleItemIndex < headerCount) {
                        logBannerView();
                    } else {
                        logItemView(firstVisibleItemIndex - headerCount);
                    }
                }
            } else {
                if (firstVisibleItemIndex + visibleItemCount != lastLastVisible) {
                    logItemView((firstVisibleItemIndex + visibleItemCount) - headerCount - 1);
                }
            }
            lastChildTop = childTop;
        }
        // Both window edges are stored on every call, including the first full pass, so the next
        // call compares against what was just logged.
        lastFirstVisible = firstVisibleItemIndex;
        lastLastVisible = firstVisibleItemIndex + visibleItemCount;
    }

    /**
     * Returns the list's header count, so positions are shifted by every header, the padding
     * header included.
     */
    private int getHeaderCount() {
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    private int getBannerVisibility() {
        if (mBannerView != null) {
            return mBannerView.getVisibility();
        }
        return View.GONE;
    }

    /**
     * Logs a view for the banner entry at bannerPosition, skipping it when that index is outside
     * the cached list.
     */
    private void logBannerView() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        SaleItem bannerItem = mgr.getMallSaleBannerItem(getBannerId(), getBannerType());
        if (bannerItem != null && bannerItem.getList() != null) {
            if (bannerPosition >= 0 && bannerPosition < bannerItem.getList().size()) {
                SaleItemData bannerData = bannerItem.getList().get(bannerPosition);
                if (bannerData != null) {
                    logAliEvent(true, bannerData.getLogTrackInfo());
                }
            }
        }
    }

    /**
     * Takes an index into mItems. Only two-item rows are logged, one event per item present;
     * coupon and load-more rows are skipped.
     */
    private void logItemView(int position) {
        if (mItems != null && position >= 0 && position < mItems.size()) {
            Common.Item item = mItems.get(position);
            if (item != null && item.type == 0) {
                MallDoubleRecommItem recommItem = (MallDoubleRecommItem) item;
                if (recommItem.recommItem1 != null) {
                    logAliEvent(true, recommItem.recommItem1.logTrackInfo);
                }
                if (recommItem.recommItem2 != null) {
                    logAliEvent(true, recommItem.recommItem2.logTrackInfo);
                }
            }
        }
    }

    private void logAliEvent(boolean isView, String logtrackInfo) {
        // Sends one mall event under this page's name, marked "View" for impressions and "Click"
        // otherwise.
        AliAnalytics.logMallV3(getPageName(), isView ? "View" : "Click", logtrackInfo);
    }

    @Override
    public void onCouponViewClick(long saleSetId, long couponId) {
        // The dialog stays up until the coupon receiver gets the reply for this sale set.
        showWaitDialog();
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        mgr.requestAreaCouponGet(saleSetId, couponId);
    }

    @Override
    public String getPageName() {
        return "Mall_Area";
    }
}
