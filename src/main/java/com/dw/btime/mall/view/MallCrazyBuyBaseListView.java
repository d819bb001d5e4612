/*
 * Provides a FrameLayout base view for a mall list screen. The constructor inflates a layout with
 * a refresh bar, a list, an empty view and a loading view, and registers this view for scroll,
 * refresh and item-click callbacks. onCreate supplies the activity and must run before setupHead
 * or setEmptyVisible can use it. setState then drives the visible state. mItems is the row model
 * shared with subclasses. startImageLoad, stopImageLoad, setIsGetMore and setSaleItemThumb walk it
 * by index and map each index to an on-screen child using the first visible position and the
 * header count. Category thumbnails load through loadImage(MallSaleUIItem, int), which either
 * returns a bitmap at once or registers a ThumbnailHandler whose later callback finds the row by
 * sid.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.RefreshableView.RefreshListener;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the mall list with a pull-to-refresh bar, an empty view and a loading view. It handles
 * scroll, banner, category and refresh callbacks. Thumbnails are requested only for rows on
 * screen, and only once scrolling stops. Nothing in this class fills mItems, and
 * loadImage(Common.Item) returns null here.
 */
public class MallCrazyBuyBaseListView extends FrameLayout
        implements
        AbsListView.OnScrollListener,
        MallBannerView.OnBannerClickListener,
        MallBannerView.OnBannerSelectedListener,
        MallCrazyBuyCatItemView.OnCategoryClickListener,
        RefreshableView.RefreshListener {

    /**
     * Stays null until onCreate. setupHead builds its header ImageView with it and setEmptyVisible
     * passes it on, so both need onCreate to have run first.
     */
    public BaseActivity                                mActivity;
    protected ListView                                 mListView;

    protected Handler                                  mHandler                = new Handler();
    private View                                       emptyView;
    /**
     * Read only by setBannerHeadViewVisible. Nothing shown here assigns it, so that method does
     * nothing until the field is set elsewhere.
     */
    protected View                                     mHeadView;
    /**
     * Row model whose index equals the list position minus the header count. It is null before it
     * is filled and again after onDestroy, and every method that walks it returns early on null.
     */
    public List<Common.Item>                           mItems;
    /**
     * Holds the last value given to setState. scrollToTopAndRefresh acts only while it is 0.
     */
    protected int                                      mState;

    /**
     * Set by onDestroy and cleared by onResume. While it is true, setSaleItemThumb drops late
     * thumbnail callbacks.
     */
    protected boolean                                  mDestroy                = false;
    /**
     * While true, addLogEvent sends nothing.
     */
    protected boolean                                  mPause                  = false;
    /**
     * Chooses which log event onCategoryItemClick sends: 1 and 2 each have their own event, and
     * any other value logs nothing.
     */
    protected int                                      mCurrentTab             = 1;

    /**
     * A row of type TYPE_MORE. setIsGetMore looks for the first TYPE_MORE row in mItems to show or
     * hide its mask.
     */
    protected Common.Item                              mMoreItem               = new Common.Item(
                                                                                       TYPE_MORE);
    protected MallCrazyBuyBaseListView.OnCrazyUrlClickListener mCrazyUrlClickListener;
    /**
     * True while the user touch-scrolls or flings. onResume skips loading images while it is set,
     * and the idle scroll state clears it and loads.
     */
    public boolean                                     mIsScroll               = false;
    /**
     * Mirrors the last value setIsGetMore applied. It is left unchanged when that method returns
     * early because mItems or mListView is null.
     */
    public boolean                                     mIsGetMore              = false;
    public int                                         mMoreRequestId;
    /**
     * Read once from the display metrics and used as the header width.
     */
    public int                                         mScreenWidth;
    protected RefreshableView                          mUpdateBar;
    private View                                       loadingView;
    public MallCrazyBuyBaseListView.OnUIChangedListener mOnUIChangedListener;
    protected MallBannerView                           mBannerView;

    /**
     * Each code is compared with Common.Item.type to choose the class that startImageLoad and
     * stopImageLoad cast to. An item whose code does not match its class throws ClassCastException
     * there.
     */
    protected static final int                         TYPE_MORE               = 0;
    protected static final int                         TYPE_MOMMY              = 1;
    protected static final int                         TYPE_SPECIL             = 2;
    protected static final int                         TYPE_NOTICE             = 3;
    protected static final int                         TYPE_CATEGORY           = 4;
    protected static final int                         TYPE_TITLE              = 5;
    protected static final int                         TYPE_BOUTIQUE           = 6;
    protected static final int                         TYPE_RECOMMEND          = 7;

    /**
     * Inflating with attachToRoot true makes the returned view this frame, so view.findViewById
     * and findViewById search the same tree. The list listeners are installed here, but mActivity
     * stays null until onCreate.
     */
    public MallCrazyBuyBaseListView(Context context) {
        super(context);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mall_main_view, this, true);
        mUpdateBar = (RefreshableView) view
                .findViewById(R.id.update_bar);
        emptyView = view.findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.loading_view);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnScrollListener(this);
        // A transparent selector hides the pressed highlight on rows.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The AdapterView parent is cast to ListView; this holds because the listener is
                // set only on mListView.
                onListItemClick((ListView) parent, view, position, id);
            }
        });
    }

    /**
     * Empty hook for row clicks. The position counts header views, so indexing mItems needs
     * position minus getHeaderViewsCount(); with the one header from setupHead, position 1 is
     * mItems index 0.
     */
    public void onListItemClick(ListView list, View view, int position, long id) {

    }

    /**
     * Adds a transparent, GONE ImageView as a list header, so getHeaderViewsCount() is at least 1
     * after onCreate. Every index calculation below subtracts that count. On older Android
     * versions addHeaderView must be called before setAdapter, so onCreate should come before an
     * adapter is attached.
     */
    protected void setupHead() {
        ImageView iv = new ImageView(mActivity);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sets the width to the screen width; -2 is WRAP_CONTENT.
        iv.setLayoutParams(new AbsListView.LayoutParams(mScreenWidth, -2));
        mListView.addHeaderView(iv);
        iv.setVisibility(View.GONE);
    }

    /**
     * Returns false here, so addLogEvent never sends anything unless an override returns true.
     */
    protected boolean isCurrentTab() {
        return false;
    }

    /**
     * Changes visibility only when it differs from the requested state. Showing turns either
     * INVISIBLE or GONE into VISIBLE, but hiding only turns VISIBLE into GONE, so an INVISIBLE
     * head stays INVISIBLE.
     */
    protected void setBannerHeadViewVisible(boolean isVisible) {
        if (mHeadView != null) {
            if (isVisible) {
                if (mHeadView.getVisibility() == View.INVISIBLE
                        || mHeadView.getVisibility() == View.GONE) {
                    mHeadView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mHeadView.getVisibility() == View.VISIBLE) {
                    mHeadView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setOnUIChangedListener(MallCrazyBuyBaseListView.OnUIChangedListener listener) {
        mOnUIChangedListener = listener;
    }

    public void setOnQBB6UrlClickListener(MallCrazyBuyBaseListView.OnCrazyUrlClickListener listener) {
        mCrazyUrlClickListener = listener;
    }

    /**
     * Only stores the tab; allowLoad is not read here.
     */
    public void setCurrentTab(int type, boolean allowLoad) {
        this.mCurrentTab = type;
    }

    /**
     * Looks up the sale item for sid and logs only when its list is non-empty. The id of the first
     * entry is used, or 0 when that entry or its id is null. For example, a first entry with id 42
     * leads to addLogEvent(eventId, 42). The first entry is cast to SaleItemData, so any other
     * type throws.
     */
    protected void addLogInCache(long sid, int eventId) {
        int itemId = 0;
        SaleItem saleItem = BTEngine.singleton().getMallMgr().getSlideSaleItem(sid);
        if (saleItem != null) {
            if (saleItem.getList() != null && !saleItem.getList().isEmpty()) {
                // 包含条目
                SaleItemData data = (SaleItemData) saleItem.getList().get(0);
                if (data != null && data.getId() != null) {
                    itemId = data.getId().intValue();
                }
                addLogEvent(eventId, itemId);
            }
        }

    }

    /**
     * Reports onVisible(true) when the first visible position is 16 or more, otherwise false. This
     * is the same rule as onScroll, so calling it syncs the listener without waiting for a scroll
     * event. The position includes headers: with one header, position 16 is mItems index 15.
     */
    public void refresh() {
        if(mListView != null){
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            if (mOnUIChangedListener != null) {
                if (firstVisiblePosition >= 16) {
                    mOnUIChangedListener.onVisible(true);
                } else {
                    mOnUIChangedListener.onVisible(false);
                }
            }
        }
    }

    /**
     * True only while the empty view is showing.
     */
    protected boolean mustRefresh() {
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }

    /**
     * Stores the activity before setupHead, because setupHead creates its ImageView with
     * mActivity.
     */
    public void onCreate(BaseActivity activity) {
        this.mActivity = activity;
        onRegisterMessageReciver();
        setupHead();
    }

    /**
     * Detaches the adapter before clearing mItems so the list stops reading the rows. Setting
     * mItems to null makes every loader and thumbnail callback return early afterwards.
     */
    public void onDestroy() {
        mDestroy = true;
        if (mListView != null) {
            mListView.setAdapter(null);
        }

        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (mBannerView != null) {
            mBannerView.onDestroy();
        }
    }

    /**
     * Sends the event only when isCurrentTab() is true and the view is not paused. The constant 5
     * is passed as the second argument every time.
     */
    protected void addLogEvent(int eventId, int itemId) {
        if (isCurrentTab() && !mPause) {
            BTEngine ha = BTEngine.singleton();
            CommonMgr commonMgr = ha.getCommonMgr();
            commonMgr.addLogEvent(eventId, 5, itemId);
        }
    }

    /**
     * Clears both flags and reloads thumbnails for visible rows, unless a scroll is still in
     * progress; in that case the idle scroll state loads them later.
     */
    public void onResume() {
        mDestroy = false;
        mPause = false;
        if (!mIsScroll) {
            startImageLoad();
        }
        if (mBannerView != null) {
            mBannerView.onResume();
        }
    }

    public void onPause() {
        mPause = true;
        if (mBannerView != null) {
            mBannerView.onPause();
        }
    }

    protected void onRegisterMessageReciver() {

    }

    /**
     * Position 0 is the hidden header from setupHead, so this scrolls to the very top.
     */
    public void setListTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    /**
     * Passes mActivity along, so this needs onCreate to have run.
     */
    public void setEmptyVisible(boolean visible, boolean init) {
        Utils.setEmptyViewVisible(emptyView, mActivity, visible, init);
    }

    /**
     * State 1 hides the refresh bar and shows the loading view. State 3 disables pull-to-refresh
     * and shows the more-row mask. State 2 starts the refresh animation. Any other value,
     * including 0, shows the bar, re-enables refresh, finishes the refresh and hides the mask.
     * Every state except 1 hides the loading view.
     */
    public void setState(int state, boolean init) {
        mState = state;
        if (state == 1) {
            mUpdateBar.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        } else if (state == 3) {
            mUpdateBar.setRefreshEnabled(false);
            setIsGetMore(true);
            loadingView.setVisibility(GONE);
        } else if (state == 2) {
            // Passes the negation of init, so an initial load starts the refresh with false.
            mUpdateBar.startRefresh(init ? false : true);
            loadingView.setVisibility(GONE);
        } else {
            mUpdateBar.setVisibility(View.VISIBLE);
            mUpdateBar.setRefreshEnabled(true);
            mUpdateBar.finishRefresh();
            setIsGetMore(false);
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * Updates the mask on the first TYPE_MORE row only, and only when that row is on screen. Row i
     * is visible when first - headCount <= i < first - headCount + count. For example, with
     * first=3, headCount=1 and count=5, indices 2 to 6 are visible, and index 4 maps to child 4 -
     * 3 + 1 = 2.
     */
    protected void setIsGetMore(boolean isGetMore) {
        if (mItems == null || mListView == null) {
            return;
        }

        this.mIsGetMore = isGetMore;
        int headCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            Common.Item item = mItems.get(i);
            if (item == null) {
                continue;
            }

            if (item.type == TYPE_MORE) {
                if (i >= first - headCount && i < first - headCount + count) {
                    View v = mListView.getChildAt(
                            i - first + headCount);
                    if (v != null) {
                        View mask = v.findViewById(R.id.mask);
                        if (mIsGetMore) {
                            if (mask != null) {
                                mask.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mask != null) {
                                mask.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Stops after the first TYPE_MORE row, whether or not it was on screen, so later
                // TYPE_MORE rows are never touched.
                return;
            }
        }
    }

    /**
     * Protected hook called by startImageLoad for MOMMY, SPECIL, BOUTIQUE, NOTICE and each half of
     * RECOMMEND rows. A null result leaves the row's loadState as it was, so the row is tried
     * again on the next pass.
     */
    protected Bitmap loadImage(Common.Item item) {
        Bitmap bmp = null;

        return bmp;
    }

    /**
     * Makes one pass over every row. Off-screen rows have a pending load cancelled, or their state
     * reset to 0. On-screen rows that are neither pending (1) nor loaded (2) are loaded, and a
     * bitmap returned at once is put straight into the matching child view. State 3, which
     * setSaleItemThumb sets when no bitmap arrives, is not skipped, so those entries are retried.
     */
    protected void startImageLoad() {

        if (mListView == null || mItems == null) {
            return;
        }
        int first = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        int headCount = mListView.getHeaderViewsCount();

        ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            Common.Item item = mItems.get(i);

            if (item != null && item.type == TYPE_MOMMY) {
                MallRecommItem xItem = (MallRecommItem) item;
                // Checks whether row i lies outside the visible child range, after shifting by the
                // header count.
                if (i < first - headCount || i >= first - headCount + count) {
                    if (xItem != null) {
                        if (xItem.loadState == 1) {
                            // If loadCancel returns false, the state stays 1 and the tag is kept,
                            // so a later pass tries the cancel again.
                            if (imageLoader.loadCancel(xItem.loadTag)) {
                                xItem.loadState = 0;
                                xItem.loadTag = null;
                            }
                        } else {
                            xItem.loadState = 0;
                            xItem.loadTag = null;
                        }
                    }
                } else {
                    if (xItem == null || xItem.loadState == 1
                            || xItem.loadState == 2) {
                        continue;
                    }
                    Bitmap bmp = loadImage(xItem);
                    if (bmp != null) {
                        xItem.loadState = 2;
                        xItem.loadTag = null;
                        // Converts the row index to a child index: i - first + headCount.
                        View v = mListView.getChildAt(i - first + headCount);
                        if (v != null && v instanceof MallNewRecommItemView) {
                            MallNewRecommItemView xView = (MallNewRecommItemView) v;
                            xView.setThumb(bmp);
                        }
                    }
                }
            } else if (item != null && item.type == TYPE_SPECIL) {
                SaleFieldTopicItem xItem = (SaleFieldTopicItem) item;
                if (i < first - headCount || i >= first - headCount + count) {
                    if (xItem != null) {
                        if (xItem.loadState == 1) {
                            if (imageLoader.loadCancel(xItem.loadTag)) {
                                xItem.loadState = 0;
                                xItem.loadTag = null;
                            }
                        } else {
                            xItem.loadState = 0;
                            xItem.loadTag = null;
                        }
                    }
                } else {
                    if (xItem == null || xItem.loadState == 1
                            || xItem.loadState == 2) {
                        continue;
                    }

                    Bitmap bmp = loadImage(xItem);
                    if (bmp != null) {
                        xItem.loadState = 2;
                        xItem.loadTag = null;
                        View v = mListView.getChildAt(i - first + headCount);
                        if (v != null && v instanceof SaleFieldTopicItemView) {
                            SaleFieldTopicItemView xView = (SaleFieldTopicItemView) v;
                            try {
                                // Any exception from setBanner is swallowed, and the state has
                                // already been set to 2.
                                xView.setBanner(bmp);
                            } catch (Exception e) {
                            }

                        }
                    }
                }
            } else if (item != null && item.type == TYPE_RECOMMEND) {
                // Each half of the pair has its own loadState and loadTag, and the two are handled
                // separately. Both halves draw into the same child view, one on the left and one
                // on the right.
                MallDoubleRecommItem xItem = (MallDoubleRecommItem) item;
                if (i < first - headCount || i >= first - headCount + count) {
                    if (xItem.recommItem1 != null) {
                        if (xItem.recommItem1.loadState == 1) {
                            if (imageLoader.loadCancel(xItem.recommItem1.loadTag)) {
                                xItem.recommItem1.loadState = 0;
                                xItem.recommItem1.loadTag = null;
                            }
                        } else {
                            xItem.recommItem1.loadState = 0;
                            xItem.recommItem1.loadTag = null;
                        }
                    }

                    if (xItem.recommItem2 != null) {
                        if (xItem.recommItem2.loadState == 1) {
                            if (imageLoader.loadCancel(xItem.recommItem2.loadTag)) {
                                xItem.recommItem2.loadState = 0;
                                xItem.recommItem2.loadTag = null;
                            }
                        } else {
                            xItem.recommItem2.loadState = 0;
                            xItem.recommItem2.loadTag = null;
                        }
                    }
                } else {
                    // The left half is skipped while it is pending or loaded.
                    if (xItem.recommItem1 != null) {
                        if (xItem.recommItem1.loadState == 1
                                || xItem.recommItem1.loadState == 2) {
                        } else {
                            Bitmap bmp = loadImage(xItem.recommItem1);
                            if (bmp != null) {
                                xItem.recommItem1.loadState = 2;
                                xItem.recommItem1.loadTag = null;
                                View v = mListView.getChildAt(i - first + headCount);
                                if (v != null && v instanceof MallRecommItemView) {
                                    MallRecommItemView xView = (MallRecommItemView) v;
                                    xView.setLeftThumb(bmp);
                                }
                            }
                        }
                    }

                    if (xItem.recommItem2 != null) {
                        // The right half is skipped only while it is pending (state 1). Because
                        // this is the last step of the loop body, the continue ends only this row.
                        if (xItem.recommItem2.loadState == 1) {
                            continue;
                        }
                        Bitmap bmp = loadImage(xItem.recommItem2);
                        if (bmp != null) {
                            xItem.recommItem2.loadState = 2;
                            xItem.recommItem2.loadTag = null;
                            View v = mListView.getChildAt(i - first + headCount);
                            if (v != null && v instanceof MallRecommItemView) {
                                ((MallRecommItemView) v).setRightThumb(bmp);
                            }
                        }
                    }
                }
            } else if (item != null && item.type == TYPE_BOUTIQUE) {
                // Tracks loading state only on the first dataList entry, but passes the whole item
                // to loadImage. Rows with a null or empty dataList are skipped both on and off
                // screen.
                MallSaleUIItem xItem = (MallSaleUIItem) item;
                if (xItem.dataList != null && !xItem.dataList.isEmpty()) {
                    MallSaleUIItem.MallSaleDataItem itemData = xItem.dataList.get(0);
                    if (i < first - headCount || i >= first - headCount + count) {
                        if (itemData.loadState == 1) {
                            if (imageLoader.loadCancel(itemData.loadTag)) {
                                itemData.loadState = 0;
                                itemData.loadTag = null;
                            }
                        } else {
                            itemData.loadState = 0;
                            itemData.loadTag = null;
                        }
                    } else {
                        if (itemData.loadState == 1
                                || itemData.loadState == 2) {
                            continue;
                        }

                        Bitmap bmp = loadImage(xItem);
                        if (bmp != null) {
                            itemData.loadState = 2;
                            itemData.loadTag = null;
                            View v = mListView.getChildAt(i - first + headCount);
                            if (v != null && v instanceof MallBoutiqueItemView) {
                                MallBoutiqueItemView xView = (MallBoutiqueItemView) v;
                                try {
                                    xView.setThumb(bmp);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            } else if (item.type == TYPE_NOTICE) {
                SaleFieldTipItem xItem = (SaleFieldTipItem) item;
                if (i < first - headCount || i >= first - headCount + count) {
                    if (xItem != null) {
                        if (xItem.loadState == 1) {
                            if (imageLoader.loadCancel(xItem.loadTag)) {
                                xItem.loadState = 0;
                                xItem.loadTag = null;
                            }
                        } else {
                            xItem.loadState = 0;
                            xItem.loadTag = null;
                        }
                    }
                } else {
                    if (xItem == null || xItem.loadState == 1
                            || xItem.loadState == 2) {
                        continue;
                    }
                    Bitmap bmp = loadImage(xItem);
                    if (bmp != null) {
                        xItem.loadState = 2;
                        xItem.loadTag = null;
                        View v = mListView.getChildAt(i - first + headCount);
                        if (v != null && v instanceof MallCrazyBuyNoticeItemView) {
                            MallCrazyBuyNoticeItemView xView = (MallCrazyBuyNoticeItemView) v;
                            try {
                                xView.setIcon(bmp);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else if (item.type == TYPE_CATEGORY) {
                // Each dataList entry is tracked and loaded on its own through loadImage(xItem,
                // j). Index j is passed to setThumb so the bitmap lands in slot j of the category
                // row. Null entries are skipped.
                MallSaleUIItem xItem = (MallSaleUIItem) item;
                if (xItem.dataList != null) {
                    for (int j = 0; j < xItem.dataList.size(); j++) {
                        MallSaleUIItem.MallSaleDataItem itemData = xItem.dataList.get(j);
                        if (itemData == null) {
                            continue;
                        }
                        if (i < first - headCount || i >= first - headCount + count) {
                            if (itemData != null) {
                                if (itemData.loadState == 1) {
                                    if (imageLoader.loadCancel(itemData.loadTag)) {
                                        itemData.loadState = 0;
                                        itemData.loadTag = null;
                                    }
                                } else {
                                    itemData.loadState = 0;
                                    itemData.loadTag = null;
                                }
                            }
                        } else {
                            if (itemData == null || itemData.loadState == 1
                                    || itemData.loadState == 2) {
                                continue;
                            }
                            // May return a bitmap found at once. Otherwise the entry becomes
                            // pending and ThumbnailHandler later reports the result through
                            // setSaleItemThumb.
                            Bitmap bmp = loadImage(xItem, j);
                            if (bmp != null) {
                                itemData.loadState = 2;
                                itemData.loadTag = null;
                                View v = mListView.getChildAt(i - first + headCount);
                                if (v != null && v instanceof MallCrazyBuyCatItemView) {
                                    MallCrazyBuyCatItemView xView = (MallCrazyBuyCatItemView) v;
                                    try {
                                        xView.setThumb(bmp, j);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels every pending load whatever its visibility, and does not need mListView. Entries
     * that are not pending keep their state, so loaded ones (2) are not fetched again; only the
     * tag is dropped.
     */
    protected void stopImageLoad() {

        if (mItems == null) {
            return;
        }

        ImageLoader imageLoader = BTEngine.singleton().getImageLoader();

        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            Common.Item item = mItems.get(i);
            // The literal 1 equals TYPE_MOMMY.
            if (item != null && item.type == 1) {
                MallRecommItem xItem = (MallRecommItem) item;
                if (xItem == null) {
                    continue;
                }
                if (xItem.loadState == 1) {
                    if (imageLoader.loadCancel(xItem.loadTag)) {
                        xItem.loadState = 0;
                        xItem.loadTag = null;
                    }
                } else {
                    xItem.loadTag = null;
                }
            } else if (item != null && item.type == TYPE_SPECIL) {
                SaleFieldTopicItem xItem = (SaleFieldTopicItem) item;
                // loadState is set back to 0 only when loadCancel succeeds; otherwise the entry
                // stays pending with its tag.
                if (xItem.loadState == 1) {
                    if (imageLoader.loadCancel(xItem.loadTag)) {
                        xItem.loadState = 0;
                        xItem.loadTag = null;
                    }
                } else {
                    xItem.loadTag = null;
                }

            } else if (item != null && item.type == TYPE_RECOMMEND) {
                MallDoubleRecommItem xItem = (MallDoubleRecommItem) item;
                if (xItem.recommItem1 != null) {
                    if (xItem.recommItem1.loadState == 1) {
                        if (imageLoader.loadCancel(xItem.recommItem1.loadTag)) {
                            xItem.recommItem1.loadState = 0;
                            xItem.recommItem1.loadTag = null;
                        }
                    } else {
                        xItem.recommItem1.loadTag = null;
                    }
                }

                if (xItem.recommItem2 != null) {
                    if (xItem.recommItem2.loadState == 1) {
                        if (imageLoader.loadCancel(xItem.recommItem2.loadTag)) {
                            xItem.recommItem2.loadState = 0;
                            xItem.recommItem2.loadTag = null;
                        }
                    } else {
                        xItem.recommItem2.loadTag = null;
                    }
                }

            } else if (item != null && item.type == TYPE_BOUTIQUE) {
                MallSaleUIItem xItem = (MallSaleUIItem) item;
                if (xItem.dataList == null || xItem.dataList.isEmpty()) {
                    continue;
                }
                MallSaleUIItem.MallSaleDataItem itemData = xItem.dataList.get(0);
                if (itemData.loadState == 1) {
                    if (imageLoader.loadCancel(itemData.loadTag)) {
                        itemData.loadState = 0;
                        itemData.loadTag = null;
                    }
                } else {
                    itemData.loadTag = null;
                }
            } else if (item.type == TYPE_NOTICE) {
                SaleFieldTipItem xItem = (SaleFieldTipItem) item;
                if (xItem.loadState == 1) {
                    if (imageLoader.loadCancel(xItem.loadTag)) {
                        xItem.loadState = 0;
                        xItem.loadTag = null;
                    }
                } else {
                    xItem.loadTag = null;
                }
            } else if (item.type == TYPE_CATEGORY) {
                MallSaleUIItem xItem = (MallSaleUIItem) item;
                if (xItem.dataList != null) {
                    for (int j = 0; j < xItem.dataList.size(); j++) {
                        MallSaleUIItem.MallSaleDataItem itemData = xItem.dataList.get(j);
                        if (itemData == null) {
                            continue;
                        }
                        if (itemData.loadState == 1) {
                            if (imageLoader.loadCancel(itemData.loadTag)) {
                                itemData.loadState = 0;
                                itemData.loadTag = null;
                            }
                        } else {
                            itemData.loadTag = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * When scrolling stops, the flag is cleared, visible thumbnails are loaded and a Flurry event
     * is logged each time. Touch scrolling and flinging only set mIsScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                mIsScroll = false;
                startImageLoad();
                Flurry.logEvent("Calculate Valid User");
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            default:
                break;
        }

    }

    /**
     * Uses the same threshold of 16 as refresh. This runs on every scroll update, so onVisible can
     * be called many times in a row with the same value.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mOnUIChangedListener != null) {
            if (firstVisibleItem >= 16) {
                mOnUIChangedListener.onVisible(true);
            } else {
                mOnUIChangedListener.onVisible(false);
            }
        }
    }

    /**
     * Empty hook for a pull-to-refresh.
     */
    @Override
    public void onDoRefresh(RefreshableView refreshableView) {

    }

    /**
     * 跳转到顶复位刷新
     */
    public void scrollToTopAndRefresh() {
        // Acts only when mState is 0: it jumps to the top and asks the refresh bar to refresh.
        if (mState == 0) {
            if (mListView != null) {
                mListView.setSelection(0);
            }
            if (mUpdateBar != null) {
                mUpdateBar.refresh();
            }
        }
    }

    @Override
    public void onBannerClick(int position) {

    }

    /**
     * Forwards the URL before the try block, so a failure while logging cannot stop navigation.
     * Tab 1 logs event 512 and tab 2 logs event 516, each with the position as "id"; other tabs
     * log nothing. Exceptions from logging are swallowed.
     */
    @Override
    public void onCategoryItemClick(String url, String name, int position) {
        if (mCrazyUrlClickListener != null) {
            mCrazyUrlClickListener.onQbb6Click(url);
        }
        BTEngine ha = BTEngine.singleton();
        CommonMgr commonMgr = ha.getCommonMgr();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("Type", name);
            if (mCurrentTab == 1) {
                Flurry.logEvent("Click Hot Sale Directory", map);
                commonMgr.addLogEvent(512, 5,
                        commonMgr.createLogEventMap("id", String.valueOf(position)));

            } else if (mCurrentTab == 2) {
                Flurry.logEvent("Click Global Directory", map);
                commonMgr.addLogEvent(516, 5,
                        commonMgr.createLogEventMap("id", String.valueOf(position)));
            }

        } catch (Exception ex) {
        }

    }

    /**
     * Forwards to the listener first, then logs the Flurry event whether or not a listener is set.
     */
    @Override
    public void onSearchClick() {

        if (mCrazyUrlClickListener != null) {
            mCrazyUrlClickListener.onSearchClick();
        }
        Flurry.logEvent("Click Mall Search");
    }

    /**
     * Returns null for a null item or list, an index out of range or a null entry. An empty
     * picture is marked pending and then reported as missing at once. A picture containing "http"
     * is used as the URL and cached under the MD5 of id plus picture. Any other picture is parsed
     * as FileData JSON and ImageUrlUtil supplies the URL and path. Without a path the method
     * returns null and the state is unchanged. Otherwise the image loader is asked; an immediate
     * bitmap gives state 2 and none gives state 1.
     */
    public Bitmap loadImage(MallSaleUIItem item, int index) {
        Bitmap bmp = null;
        if (item == null || item.dataList == null) {
            return bmp;
        }
        int sid = item.sid;
        MallSaleUIItem.MallSaleDataItem itemData = null;
        if (index >= 0 && index < item.dataList.size()) {
            itemData = item.dataList.get(index);
        }
        if (itemData == null) {
            return bmp;
        }
        if (TextUtils.isEmpty(itemData.picture)) {
            // Set to 1 first, then setSaleItemThumb with a null bitmap moves it to 3, provided a
            // category row with this sid is in mItems.
            itemData.loadState = 1;
            setSaleItemThumb(null, index, sid);
            return bmp;
        }
        String url = null;
        String path = null;
        long fid = 0;
        // Creates the cache directory before any path inside it is built.
        File file = new File(Config.getMallGoodCachePath());
        if (!file.exists()) {
            file.mkdirs();
        }

        // The "http" check matches anywhere in the string, so "https" addresses take this branch
        // too.
        if (itemData.picture.contains("http")) {
            url = itemData.picture;
            String name = null;
            try {
                MD5Digest xMD5Digest = new MD5Digest();
                // Hashes the decimal id followed by the picture string: id 7 and picture P hash
                // "7" + P. If hashing fails, the path falls back to the id alone, for example
                // 7.jpg.
                name = xMD5Digest.md5crypt(String.valueOf(itemData.id) + itemData.picture);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(name)) {
                path = Config.getMallGoodCachePath() + File.separator + itemData.id + ".jpg";
            } else {
                path = Config.getMallGoodCachePath() + File.separator + name + ".jpg";
            }
        } else {
            FileData fileData = null;
            Gson gson = GsonUtil.createGson();
            try {
                // A parse error is swallowed, leaving fileData null, and the method then returns
                // null.
                fileData = gson.fromJson(itemData.picture, FileData.class);
            } catch (Exception e) {
            }
            if (fileData == null) {
                return bmp;
            }
            // fid stays 0 when FileData carries no fid.
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }
            String[] array = ImageUrlUtil.getFillImageUrl(fileData, itemData.displayWidth,
                    itemData.displayHeight);
            if (array != null) {
                // The first element is the download URL and the second the local cache path.
                url = array[0];
                path = array[1];
            }

        }

        if (TextUtils.isEmpty(path)) {
            return bmp;

        }
        itemData.cacheFile = path;
        ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
        // Captures sid and the entry index instead of a list position, so the callback finds the
        // row by sid even if rows have moved since.
        ThumbnailHandler tag = new ThumbnailHandler(this, index, sid);
        itemData.loadTag = tag;
        // The same handler object is passed both as the callback and as the tag stored in loadTag,
        // which loadCancel later uses to cancel the request.
        bmp = imageLoader.getImageThumbnail(path, url, itemData.displayWidth,
                itemData.displayHeight, 2, fid, tag,
                itemData.loadTag);
        if (bmp != null) {
            itemData.loadState = 2;
        } else {
            itemData.loadState = 1;
        }
        return bmp;
    }

    /**
     * Static nested handler that holds the view and the (index, sid) pair of one category entry.
     * When the image loader finishes, it forwards the bitmap, which may be null, to
     * setSaleItemThumb.
     */
    private static class ThumbnailHandler extends ImageLoader.ImageLoadHandler {
        private MallCrazyBuyBaseListView  mView;
        private int mPos;
        private int mSid;
        public ThumbnailHandler(MallCrazyBuyBaseListView view, int pos, int sid) {
            mView = view;
            mPos = pos;
            mSid = sid;
        }
        @Override
        public void onHandle(ImageLoader.ImageLoadParams params) {
            if (mView == null) {
                return;
            }
            setSaleItemThumbFor(mView, params.bitmap, mPos, mSid);
        }
    }
    /**
     * Static bridge that forwards to the private setSaleItemThumb on the given view.
     */
    public static void setSaleItemThumbFor(MallCrazyBuyBaseListView view, Bitmap thumb, int pos, int sid)
    {
        view.setSaleItemThumb(thumb, pos, sid);
    }
    /**
     * Finds the first category row whose sid matches. A bitmap sets entry pos to state 2 and draws
     * it if the row is on screen; a null bitmap sets state 3. It returns after that row in every
     * case. For example, with first=10, headCount=1 and count=6, rows 9 to 14 are visible, and row
     * 12 is child 12 - 10 + 1 = 3.
     */
    private void setSaleItemThumb(Bitmap thumb, int pos, int sid) {
        if (mDestroy) {
            return;
        }

        if (mItems == null || mListView == null) {
            return;
        }

        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            Common.Item item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.type == TYPE_CATEGORY) {
                MallSaleUIItem xItem = (MallSaleUIItem) item;
                if (xItem.sid != sid) {
                    continue;
                }
                int first = mListView.getFirstVisiblePosition();
                int count = mListView.getChildCount();
                int headCount = mListView.getHeaderViewsCount();
                MallSaleUIItem.MallSaleDataItem itemData = null;
                if (xItem.dataList != null && pos >= 0 && pos < xItem.dataList.size()) {
                    itemData = xItem.dataList.get(pos);
                }
                if (thumb != null) {
                    if (itemData != null) {
                        itemData.loadState = 2;
                    }
                    // Off-screen rows still keep state 2, so the next startImageLoad pass does not
                    // fetch them again.
                    if (i < first - headCount || i >= first - headCount + count) {
                        return;
                    }
                    View v = mListView.getChildAt(i - first + headCount);
                    if (v == null || !(v instanceof MallCrazyBuyCatItemView)) {
                        return;
                    }

                    // A ClassCastException from setThumb is ignored; the state is already 2.
                    try {
                        ((MallCrazyBuyCatItemView) v).setThumb(thumb, pos);
                    } catch (ClassCastException e) {
                    }
                } else {
                    if (itemData != null) {
                        itemData.loadState = 3;
                    }
                }
                return;
            }
        }

    }

    /**
     * Empty hooks for the banner and photo callbacks.
     */
    @Override
    public void onSlide() {

    }

    @Override
    public void onBannerSelected(int position) {

    }

    @Override
    public void onDetailPhoto() {

    }

    /**
     * Registered through setOnQBB6UrlClickListener. This class calls onQbb6Click from category
     * clicks and onSearchClick from the search callback; the other two methods are not called
     * here.
     */
    public interface OnCrazyUrlClickListener {
        void onQbb6Click(String url);

        void onRecomItemClick(long series, int position);

        void onSearchClick();

        void onBuyCountReset(boolean isErrorTime);
    }

    /**
     * This class calls only onVisible, from onScroll and refresh.
     */
    public interface OnUIChangedListener {
        void onSpecTitleChanged(String TitleText);

        void onGlobalTitleChanged(String TitleText);

        void onVisible(boolean isVisible);

    }
}
