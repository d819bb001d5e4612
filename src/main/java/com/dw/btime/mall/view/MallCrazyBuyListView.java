/*
 * Shows one mall sale category tab, either as a web page when the category carries an HTTP URL or
 * as a native list of sale layout rows fetched through MallMgr. onCreate picks the mode and
 * registers a receiver for "/mall/v4/sale/layout/list" responses. setCurrentTab, scrollAndRefresh,
 * pull-to-refresh and onBTMore send requests, and the receiver turns each response into BaseItem
 * rows, replacing the list with applyGroups or extending it with appendGroups. ItemAdapter maps
 * each row's itemType to a child view. List scroll callbacks log newly visible layout items, and
 * one GestureDetector forwards vertical drags to the scroll listener and slides the web view's top
 * margin.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.OnScrolledListener;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleCategory;
import com.dw.btime.dto.mall.sale.SaleLayout;
import com.dw.btime.dto.mall.sale.SaleLayoutGroup;
import com.dw.btime.dto.mall.sale.SaleLayoutGroupListRes;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.dto.mall.sale.SaleLayoutItemStyle;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BTListBaseView;
import com.dw.btime.view.BTRecyclerView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.RefreshProgressView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.WebViewEx;

import java.util.ArrayList;
import java.util.List;

public class MallCrazyBuyListView extends BTListBaseView implements IScrollLogListener, MallCrazyBuyBannerItemView.OnBannerChangeListener{
    /**
     * Used only in web mode. It is made visible by showWebView and hidden by showListView, and
     * isWebViewVisible reads its visibility to pick the mode in every branch below.
     */
    private WebViewEx webView;
    private RefreshProgressView refreshProgressView;
    private BTMessageLooper.OnMessageListener messageListener;
    private IQbb6UrlListener qbb6UrlListener;
    /**
     * Category id from the SaleCategory, or 0 if it had none. It is sent with every group request,
     * is the filter incoming messages are checked against, and ends up in getPageName.
     */
    private long cid;
    /**
     * Paging cursor copied from the last successful response. It is kept when a response has no
     * start, and onBTMore passes it back so the server continues after the rows already shown.
     */
    private long start;
    /**
     * Id returned by the most recent load-more request. A response carrying the same non-zero id
     * is appended to the list; any other accepted response replaces it.
     */
    private int requestId;
    /**
     * Value echoed back to the server on every request. Each successful response overwrites it,
     * and a response with no index resets it to 0.
     */
    private int index;
    /**
     * True while this tab is the selected one. scrollAndRefresh and the view logging in
     * logVisibleItems do nothing unless it is set.
     */
    private boolean currentTab = false;
    /**
     * Set on the first selection in list mode, so loadCachedGroups runs only once per view unless
     * the empty view is showing at a later selection.
     */
    private boolean dataLoaded = false;
    private boolean paused = false;
    private String name;
    private ExtendedViewPager viewPager;
    private OnScrolledListener scrolledListener;
    private OnCanBuyLogListener canBuyLogListener;

    /**
     * Created on the first applyGroups or appendGroups call, and only notified after that, so the
     * ListView has no adapter until data or cache has arrived.
     */
    private ItemAdapter adapter;
    /**
     * While true, the next logging scroll callback logs every visible row instead of only the row
     * that just scrolled in. It is set again on tab selection and on resume, so each new visit
     * logs what is on screen.
     */
    private boolean firstScroll = true;
    /**
     * Pending state-reset task. It is kept so onDestroy can remove it from the shared handler, and
     * it is cleared by the task itself after it runs.
     */
    private ResetStateRunnable resetRunnable;
    /**
     * Track info taken from the category in onCreate. It is only exposed through getLogTrackInfo;
     * each row logs with its own item's track info.
     */
    private String logTrackInfo;

    /**
     * Called by a banner row when its page changes. It stores the page so a later logItemAt on the
     * banner logs that page, and it logs the page straight away.
     */
    @Override
    public void onSelected(int index, long id, int dataSource, String logTrackInfo) {
        this.selectedIndex = index;
        logMallView(id, dataSource, logTrackInfo);
    }

    /**
     * Called by horizontally scrolling child rows (the C types, X1 and F1 get this as their
     * listener) when one of their items comes into view.
     */
    @Override
    public void onScrollLoged(int itemPosition, long id, int dataSource, String logTrackInfo) {
        logMallView(id, dataSource, logTrackInfo);
    }

    /**
     * Asked before any scroll-driven view log; if no listener is set, checkCanBuyLog returns false
     * and nothing is logged from logVisibleItems.
     */
    public interface OnCanBuyLogListener {
        boolean onCanBuyLog();
    }

    /**
     * Position of the first visible row and the end position (first plus count) from the previous
     * logged scroll callback. Both include header views and are compared to find newly revealed
     * rows.
     */
    private int lastFirstVisibleItem = 0, lastVisibleEnd = 0;
    /**
     * Pixel top of the first child at the previous callback, used to tell scroll direction when
     * the first visible position has not changed.
     */
    private int lastTop = 0;
    /**
     * True when content is moving down, that is when the user drags toward the top of the list, so
     * new rows appear at the top edge.
     */
    private boolean scrollingDown = false;

    /**
     * Lays out the view for whether an outer top bar overlaps it. With only one top item, the
     * refresh progress view and web view sit at the top with no margin and the list's header
     * spacer is hidden; otherwise both are pushed down by the community top bar height and the
     * spacer is shown. For example, a top bar height of 150 px gives both views a 150 px top
     * margin.
     */
    public void setOnlyOneTopItem(boolean onlyOneTopItem) {
        int webviewTopMargin = getResources().getDimensionPixelSize(R.dimen.community_page_top_bar_height);
        if (refreshProgressView != null) {
            int refreshheight = getResources().getDimensionPixelSize(R.dimen.update_bar_height);
            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)refreshProgressView.getLayoutParams();
            if (l != null) {
                l.height = refreshheight;
                l.topMargin = onlyOneTopItem ? 0 : webviewTopMargin;
                refreshProgressView.setLayoutParams(l);
            }
        }
        if (headerImage != null) {
            if (onlyOneTopItem) {
                headerImage.setVisibility(View.GONE);
            } else {
                headerImage.setVisibility(View.VISIBLE);
            }
        }
        // Only in web mode is showWebTopBar changed; it decides whether drag gestures slide the
        // web view's top margin between 0 and the top bar height.
        if (isWebViewVisible()) {
            showWebTopBar = !onlyOneTopItem;
            if (webView != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
                if (lp != null) {
                    lp.height = LayoutParams.MATCH_PARENT;
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.topMargin = onlyOneTopItem ? 0 : webviewTopMargin;
                    webView.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Hook for BT links opened inside the web page. Its result is passed back as
     * shouldLoadingBTUrl's result, and with no listener set that result is false.
     */
    public interface OnBTUrlLoadListener {
        boolean loadBTurl(BTUrl btUrl);
    }

    private OnBTUrlLoadListener btUrlListener;

    public void setIQbb6UrlListener(IQbb6UrlListener listener) {
        this.qbb6UrlListener = listener;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getBTCacheDirName() {
        // Cache directory shared with the mall goods cache path from Config.
        return Config.getMallGoodCachePath();
    }

    /**
     * Inflates crazy_buy_list into this view, then wires the web view callbacks, the refresh bar,
     * the list's scroll and recycler listeners and the header spacer. Screen width and density are
     * read here once; later row heights are scaled to this width. No data is requested yet; that
     * waits for onCreate and setCurrentTab.
     */
    public MallCrazyBuyListView(Context context) {
        super(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        density = dm.density;
        View view = LayoutInflater.from(context).inflate(R.layout.crazy_buy_list, this, true);
        mEmpty = view.findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = view.findViewById(R.id.progress);
        webView = (WebViewEx) view.findViewById(R.id.webview);
        webView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public void onReceivedTitle(WebViewEx mWebView, String title) {

            }

            // Forwards BT URLs to btUrlListener, which decides whether the web view handled them;
            // without one, false is returned.
            @Override
            public boolean shouldLoadingBTUrl(WebViewEx mWebView, BTUrl url) {
                if (btUrlListener != null) {
                    return btUrlListener.loadBTurl(url);
                } else {
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx mWebView, String url) {
                return false;
            }

            @Override
            public void onProgressChanged(WebViewEx mWebView, int newProgress) {
                // Both a progress of 100 and onPageFinished mark the page loaded and schedule the
                // state reset, so the reset can be posted twice for one load; each run only sets
                // state 0 again.
                if (newProgress == 100) {
                    webPageLoaded = true;
                    scheduleStateReset();
                }
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

            @Override
            public void onPageStarted(WebViewEx mWebView, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebViewEx mWebView, String url) {
                webPageLoaded = true;
                scheduleStateReset();
            }

            @Override
            public void onReceivedError(WebView errorView, int errorCode, String description, String failingUrl) {
                // Only a failure while the network is down shows the error empty view. Other load
                // errors leave the page as it is. webPageLoaded becomes true so the empty view's
                // retry click is allowed to reload.
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    webPageLoaded = true;
                    setEmptyVisible(true, true, null);
                }
            }
        });

        // The refresh bar uses the mall-specific height and the separate progress view, with top
        // refresh and slogan turned off, and reports pulls to onDoRefresh on this object.
        int h = getResources().getDimensionPixelSize(R.dimen.update_bar_height_mall);
        mUpdateBar = (RefreshableView) view.findViewById(R.id.update_bar);
        refreshProgressView = (RefreshProgressView) view.findViewById(R.id.progress_view);
        mUpdateBar.setRefreshProgressView(refreshProgressView);
        mUpdateBar.setNeedRefreshTop(false);
        mUpdateBar.setRefreshViewHeight(h);
        mUpdateBar.setNeedSlogan(false);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setHeaderDividersEnabled(false);
        // This object is passed as the inner listener, which is how the onScroll and
        // onScrollStateChanged overrides below receive list scroll events.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Rows that move to the scrap heap have their auto-scroll or animation stopped, covering
        // the same six view classes as stopChildAnimations, so off-screen rows do not keep
        // running.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof MallCrazyBuyBannerItemView) {
                    ((MallCrazyBuyBannerItemView)view).stopAutoScroll();
                } else if (view instanceof MallCrazyBuyF1View) {
                    ((MallCrazyBuyF1View)view).stop();
                } else if (view instanceof MallCrazyBuyB1_1View) {
                    ((MallCrazyBuyB1_1View) view).stop();
                } else if (view instanceof MallCrazyBuyF3View) {
                    ((MallCrazyBuyF3View) view).stop();
                } else if (view instanceof MallCrazyBuyF4View) {
                    ((MallCrazyBuyF4View) view).stop();
                } else if (view instanceof MallCrazyBuyF5View) {
                    ((MallCrazyBuyF5View) view).stop();
                }
            }
        });

        // Web view touches are fed to the shared gesture detector for drag tracking; returning
        // false lets the WebView still handle the event itself.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });

        // Transparent spacer as tall as the top bar, added as the list's header so the first row
        // starts below an overlapping bar. Because it is a header, list positions are shifted by
        // getHeadViewCount when mapping to mItems.
        headerImage = new ImageView(getContext());
        headerImage.setImageDrawable(new ColorDrawable(0));
        FrameLayout container = new FrameLayout(getContext());
        container.addView(headerImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.community_page_top_bar_height)));
        container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mListView.addHeaderView(container);

        // Same drag tracking as for the web view; returning false keeps the list's own scrolling
        // intact.
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });

    }

    public void setViewpager(ExtendedViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setOnCanBuyLogListener(OnCanBuyLogListener canBuyLogListener) {
        this.canBuyLogListener = canBuyLogListener;
    }

    public void setScrolledListener(OnScrolledListener listener) {
        scrolledListener = listener;
    }

    /**
     * Posts the reset 200 ms later on the application handler and does nothing when that handler
     * is null. The runnable is reused while one is pending, so onDestroy has a single task to
     * remove.
     */
    private void scheduleStateReset() {
        if (MyApplication.mHandler != null) {
            if (resetRunnable == null) {
                resetRunnable = new ResetStateRunnable();
            }
            MyApplication.mHandler.postDelayed(resetRunnable, 200);
        }
    }

    /**
     * Ends the loading or refreshing display by moving to state 0, then drops its own reference so
     * the next schedule creates a fresh task.
     */
    private class ResetStateRunnable implements Runnable {

        @Override
        public void run() {
            setState(0, false, false, true);
            resetRunnable = null;
        }
    }

    public void setBTUrlListener(OnBTUrlLoadListener listener) {
        this.btUrlListener = listener;
    }

    /**
     * Must be called before the other entry points because it sets mActivity, cid and the mode. A
     * category with a non-empty URL switches to web mode and loads the URL with a track id added;
     * otherwise list mode is shown and nothing is requested until setCurrentTab. A null category
     * leaves cid at 0 and picks list mode. The message receiver is registered in both modes.
     */
    public void onCreate(BaseActivity activity, SaleCategory category) {
        mActivity = activity;

        String url = null;
        if (category != null) {
            logTrackInfo = category.getLogTrackInfo();
            if (category.getCid() != null) {
                cid = category.getCid();
            }
            url = category.getHttpUrl();
            name = category.getName();
        }
        if (!TextUtils.isEmpty(url)) {
            url =  Utils.addTrackIdToURL(mActivity, url);
            showWebView();
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else {
            showListView();
        }
        registerMessageListener();
    }

    /**
     * Runs only when Utils.isSaleUpdated() reports true and this is the current tab. In web mode
     * it reloads the page if the last load finished; in list mode it jumps to the top, shows the
     * refresh bar and requests the first page with start 0, whose response replaces the list.
     */
    public void scrollAndRefresh() {
        if (Utils.isSaleUpdated() && currentTab) {
            if (isWebViewVisible()) {
                reloadWebIfNeeded();
            } else {
                if (mListView != null) {
                    mListView.setSelection(0);
                }
                MallMgr mgr = BTEngine.singleton().getMallMgr();
                startRefreshState();
                mgr.requestGroupByCid(cid, 0, index, true, false);
            }
        }
    }

    /**
     * Sets mState to 2 while the refresh bar animates; onBTMore only starts when mState is 0, so
     * no load-more can begin during this refresh. The full-screen progress is hidden so only the
     * bar shows.
     */
    private void startRefreshState() {
        mState = 2;
        if (mUpdateBar != null) {
            mUpdateBar.startRefresh(true, true);
        }
        if (mProgress != null) {
            mProgress.setVisibility(GONE);
        }
    }

    /**
     * Web mode also hides the empty view, since that view is controlled by web errors from then
     * on.
     */
    private void showWebView() {
        setViewVisible(webView, true);
        setViewVisible(mListView, false);
        setEmptyVisible(false, false, null);
    }

    private void showListView() {
        setViewVisible(webView, false);
        setViewVisible(mListView, true);
    }

    /**
     * The web view's visibility is the single source for which mode is active; every branch that
     * differs by mode reads this.
     */
    private boolean isWebViewVisible() {
        if (webView != null && webView.getVisibility() == VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes visibility only when it differs, and hides with GONE so the hidden view takes no
     * space; a null view is ignored.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) return;
        int old = view.getVisibility();
        if (visible) {
            if (old == GONE || old == INVISIBLE) {
                view.setVisibility(VISIBLE);
            }
        } else {
            if (old == VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or hides the clickable empty view; the retry click repeats the last kind of load.
     * Nothing happens offline. In web mode a reload is issued only if the previous load finished,
     * and in list mode the first page is requested again. Both move to state 1 while waiting.
     */
    @Override
    public void setEmptyVisible(boolean visible, boolean error, String text) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), visible, error, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    return;
                }
                if (isWebViewVisible()) {
                    if (webPageLoaded) {
                        webPageLoaded = false;
                        if (webView != null) {
                            webView.reload();
                        }
                        setEmptyVisible(false, false, null);
                        setState(1, false, false, true);
                    }
                } else {
                    BTEngine.singleton().getMallMgr().requestGroupByCid(cid, 0, index, true, false);
                    setState(1, false, false, true);
                }
            }
        });
    }

    /**
     * Subscribes to group list responses on the activity; without an activity nothing is
     * registered. The same listener object is unregistered in onDestroy.
     */
    private void registerMessageListener() {
        if (mActivity == null) {
            return;
        }
        messageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The loading or refreshing state is ended for every message on this path, before
                // the message is checked for this category.
                setState(0, false, false, true);
                long cid = 0;
                int requestId = 0;
                boolean fromMallTag = true;
                Bundle bd = message.getData();
                if (bd != null) {
                    // A message with no bundle keeps cid 0 and from_mall_tag true, so it is
                    // dropped by the check below.
                    cid = bd.getLong("id", 0);
                    requestId = bd.getInt("requestId", 0);
                    fromMallTag = bd.getBoolean("from_mall_tag", true);
                }
                // Only responses for this category with from_mall_tag false are used; others are
                // ignored after the state reset above.
                if (cid != MallCrazyBuyListView.this.cid || fromMallTag)
                    return;
                // Append when the response matches the id stored by onBTMore; requestId 0 means no
                // load-more has been sent yet. For example, if onBTMore stored 7, a response with
                // requestId 7 is appended, while a pull-to-refresh response with another id
                // replaces the list.
                boolean append = MallCrazyBuyListView.this.requestId != 0
                        && MallCrazyBuyListView.this.requestId == requestId;
                List<SaleLayoutGroup> groups = null;
                boolean hasMore = false;
                if (BaseActivity.isMessageOK(message)) {
                    SaleLayoutGroupListRes res = (SaleLayoutGroupListRes) message.obj;
                    if (res != null) {
                        groups = res.getGroups();
                        // Paging values come from the response: index falls back to 0 when
                        // missing, start keeps its old value when missing, and hasMore stays false
                        // when missing, which ends paging.
                        if (res.getIndex() != null) {
                            MallCrazyBuyListView.this.index = res.getIndex();
                        } else {
                            MallCrazyBuyListView.this.index = 0;
                        }
                        if (res.getStart() != null) {
                            MallCrazyBuyListView.this.start = res.getStart();
                        }
                        if (res.getHasMore() != null) {
                            hasMore = res.getHasMore();
                        }
                    }
                    if (append) {
                        appendGroups(groups, hasMore);
                    } else {
                        applyGroups(groups, hasMore);
                    }
                } else {
                    // On failure with no rows yet, the error empty view is shown; with rows
                    // already present, only a failed load-more changes anything.
                    if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                    } else {
                        //加载更多失败
                        if (append) {
                            // Called with null groups, appendGroups only removes the trailing more
                            // and end rows and adds nothing, so the more row disappears and no
                            // further load-more is offered.
                            appendGroups(null, false);
                        }
                    }
                }
            }
        };
        mActivity.registerMessageReceiver("/mall/v4/sale/layout/list", messageListener);
    }

    /**
     * In list mode this resets first-scroll logging for the current tab, rebases banner indexes
     * and restarts child animations. scrollAndRefresh then runs in both modes and requests new
     * data only if the sale was updated.
     */
    public void onResume() {
        if (!isWebViewVisible()) {
            if (mListView != null && currentTab) {
                firstScroll = true;
            }
            updateBannerIndex();
            startChildAnimations();
        }
        scrollAndRefresh();
    }

    /**
     * For each banner row (itemType 2) with more than one image, the page index is moved to a
     * large multiple of the image count plus its current remainder, keeping the same image. For
     * example, with 3 images and index 5: 1250 * 500 = 625000, minus 625000 % 3 = 1 gives 624999,
     * and 624999 + 5 % 3 = 625001, which still points at image 2.
     */
    private void updateBannerIndex() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    if (uiItem.getAllFileList() != null && uiItem.getAllFileList().size() > 1) {
                        int maxind = 1250 * 500;
                        int size = uiItem.getAllFileList().size();
                        maxind = maxind - maxind % size;
                        uiItem.index = maxind + uiItem.index % size;
                    }
                }
            }
        }
    }

    /**
     * Stops running child animations; they are restarted by onResume or by selecting the tab
     * again.
     */
    public void onPause() {
        paused = true;
        stopChildAnimations();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.onDestroy();
        }
        stopChildAnimations();
        super.onDestroy();
        mDestroy = true;
        if (mActivity != null) {
            mActivity.unregisterMessageReceiver(messageListener);
        }
        if (resetRunnable != null && MyApplication.mHandler != null) {
            MyApplication.mHandler.removeCallbacks(resetRunnable);
        }
    }

    /**
     * A missing empty view counts as not visible.
     */
    private boolean isEmptyVisible() {
        if (mEmpty != null) {
            return mEmpty.getVisibility() == VISIBLE;
        } else {
            return false;
        }
    }

    /**
     * Shows cached groups from MallMgr at once if there are any, ending the loading state;
     * otherwise it shows the loading state. In both cases it requests the first page, so a later
     * response replaces the cached rows, reusing matching items by layout key.
     */
    private void loadCachedGroups() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        List<SaleLayoutGroup> groups = mgr.getGroupsByCid(cid);
        if (groups != null && !groups.isEmpty()) {
            setState(0, false, false, true);
            applyGroups(groups, false);
        } else {
            setState(1, false, true, true);
        }
        mgr.requestGroupByCid(cid, 0, index, true, false);
    }

    /**
     * Selecting an already selected tab again is ignored, while deselecting is always processed.
     * In web mode it only ends any loading state. In list mode, the first selection, or any
     * selection while the empty view is up, loads cached groups and requests fresh data; selection
     * starts child animations and deselection stops them.
     */
    public void setCurrentTab(boolean currentTab) {
        if (this.currentTab && currentTab) {
            return;
        }
        this.currentTab = currentTab;

        if (isWebViewVisible()) {
            setState(0, false, false, true);
        } else {
            if (mListView != null && this.currentTab) {
                firstScroll = true;
            }
            if (currentTab) {
                if (!dataLoaded || isEmptyVisible()) {
                    dataLoaded = true;
                    loadCachedGroups();
                }
                startChildAnimations();
            }  else {
                stopChildAnimations();
            }
        }
    }

    /**
     * Walks only the children the ListView has attached right now; detached rows were already
     * stopped by the recycler listener. Does nothing in web mode or before the list exists.
     */
    private void stopChildAnimations() {
        if (isWebViewVisible()) return;
        if (mListView == null) return;
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if (view == null) continue;
            if (view instanceof MallCrazyBuyBannerItemView) {
                MallCrazyBuyBannerItemView itemView = (MallCrazyBuyBannerItemView) view;
                itemView.stopAutoScroll();
            } else if (view instanceof MallCrazyBuyF1View) {
                MallCrazyBuyF1View itemView = (MallCrazyBuyF1View) view;
                itemView.stop();
            } else if (view instanceof MallCrazyBuyB1_1View) {
                MallCrazyBuyB1_1View itemView = (MallCrazyBuyB1_1View) view;
                itemView.stop();
            } else if (view instanceof MallCrazyBuyF3View) {
                MallCrazyBuyF3View itemView = (MallCrazyBuyF3View) view;
                itemView.stop();
            } else if (view instanceof MallCrazyBuyF4View) {
                MallCrazyBuyF4View itemView = (MallCrazyBuyF4View) view;
                itemView.stop();
            } else if (view instanceof MallCrazyBuyF5View) {
                MallCrazyBuyF5View itemView = (MallCrazyBuyF5View) view;
                itemView.stop();
            }
        }
    }

    /**
     * Mirror of stopChildAnimations: banners resume auto-scroll and the F1, B1-1, F3, F4 and F5
     * views restart. Rows not attached now are not touched.
     */
    private void startChildAnimations() {
        if (isWebViewVisible()) return;
        if (mListView == null) return;
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if (view == null) continue;
            if (view instanceof MallCrazyBuyBannerItemView) {
                MallCrazyBuyBannerItemView itemView = (MallCrazyBuyBannerItemView) view;
                itemView.startAutoScroll();
            } else if (view instanceof MallCrazyBuyF1View) {
                MallCrazyBuyF1View itemView = (MallCrazyBuyF1View) view;
                itemView.reStart();
            } else if (view instanceof MallCrazyBuyB1_1View) {
                MallCrazyBuyB1_1View itemView = (MallCrazyBuyB1_1View) view;
                itemView.reStart();
            } else if (view instanceof MallCrazyBuyF3View) {
                MallCrazyBuyF3View itemView = (MallCrazyBuyF3View) view;
                itemView.reStart();
            } else if (view instanceof MallCrazyBuyF4View) {
                MallCrazyBuyF4View itemView = (MallCrazyBuyF4View) view;
                itemView.reStart();
            } else if (view instanceof MallCrazyBuyF5View) {
                MallCrazyBuyF5View itemView = (MallCrazyBuyF5View) view;
                itemView.reStart();
            }
        }
    }

    /**
     * Page last reported by a banner row through onSelected. It is used when logging a banner row
     * and holds one value for all banner rows.
     */
    private int selectedIndex;

    /**
     * Maps a server layout type to an adapter view type. Layout type 0 depends on its items:
     * exactly one item gives 3, a single image row, and any other count gives 2, the banner.
     * Several layout types share a view type (5, 6, 51 and 52 give 4; 33 and 41 give 18). Unknown
     * types give -1. Every result used for a row must stay below getViewTypeCount's 35.
     */
    private int getItemTypeForLayout(int layoutType, SaleLayout layout) {
        int itemType = -1;
        switch (layoutType) {
            //header
            case 0: {
                if (layout.getLayoutItems() != null && layout.getLayoutItems().size() == 1) {
                    itemType = 3;
                } else {
                    itemType = 2;
                }
                break;
            }
            //B1-1
            case 5:
            case 6: itemType = 4; break;
            //B5
            case 12:
            case 13:
            case 14: itemType = 6; break;
            //B6
            case 15:
            case 16: itemType = 7; break;
            //B2-4
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: itemType = 5; break;
            //B7
            case 17:
            case 18: itemType = 8; break;
            //C1-3
            case 20:
            case 22: itemType = 9; break;
            //C2
            case 21: itemType = 10; break;
            //C4
            case 23: itemType = 11; break;
            //D1 D2
            case 25:
            case 26: itemType = 12; break;
            //E1
            case 30:
                itemType = 13;
                break;
            //E2 E3
            case 31:
            case 32:
                itemType = 14;
                break;
            case 33:
                itemType = 18;
                break;
            //X1
            case 35: itemType = 15; break;
            //X2
            case 36:
            case 37:
                itemType = 16;
                break;
            case 38:
                itemType = 31;
                break;
            //Y1
            case 40:
                itemType = 17;
                break;
            case 41:
                itemType = 18;
                break;
            //Y3
            case 43:
                itemType = 30;
                break;
            case 45:
                itemType = 19;
                break;
            case 46:
                itemType = 20;
                break;
            // 杂
            case 49:
            case 50:
                itemType = 25;
                break;
            case 51:
            case 52:
                itemType = 4;
                break;
            case 53:
            case 54:
                itemType = 26;
                break;
            case 55:
            case 56:
                itemType = 27;
                break;
            case 57:
                itemType = 28;
                break;
            case 100:
                itemType = 33;
                break;
            default:
                itemType = -1;
                break;
        }
        return itemType;
    }


    /**
     * Rebuilds the whole row list from a full response, reusing old items whose layout key
     * matches. For each group with layouts it adds optional top spacing, inter-layout separators,
     * the layout rows, optional bottom spacing and a group divider (1); then a more row (0) or an
     * end row (34). The result replaces mItems, old items left unmatched are dropped, and the
     * empty view is shown only when nothing was built, including when groups is null.
     */
    private void applyGroups(List<SaleLayoutGroup> groups, boolean hasMore) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (groups != null) {
            int i = 0;
            for (SaleLayoutGroup g : groups) {
                if (g == null) continue;
                List<SaleLayout> layouts = g.getLayouts();
                if (layouts == null || layouts.isEmpty())
                    continue;
                // Local id that shadows the field cid. A layout with no id reuses the last id seen
                // in the same group, and each group starts again from 0, so the key becomes type
                // plus 0 until an id appears.
                long cid = 0;
                int preType = -1;
                for (int j = 0; j < layouts.size(); j++) {
                    SaleLayout layout = layouts.get(j);
                    if (layout == null || layout.getType() == null)
                        continue;
                    if (layout.getId() != null) {
                        cid = layout.getId();
                    }
                    int type = layout.getType();
                    String key = MallUtils.createLayoutKey(type, cid);
                    SaleLayoutUIItem itemData = null;
                    // reuse an existing item with the same layout key
                    if (mItems != null) {
                        // Only SaleLayoutUIItems are compared: the skipped types (0, 1, 21, 22,
                        // 23, 24, 29, 32, 34) are plain BaseItems here, and casting them would
                        // fail. A match is updated in place and removed from mItems so no old item
                        // is used for two new rows.
                        for (int k = 0; k < mItems.size(); k++) {
                            BaseItem tmp = mItems.get(k);
                            if (tmp == null) {
                                continue;
                            }
                            if (tmp.itemType == 0 || tmp.itemType == 1
                                    || tmp.itemType == 21 || tmp.itemType == 22
                                    || tmp.itemType == 23 || tmp.itemType == 24
                                    || tmp.itemType == 29 || tmp.itemType == 32
                                    || tmp.itemType == 34
                                    ) {
                                continue;
                            }
                            SaleLayoutUIItem t = (SaleLayoutUIItem) tmp;
                            if (TextUtils.equals(t.layoutKey, key)) {
                                t.update(layout);
                                itemData = t;
                                mItems.remove(k);
                                break;
                            }
                        }
                    }
                    // No old item matched, so a new item is created with the view type its layout
                    // maps to.
                    if (itemData == null) {
                        int itemType = getItemTypeForLayout(type, layout);
                        itemData = new SaleLayoutUIItem(itemType, layout);
                    }


                    // The first layout of a group gets a 22 row above it (built as a 20 px white
                    // spacer in getView) for the listed types. Only in the first group, a leading
                    // type 40 also gets a 24 row.
                    if (j == 0) {
                        if (type == 5
                                || type == 7
                                || type == 9
                                || type == 11
                                || type == 12
                                || type == 15
                                || type == 17
                                || type == 20
                                || type == 21
                                || type == 22
                                || type == 30
                                || type == 51
                                || type == 53
                                || type == 55) {
                            items.add(new BaseItem(22));
                        }
                        if (i == 0 && type == 40) {
                            items.add(new BaseItem(24));
                        }
                    }
                    // Two same-type layouts in a row are separated by a type-specific row: 24
                    // between repeated 0, 35, 36, 37, 41 or 43; 23 between 40s; 29 between 33s; 32
                    // between 38s. Other repeated types get no separator.
                    if (preType == type) {
                        if (preType == 0
                                || preType == 35
                                || preType == 36
                                || preType == 37
                                || preType == 41
                                || preType == 43) {
                            items.add(new BaseItem(24));
                        }
                        if (preType == 40) {
                            items.add(new BaseItem(23));
                        }

                        if (preType == 33) {
                            items.add(new BaseItem(29));
                        }

                        if (preType == 38) {
                            items.add(new BaseItem(32));
                        }
                    } else if ((preType == 41) && (type == 36 || type == 37 || type == 35 || type == 40) ||
                            (type == 41) && (preType == 36 || preType == 37 || preType == 35 || preType == 40) ||
                            (preType == 43) && (type == 36 || type == 37 || type == 35 || type == 40 || type == 41) ||
                            (type == 43) && (preType == 36 || preType == 37 || preType == 35 || preType == 40 || preType == 41) ||
                            (preType == 40) && (type == 36 || type == 37 || type == 35) ||
                            (type == 40) && (preType == 36 || preType == 37 || preType == 35) ||
                            (preType == 35) && (type == 36 || type == 37) ||
                            (type == 35) && (preType == 36 || preType == 37) ||
                            (preType == 36) && (type == 37) ||
                            (preType == 37) && (type == 36)
                            ) {
                        // Different neighbouring types from the set 35, 36, 37, 40, 41, 43 get a
                        // 24 row, except the pair 40 and 43 in either order, which matches none of
                        // these conditions. For example, 36 then 37 gives a 24, 35 then 36 gives a
                        // 24, and 0 then 35 gives none because preType 0 is outside the set.
                        items.add(new BaseItem(24));
                    }
                    items.add(itemData);
                    // The last layout of a group gets a 21 row (a 10 px white spacer) for the
                    // listed types, then always the group divider 1. Types 20, 21, 22 and 30 get a
                    // top spacer but no bottom one.
                    if (j == (layouts.size() - 1)) {
                        if (type == 5
                                || type == 7
                                || type == 9
                                || type == 11
                                || type == 12
                                || type == 15
                                || type == 17
                                || type == 51
                                || type == 53
                                || type == 55) {
                            items.add(new BaseItem(21));
                        }
                        items.add(new BaseItem(1));
                    }
                    preType = type;
                }

                // Counts only groups that had layouts, because skipped groups continue before this
                // line; the first-group rule for type 40 relies on it.
                ++i;
            }

            // A more row triggers loading when it scrolls into view. Without more data, a trailing
            // group divider is dropped when the row before it is type 15, 16 or 31, then the end
            // row is added. For example, rows ending [..., 16, 1] become [..., 16, 34].
            if (hasMore) {
                items.add(new BaseItem(0));
            } else {
                if (items.size() > 1) {
                    BaseItem item = items.get(items.size() - 1);
                    if (item != null && item.itemType == 1) {
                        BaseItem pre = items.get(items.size() - 2);
                        if (pre != null && (pre.itemType == 15 || pre.itemType == 16 || pre.itemType == 31)) {
                            items.remove(items.size() - 1);
                        }
                    }
                }
                items.add(new BaseItem(34));
            }
        }
        // mItems is rebuilt as a new list here, so the adapter always reads the result of this
        // call.
        mItems = items;
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The first call attaches a new adapter; later calls only notify it, since it reads mItems
        // directly.
        if (adapter == null) {
            adapter = new ItemAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a load-more response after the current rows. It first removes the last more row and the
     * last end row, then applies the same separator and spacing rules as applyGroups, except the
     * first-group rule for type 40. Every row is a new item and no layout keys are matched. The
     * empty view is not changed here.
     */
    private void appendGroups(List<SaleLayoutGroup> groups, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            // Scans from the end and removes only the last more row, which is the one the finished
            // request was for.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }

            // The end row is removed too, so a new end row can be added after the appended groups.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 34) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (groups != null) {
            for (SaleLayoutGroup g : groups) {
                if (g == null) continue;
                List<SaleLayout> layouts = g.getLayouts();
                // Unlike applyGroups, an empty layout list is not skipped here, but it adds no
                // rows because the loop below does not run.
                if (layouts == null) continue;
                int preType = -1;
                for (int j = 0; j < layouts.size(); j++) {
                    SaleLayout layout = layouts.get(j);
                    if (layout == null || layout.getType() == null)
                        continue;
                    int type = layout.getType();
                    int itemType = getItemTypeForLayout(type, layout);
                    if (j == 0) {
                        if (type == 5
                                || type == 7
                                || type == 9
                                || type == 11
                                || type == 12
                                || type == 15
                                || type == 17
                                || type == 20
                                || type == 21
                                || type == 22
                                || type == 30
                                || type == 51
                                || type == 53
                                || type == 55) {
                            mItems.add(new BaseItem(22));
                        }
                    }
                    // Always a fresh item; rows already in the list keep their own objects.
                    SaleLayoutUIItem itemData = new SaleLayoutUIItem(itemType, layout);
                    if (preType == type) {
                        if (preType == 0
                                || preType == 35
                                || preType == 36
                                || preType == 37
                                || preType == 41
                                || preType == 43) {
                            mItems.add(new BaseItem(24));
                        }
                        if (preType == 40) {
                            mItems.add(new BaseItem(23));
                        }

                        if (preType == 33) {
                            mItems.add(new BaseItem(29));
                        }

                        if (preType == 38) {
                            mItems.add(new BaseItem(32));
                        }
                    } else if ((preType == 41) && (type == 36 || type == 37 || type == 35 || type == 40) ||
                            (type == 41) && (preType == 36 || preType == 37 || preType == 35 || preType == 40) ||
                            (preType == 43) && (type == 36 || type == 37 || type == 35 || type == 40 || type == 41) ||
                            (type == 43) && (preType == 36 || preType == 37 || preType == 35 || preType == 40 || preType == 41) ||
                            (preType == 40) && (type == 36 || type == 37 || type == 35) ||
                            (type == 40) && (preType == 36 || preType == 37 || preType == 35) ||
                            (preType == 35) && (type == 36 || type == 37) ||
                            (type == 35) && (preType == 36 || preType == 37) ||
                            (preType == 36) && (type == 37) ||
                            (preType == 37) && (type == 36)
                            ) {
                        mItems.add(new BaseItem(24));
                    }

                    mItems.add(itemData);
                    if (j == (layouts.size() - 1)) {
                        if (type == 5
                                || type == 7
                                || type == 9
                                || type == 11
                                || type == 12
                                || type == 15
                                || type == 17
                                || type == 51
                                || type == 53
                                || type == 55) {
                            mItems.add(new BaseItem(21));
                        }
                        mItems.add(new BaseItem(1));
                    }
                    preType = type;
                }
            }
            // Same ending as in applyGroups: a new more row if the server has more, otherwise the
            // trailing divider rule and an end row. With null groups neither is added.
            if (hasMore) {
                mItems.add(new BaseItem(0));
            } else {
                if (mItems.size() > 1) {
                    BaseItem item = mItems.get(mItems.size() - 1);
                    if (item != null && item.itemType == 1) {
                        BaseItem pre = mItems.get(mItems.size() - 2);
                        if (pre != null && (pre.itemType == 15 || pre.itemType == 16 || pre.itemType == 31)) {
                            mItems.remove(mItems.size() - 1);
                        }
                    }
                }
                mItems.add(new BaseItem(34));
            }
        }
        if (adapter == null) {
            adapter = new ItemAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Serves mItems to the ListView; each itemType is also its view type, so recycled views passed
     * back always come from rows of the same type.
     */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            if (mItems == null || i < 0 || i >= mItems.size()) {
                return null;
            }
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every id is 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per itemType from 0 to 34; any itemType a row is given must be in that
            // range.
            return 35;
        }

        @Override
        public int getItemViewType(int position) {
            // Assumes the position is valid; the ListView only asks for positions below getCount.
            BaseItem i = (BaseItem) getItem(position);
            return i.itemType;
        }

        /**
         * Builds a new view for the row's type only when there is nothing to recycle, then binds
         * the row's data. Binding checks the view's class first, so it relies on each inflated
         * layout having the matching custom view as its root. Spacer and divider types are built
         * with fixed heights and need no binding.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) return null;
            if (convertView == null) {
                if (item.itemType == 2) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_banner_item_view, parent, false);
                } else if (item.itemType == 3) {
                    // Single image row: starts with a light grey placeholder, and its height is
                    // set at bind time from the image size.
                    view = new ImageView(mActivity);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setBackgroundColor(0);
                    view.setContentDescription("A0");
                } else if (item.itemType == 4) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_b1_1, parent, false);
                    view.setContentDescription("B1");
                } else if (item.itemType == 5) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_b2_1, parent, false);
                    view.setContentDescription("B2_4");
                } else if (item.itemType == 6) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_b5_1, parent, false);
                    view.setContentDescription("B5");
                } else if (item.itemType == 7) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_b6_1, parent, false);
                    view.setContentDescription("B6");
                } else if (item.itemType == 8) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_b7_1, parent, false);
                    view.setContentDescription("B7");
                } else if (item.itemType == 9) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_c1_3, parent, false);
                    view.setContentDescription("C1_3");
                } else if (item.itemType == 10) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_c2, parent, false);
                    view.setContentDescription("C2");
                } else if (item.itemType == 11) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_c4, parent, false);
                    view.setContentDescription("C4");
                } else if (item.itemType == 12) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_d1_1, parent, false);
                    view.setContentDescription("D1_2");
                } else if (item.itemType == 13) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_e1, parent, false);
                    view.setContentDescription("E1");
                } else if (item.itemType == 14) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_e2, parent, false);
                    view.setContentDescription("E2");
                } else if (item.itemType == 15) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_x1, parent, false);
                    // X1 is given list layout params explicitly so it fills the width and wraps
                    // its height.
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    view.setContentDescription("X1");
                } else if (item.itemType == 16) {
                    view = new MallCrazyBuyX2View(mActivity);
                    view.setContentDescription("X2");
                } else if (item.itemType == 31) {
                    view = new MallCrazyBuyX3View(mActivity);
                    view.setContentDescription("X3");
                }else if (item.itemType == 17) {
                    view = new MallRecommItemView(mActivity);
                    view.setContentDescription("Y1");
                } else if (item.itemType == 18) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_y2, parent, false);
                    view.setContentDescription("Y2");
                } else if (item.itemType == 30) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_y3, parent, false);
                    view.setContentDescription("Y3");
                } else if (item.itemType == 19) {
                    view = new ImageView(mActivity);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    // Type 19 starts at 20 px divider height; binding later replaces height and
                    // colour from the layout's style.
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div)));
                    view.setContentDescription("Z0");
                }  else if (item.itemType == 29) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_6px_div, parent, false);
                    view.setContentDescription("DIV_6PX");
                } else if (item.itemType == 25) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_f1_view, parent, false);
                    view.setContentDescription("F1");
                } else if (item.itemType == 26) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_f3_view, parent, false);
                    view.setContentDescription("F3");
                } else if (item.itemType == 27) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_f4_view, parent, false);
                    view.setContentDescription("F4");
                } else if (item.itemType == 28) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.mall_crazy_buy_f5_view, parent, false);
                    view.setContentDescription("F5");
                } else if (item.itemType == 20) {
                    view = new ImageView(mActivity);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_30px_div)));
                    view.setContentDescription("Z1");
                } else if (item.itemType == 33) {
                    view = new TextView(mActivity);
                    TextView textView = (TextView) view;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextColor(0xFF323232);
                    view.setPadding(0, ScreenUtils.dp2px(getContext(), 20), 0,0);
                    view.setBackgroundColor(Color.WHITE);
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    view.setContentDescription("TN");
                }else if (item.itemType == 1) {
                    view = new ImageView(mActivity);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_group_div_height)));
                    view.setContentDescription("DIV");
                }  else if (item.itemType == 21) {
                    view = new ImageView(mActivity);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(Color.WHITE));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div)));
                    view.setContentDescription("DIV_10PX");
                }   else if (item.itemType == 22) {
                    view = new ImageView(mActivity);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(Color.WHITE));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div)));
                    view.setContentDescription("DIV_20PX");
                } else if (item.itemType == 23) {
                    view = new ImageView(mActivity);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div)));
                    view.setContentDescription("DIV_10PX");
                } else if (item.itemType == 24) {
                    view = new ImageView(mActivity);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div)));
                    view.setContentDescription("DIV_20PX");
                }  else if (item.itemType == 0) {
                    // The more row keeps its progress bar in a holder tag, so binding can show or
                    // hide it without a lookup.
                    view = LayoutInflater.from(mActivity).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder moreItemHolder = new Common.MoreItemHolder();
                    moreItemHolder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(moreItemHolder);
                    view.setContentDescription("MORE");
                } else if (item.itemType == 32) {
                    view = new ImageView(mActivity);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(Color.WHITE);
                    // A 1 dp divider with 12 dp side padding; the white background fills the
                    // padding and the grey drawable fills the middle.
                    AbsListView.LayoutParams lp =  new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_1dp_div));
                    view.setPadding(ScreenUtils.dp2px(getContext(), 12), 0, ScreenUtils.dp2px(getContext(), 12), 0);
                    view.setLayoutParams(lp);
                    view.setContentDescription("DIV_1DP");
                }  else if (item.itemType == 34) {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.list_end, parent, false);
                    view.setContentDescription("END");
                }
            } else {
                view = convertView;
            }
            // Binding: every data row's item is a SaleLayoutUIItem, since only those types reach
            // these branches.
            if (item.itemType == 2) {
                if (view instanceof MallCrazyBuyBannerItemView) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    view.setTag(position);
                    MallCrazyBuyBannerItemView bannerItemView = (MallCrazyBuyBannerItemView) view;
                    // The banner also gets this object as its page-change listener, which feeds
                    // onSelected and selectedIndex.
                    bannerItemView.setInfo(uiItem);
                    bannerItemView.setQbb6UrlListener(qbb6UrlListener);
                    bannerItemView.setOnBannerChangeListener(MallCrazyBuyListView.this);
                }
            } else if (item.itemType == 3) {
                if (view instanceof ImageView) {
                    final SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    if (uiItem.layoutItems != null && !uiItem.layoutItems.isEmpty()) {
                        SaleLayoutItem layoutItem = uiItem.layoutItems.get(0);
                        if (layoutItem != null) {
                            String url = layoutItem.getUrl();
                            // The click is bound to the first layout item; null id and data source
                            // become 0, and all four values go to the qbb6 URL listener.
                            long id = layoutItem.getId() == null ? 0 : layoutItem.getId();
                            int dataSource = layoutItem.getDataSource() == null ? 0 : layoutItem.getDataSource();
                            String logTrackInfo = layoutItem.getLogTrackInfo();
                            final   long itemId = id;
                            final  int  itemDataSource = dataSource;
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (qbb6UrlListener != null) {
                                        qbb6UrlListener.onQbb6Click(itemId, url, itemDataSource, logTrackInfo);
                                    }
                                }
                            });
                        }
                    }

                    // With no image the row shows a flat grey colour. Otherwise the height is
                    // scaled from the stored image size to the screen width, for example 750 x 300
                    // on a 1080 px screen gives 300 * 1080 / 750 = 432. A missing or zero width
                    // makes the division throw, which the catch absorbs, and the view keeps its
                    // current size.
                    if (uiItem.fileItemList == null || uiItem.fileItemList.isEmpty()) {
                        ImageView imageView = (ImageView) view;
                        imageView.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
                    } else {
                        FileItem itemFileItem = uiItem.fileItemList.get(0);
                        if (itemFileItem != null) {
                            if (!TextUtils.isEmpty(itemFileItem.gsonData)) {
                                try {
                                    FileData fileData = GsonUtil.createGson().fromJson(itemFileItem.gsonData, FileData.class);
                                    if (fileData != null) {
                                        int  width = fileData.getWidth() == null ? 0 : fileData.getWidth();
                                        int  height = fileData.getHeight() == null ? 0 : fileData.getHeight();
                                        height = height * screenWidth / width;
                                        view.setLayoutParams(new AbsListView.LayoutParams(screenWidth, height));
                                        itemFileItem.displayWidth = screenWidth;
                                        itemFileItem.displayHeight = height;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Slot 0 is the only image slot for this row.
                            itemFileItem.index = 0;
                        }
                        BTImageLoader.loadImage(getContext(), itemFileItem, (ImageView) view);
                    }
                }
            } else if (item.itemType == 4) {
                if (view instanceof MallCrazyBuyB1_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB1_1View mallCrazyBuyB1_1View = (MallCrazyBuyB1_1View) view;
                    mallCrazyBuyB1_1View.setInfo(uiItem);
                    mallCrazyBuyB1_1View.setQbb6UrlListener(qbb6UrlListener);
                    // Each image is tagged with its slot index and each slot is reset before
                    // loading, so a recycled view does not keep the previous row's pictures while
                    // the new ones load. loadImages then fills the slots.
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                itemFileItem.index = i;
                                mallCrazyBuyB1_1View.setThumb(null, i);
                            }
                        }
                    }

                    BTImageLoader.loadImages(getContext(), uiItem.fileItemList, mallCrazyBuyB1_1View);
                }
            } else if (item.itemType == 5) {
                if (view instanceof MallCrazyBuyB2_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB2_1View mallCrazyBuyB2_1View = (MallCrazyBuyB2_1View) view;
                    mallCrazyBuyB2_1View.setInfo(uiItem);
                    mallCrazyBuyB2_1View.setQbb6UrlListener(qbb6UrlListener);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                itemFileItem.index = i;
                                mallCrazyBuyB2_1View.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(getContext(), uiItem.fileItemList, mallCrazyBuyB2_1View);
                }
            } else if (item.itemType == 6) {
                if (view instanceof MallCrazyBuyB5_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB5_1View mallCrazyBuyB2_1View = (MallCrazyBuyB5_1View) view;
                    mallCrazyBuyB2_1View.setInfo(uiItem);
                    mallCrazyBuyB2_1View.setQbb6UrlListener(qbb6UrlListener);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                itemFileItem.index = i;
                                mallCrazyBuyB2_1View.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(getContext(), uiItem.fileItemList, mallCrazyBuyB2_1View);
                }
            } else if (item.itemType == 7) {
                if (view instanceof MallCrazyBuyB6_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB6_1View mallCrazyBuyB2_1View = (MallCrazyBuyB6_1View) view;
                    mallCrazyBuyB2_1View.setInfo(uiItem);
                    mallCrazyBuyB2_1View.setQbb6UrlListener(qbb6UrlListener);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                // fitType 1 is set for B6 and, below, for D1 images only.
                                itemFileItem.fitType = 1;
                                itemFileItem.index = i;
                                mallCrazyBuyB2_1View.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(getContext(), uiItem.fileItemList, mallCrazyBuyB2_1View);
                }
            } else if (item.itemType == 8) {
                if (view instanceof MallCrazyBuyB7_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB7_1View mallCrazyBuyB7_1View = (MallCrazyBuyB7_1View) view;
                    mallCrazyBuyB7_1View.setInfo(uiItem);
                    mallCrazyBuyB7_1View.setQbb6UrlListener(qbb6UrlListener);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                itemFileItem.index = i;
                                mallCrazyBuyB7_1View.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(getContext(), uiItem.fileItemList, mallCrazyBuyB7_1View);
                }
            } else if (item.itemType == 9) {
                if (view instanceof MallCrazyBuyC1_3View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyC1_3View mallCrazyBuyC1_3ItemView = (MallCrazyBuyC1_3View) view;
                    // C rows scroll horizontally: they get this object as scroll-log listener and
                    // the outer view pager, and load their own images.
                    mallCrazyBuyC1_3ItemView.setInfo(uiItem);
                    mallCrazyBuyC1_3ItemView.setQbb6UrlListener(qbb6UrlListener);
                    mallCrazyBuyC1_3ItemView.setScrollLogListener(MallCrazyBuyListView.this);
                    mallCrazyBuyC1_3ItemView.setViewpager(viewPager);
                }
            } else if (item.itemType == 10) {
                if (view instanceof MallCrazyBuyC2View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyC2View mallCrazyBuyC1View = (MallCrazyBuyC2View) view;
                    mallCrazyBuyC1View.setInfo(uiItem);
                    mallCrazyBuyC1View.setQbb6UrlListener(qbb6UrlListener);
                    mallCrazyBuyC1View.setScrollLogListener(MallCrazyBuyListView.this);
                    mallCrazyBuyC1View.setViewpager(viewPager);
                }
            } else if (item.itemType == 11) {
                if (view instanceof MallCrazyBuyC4View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyC4View mallCrazyBuyC1View = (MallCrazyBuyC4View) view;
                    mallCrazyBuyC1View.setInfo(uiItem);
                    mallCrazyBuyC1View.setQbb6UrlListener(qbb6UrlListener);
                    mallCrazyBuyC1View.setScrollLogListener(MallCrazyBuyListView.this);
                    mallCrazyBuyC1View.setViewpager(viewPager);
                }
            } else if (item.itemType == 12) {
                if (view instanceof MallCrazyBuyD1_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyD1_1View mallCrazyBuyD1_2View = (MallCrazyBuyD1_1View) view;
                    mallCrazyBuyD1_2View.setInfo(uiItem);
                    mallCrazyBuyD1_2View.setQbb6UrlListener(qbb6UrlListener);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                itemFileItem.fitType = 1;
                                itemFileItem.index = i;
                                mallCrazyBuyD1_2View.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(getContext(), uiItem.fileItemList, mallCrazyBuyD1_2View);
                }
            } else if (item.itemType == 13) {
                if (view instanceof MallCrazyBuyE1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyE1View mallCrazyBuyD1_2View = (MallCrazyBuyE1View) view;
                    mallCrazyBuyD1_2View.setInfo(uiItem);
                    mallCrazyBuyD1_2View.setQbb6UrlListener(qbb6UrlListener);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                itemFileItem.index = i;
                                mallCrazyBuyD1_2View.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(getContext(), uiItem.fileItemList, mallCrazyBuyD1_2View);
                }
            } else if (item.itemType == 14) {
                if (view instanceof MallCrazyBuyE2View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyE2View mallCrazyBuyE2View = (MallCrazyBuyE2View) view;
                    mallCrazyBuyE2View.setInfo(uiItem);
                    mallCrazyBuyE2View.setQbb6UrlListener(qbb6UrlListener);
                    // Single-image rows share one pattern: take the first file or null, reset the
                    // thumb, then load into the view's image; a null file goes to the loader as
                    // is.
                    FileItem itemFileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        itemFileItem = uiItem.fileItemList.get(0);
                        if (itemFileItem != null) {
                            itemFileItem.index = 0;
                        }
                    }
                    mallCrazyBuyE2View.setThumb(null);
                    BTImageLoader.loadImage(getContext(), itemFileItem, mallCrazyBuyE2View.getThumbIv());
                }
            }  else if (item.itemType == 15) {
                if (view instanceof MallCrazyBuyX1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyX1View mallCrazyBuyX1View = (MallCrazyBuyX1View) view;
                    mallCrazyBuyX1View.setInfo(uiItem);
                    // X1 also gets the view pager and this object as scroll-log listener;
                    // logItemAt later reads its visible range.
                    mallCrazyBuyX1View.setViewPager(viewPager);
                    mallCrazyBuyX1View.setScrollLogListener(MallCrazyBuyListView.this);
                    mallCrazyBuyX1View.setQbb6UrlListener(qbb6UrlListener);
                    FileItem itemFileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        itemFileItem = uiItem.fileItemList.get(0);
                        if (itemFileItem != null) {
                            itemFileItem.index = 0;
                        }
                    }
                    mallCrazyBuyX1View.setThumb(null);
                    BTImageLoader.loadImage(getContext(), itemFileItem, mallCrazyBuyX1View.getThumb());
                }
            } else if (item.itemType == 16) {
                if (view instanceof MallCrazyBuyX2View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyX2View MallCrazyBuyX2View = (MallCrazyBuyX2View) view;
                    MallCrazyBuyX2View.setInfo(uiItem);
                    MallCrazyBuyX2View.setQbb6UrlListener(qbb6UrlListener);
                    FileItem itemFileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        itemFileItem = uiItem.fileItemList.get(0);
                        if (itemFileItem != null) {
                            itemFileItem.index = 0;
                        }
                    }
                    MallCrazyBuyX2View.setBanner(null);
                    BTImageLoader.loadImage(getContext(), itemFileItem, MallCrazyBuyX2View.getBannerIv());
                }
            } else if (item.itemType == 31) {
                if (view instanceof MallCrazyBuyX3View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyX3View mallCrazyBuyX3View = (MallCrazyBuyX3View) view;
                    mallCrazyBuyX3View.setInfo(uiItem);
                    mallCrazyBuyX3View.setQbb6UrlListener(qbb6UrlListener);
                    FileItem itemFileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        itemFileItem = uiItem.fileItemList.get(0);
                    }
                    mallCrazyBuyX3View.setThumb(null);
                    BTImageLoader.loadImage(getContext(), itemFileItem, mallCrazyBuyX3View.getPicImg());
                }
            }  else if (item.itemType == 17) {
                if (view instanceof MallRecommItemView) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallRecommItemView recommItemView = (MallRecommItemView) view;
                    recommItemView.setInfo(uiItem);
                    recommItemView.setQbb6UrlListener(qbb6UrlListener);
                    // Recommendation rows show at most two images, the first on the left and the
                    // second on the right; further files are ignored. With no file list both sides
                    // are loaded with null.
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                itemFileItem.index = i;
                            }
                            if (i == 0) {
                                BTImageLoader.loadImage(getContext(), itemFileItem, recommItemView.getLeftThumbIv());
                            } else if (i == 1) {
                                BTImageLoader.loadImage(getContext(), itemFileItem, recommItemView.getRightThumbIv());
                            } else {
                                break;
                            }
                        }
                    } else {
                        BTImageLoader.loadImage(getContext(), null, recommItemView.getLeftThumbIv());
                        BTImageLoader.loadImage(getContext(), null, recommItemView.getRightThumbIv());
                    }
                }
            }  else if (item.itemType == 18) {
                if (view instanceof MallCrazyBuyY2View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyY2View y2ItemView = (MallCrazyBuyY2View) view;
                    y2ItemView.setInfo(uiItem);
                    y2ItemView.setQbb6UrlListener(qbb6UrlListener);
                    FileItem itemFileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        itemFileItem = uiItem.fileItemList.get(0);
                        if (itemFileItem != null) {
                            itemFileItem.index = 0;
                        }
                    }
                    y2ItemView.setThumb(null);
                    BTImageLoader.loadImage(getContext(), itemFileItem, y2ItemView.getThumb());
                }
            } else if (item.itemType == 19) {
                if (view instanceof ImageView) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    // Type 19 is a colour band: height comes from the style through
                    // MallUtils.getHeight with the screen density, and colour is opaque RGB from
                    // the style, with null values treated as 0. Any exception leaves the previous
                    // size and colour.
                    if (uiItem.layoutItems != null && !uiItem.layoutItems.isEmpty()) {
                        SaleLayoutItem layoutItem = uiItem.layoutItems.get(0);
                        if (layoutItem != null) {
                            SaleLayoutItemStyle style = layoutItem.getStyle();
                            if (style != null) {
                                try {
                                    int height = style.getHeight() == null ? 0 : style.getHeight();
                                    int r = style.getR() == null ? 0 : style.getR();
                                    int g = style.getG() == null ? 0 : style.getG();
                                    int b = style.getB() == null ? 0 : style.getB();
                                    height = MallUtils.getHeight(density, height);
                                    AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                                    if (layoutParams == null) {
                                        layoutParams = new AbsListView.LayoutParams(screenWidth, height);
                                    } else {
                                        layoutParams.width = screenWidth;
                                        layoutParams.height = height;
                                    }
                                    view.setLayoutParams(layoutParams);
                                    ((ImageView) view).setImageDrawable(new ColorDrawable(Color.argb(255, r, g, b)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Visibility is set on each bind because a recycled view may have been hidden
                    // before.
                    view.setVisibility(VISIBLE);
                } else {
                    view.setVisibility(GONE);
                }
            } else if (item.itemType == 20) {
                if (view instanceof ImageView) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    // With no image the row is hidden. Otherwise the height is scaled to screen
                    // width only when a positive width is known, for example 1080 * 200 / 750 =
                    // 288 for a 750 x 200 image.
                    if (uiItem.fileItemList == null || uiItem.fileItemList.isEmpty()) {
                        BTImageLoader.loadImage(getContext(), null, (ImageView) view);
                        view.setVisibility(GONE);
                    } else {
                        FileItem itemFileItem = uiItem.fileItemList.get(0);
                        if (itemFileItem != null) {
                            if (!TextUtils.isEmpty(itemFileItem.gsonData)) {
                                FileData fileData = FileDataUtils.createFileData(itemFileItem.gsonData);
                                if (fileData != null && fileData.getWidth() != null && fileData.getWidth() > 0) {
                                    int originWidth = fileData.getWidth();
                                    int originHeight = fileData.getHeight() == null ? 0 : fileData.getHeight();
                                    int height = screenWidth * originHeight / originWidth;
                                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
                                    if (lp == null) {
                                        lp = new AbsListView.LayoutParams(screenWidth, height);
                                    } else {
                                        lp.width = screenWidth;
                                        lp.height = height;
                                    }
                                    view.setLayoutParams(lp);
                                    itemFileItem.displayHeight = height;
                                    itemFileItem.displayWidth = screenWidth;
                                }
                            }
                            itemFileItem.index = 0;
                        }
                        BTImageLoader.loadImage(getContext(), itemFileItem, (ImageView) view);
                        view.setVisibility(VISIBLE);
                    }
                }
            } else if (item.itemType == 33) {
                if (view instanceof TextView) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    if (uiItem.layoutItems != null && !uiItem.layoutItems.isEmpty()) {
                        // Title text is the first layout item's extra info title; without extra
                        // info the recycled text stays.
                        SaleLayoutItem oneUiItem = uiItem.layoutItems.get(0);
                        if (oneUiItem.getExtraInfo() != null) {
                            ((TextView) view).setText((oneUiItem.getExtraInfo().getTitle()));
                        }
                    }
                }
            } else if (item.itemType == 25) {
                if (view instanceof MallCrazyBuyF1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyF1View F1View = (MallCrazyBuyF1View) view;
                    F1View.setViewPager(viewPager);
                    F1View.setQbb6UrlListener(qbb6UrlListener);
                    F1View.setScrollLogListener(MallCrazyBuyListView.this);
                    F1View.setInfo(uiItem);
                    FileItem itemFileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        itemFileItem = uiItem.fileItemList.get(0);
                        if (itemFileItem != null) {
                            itemFileItem.index = 0;
                        }
                    }
                    F1View.setThumb(null);
                    BTImageLoader.loadImage(getContext(), itemFileItem, F1View.getThumb());
                }
            } else if (item.itemType == 26) {
                if (view instanceof MallCrazyBuyF3View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyF3View F3View = (MallCrazyBuyF3View) view;
                    F3View.setInfo(uiItem);
                    F3View.setQbb6UrlListener(qbb6UrlListener);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                itemFileItem.index = i;
                                F3View.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(getContext(), uiItem.fileItemList, F3View);
                }
            } else if (item.itemType == 27) {
                if (view instanceof MallCrazyBuyF4View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyF4View f4View = (MallCrazyBuyF4View) view;
                    f4View.setInfo(uiItem);
                    f4View.setQbb6UrlListener(qbb6UrlListener);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem itemFileItem = uiItem.fileItemList.get(i);
                            if (itemFileItem != null) {
                                itemFileItem.index = i;
                                f4View.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(getContext(), uiItem.fileItemList, f4View);
                }
            } else if (item.itemType == 28) {
                if (view instanceof MallCrazyBuyF5View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyF5View f5View = (MallCrazyBuyF5View) view;
                    f5View.setInfo(uiItem);
                    f5View.setQbb6UrlListener(qbb6UrlListener);
                    FileItem itemFileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        itemFileItem = uiItem.fileItemList.get(0);
                        if (itemFileItem != null) {
                            itemFileItem.index = 0;
                        }
                    }
                    f5View.setThumb(null);
                    BTImageLoader.loadImage(getContext(), itemFileItem, f5View.getThumb());
                }
            } else if (item.itemType == 30) {
                if (view instanceof MallCrazyBuyY3View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyY3View y2ItemView = (MallCrazyBuyY3View) view;
                    y2ItemView.setInfo(uiItem);
                    y2ItemView.setQbb6UrlListener(qbb6UrlListener);
                    FileItem itemFileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        itemFileItem = uiItem.fileItemList.get(0);
                        if (itemFileItem != null) {
                            itemFileItem.index = 0;
                        }
                    }
                    y2ItemView.setThumb(null);
                    BTImageLoader.loadImage(getContext(), itemFileItem, y2ItemView.getThumb());
                }
            }  else if (item.itemType == 0) {
                // The progress bar shows only while a load-more is running, as mIsGetMore reports.
                Common.MoreItemHolder h = (Common.MoreItemHolder) view.getTag();
                if (h != null) {
                    if (mIsGetMore) {
                        h.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        h.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }

    /**
     * True once the current page finished loading or failed offline. It gates reloads so none is
     * sent while a load is still running, and reloadWebIfNeeded clears it again.
     */
    private boolean webPageLoaded = false;
    /**
     * Built in a field initializer, which runs after the superclass constructor and before the
     * constructor body, so it exists when the touch listeners are attached. distanceY is the
     * previous minus the current position, so dy is positive when the finger moves down. In web
     * mode with the top bar shown, the top margin moves by half of dy and is clamped to [0, top
     * bar height]. For example, margin 100, bar 150 and a 40 px drag down give 120; a 300 px drag
     * up gives 0.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int dy = -(int)distanceY;
            if (scrolledListener != null) {
                scrolledListener.onScrolled(dy);
            }
            if (isWebViewVisible() && showWebTopBar && webView != null) {
                int webviewTopMargin = getResources().getDimensionPixelSize(R.dimen.community_page_top_bar_height);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
                if (lp != null) {
                    double margin = dy;
                    margin = margin * 0.5;
                    int trans = (int) (lp.topMargin + margin);
                    if (trans < 0) trans = 0;
                    lp.topMargin = trans > webviewTopMargin ? webviewTopMargin : trans;
                    webView.setLayoutParams(lp);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    });
    /**
     * Set when the list starts a fling and cleared only when a fling ends with the list at its
     * top.
     */
    private boolean flinging = false;
    private int screenWidth;
    private float density;
    private ImageView headerImage;
    private boolean showWebTopBar = false;

    /**
     * When a fling ends with no content above (canListScrollDown false), the scroll listener
     * receives onIde(false). A fling that stops elsewhere leaves flinging set, so a later idle at
     * the top still reports.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if(scrollState == SCROLL_STATE_IDLE) {
            if(flinging) {
                if(!canListScrollDown()) {
                    if(scrolledListener != null) {
                        scrolledListener.onIde(false);
                    }
                    flinging = false;
                }
            }
        } else if (scrollState == SCROLL_STATE_FLING) {
            flinging = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        logVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Page name for every view log from this tab, for example "Mall_Category_12" for cid 12.
     */
    public String getPageName() {
        return "Mall_Category_" + cid;
    }

    private boolean checkCanBuyLog() {
        if (canBuyLogListener != null && canBuyLogListener.onCanBuyLog()) return true;
        return false;
    }

    private void onHeaderPassed() {
    }

    /**
     * Logs view events for rows that come into sight, only for the current tab and only when the
     * host allows it. The first callback after firstScroll logs every visible row. Later callbacks
     * work out direction and log one row: the new first row when content moves down, or the new
     * last row when the end position changes otherwise. Positions include the header, so
     * headerCount is subtracted before indexing mItems.
     */
    private void logVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (!currentTab || !checkCanBuyLog()) return;
        if (firstScroll) {
            // An empty layout pass does not use up the first-scroll log; it waits for a callback
            // with visible rows.
            if (visibleItemCount <= 0) return;
            firstScroll = false;
            int headerCount = getHeadViewCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    onHeaderPassed();
                } else {
                    logItemAt(i - headerCount);
                }
            }
        } else {
            View firstVisibleView = view.getChildAt(0);
            int top = 0;
            if (firstVisibleView == null) {
                top = 0;
            } else {
                top = firstVisibleView.getTop();
            }
            // With the same first row, direction comes from its top edge; an unchanged top keeps
            // the previous direction.
            if (firstVisibleItem == lastFirstVisibleItem) {
                if (top > lastTop) {
                    scrollingDown = true;
                } else if (top < lastTop) {
                    scrollingDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisibleItem) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }

            int headerCount = getHeadViewCount();
            if (scrollingDown) {
                if (firstVisibleItem != lastFirstVisibleItem) {
                    if(firstVisibleItem < headerCount) {
                        onHeaderPassed();
                    } else {
                        logItemAt(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // End position is exclusive. For example, previous end 12, now first 6 with 7
                // visible gives 13, so mItems index 13 - 1 - 1 = 11 is logged with one header.
                int lastVisible = firstVisibleItem + visibleItemCount;
                if (lastVisible != lastVisibleEnd) {
                    logItemAt(lastVisible - headerCount - 1);
                }
            }
            // lastTop is updated only here, so it is not refreshed by the first-scroll pass.
            lastTop = top;
        }
        lastFirstVisibleItem = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    /**
     * Number of header views in the list, or 0 before the list exists.
     */
    private int getHeadViewCount() {
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Logs one row by its index in mItems, not counting headers. Spacer, divider, more and end
     * rows are skipped. A banner logs only its selected page. C rows log the items their recycler
     * shows, X1 and F1 rows log their first item plus the ones in view, and every other row logs
     * all its items.
     */
    private void logItemAt(int index) {
        if (mItems == null || index < 0 || index >= mItems.size()) return;
        BaseItem item = mItems.get(index);
        if (item == null) return;
        if (item.itemType == 0
                || item.itemType == 1
                || item.itemType == 21
                || item.itemType == 22
                || item.itemType == 23
                || item.itemType == 24
                || item.itemType == 29
                || item.itemType == 32
                || item.itemType == 34
                ) return;
        SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
        if (item.itemType == 2) {
            List<SaleLayoutItem> layoutItems = uiItem.layoutItems;
            // selectedIndex is shared by all banner rows and is only used when it falls inside
            // this banner's item list.
            if (layoutItems != null && selectedIndex >= 0 && selectedIndex < layoutItems.size()) {
                SaleLayoutItem layoutItem = layoutItems.get(selectedIndex);
                if (layoutItem == null) return;
                long id = layoutItem.getId() == null ? 0 : layoutItem.getId();
                int dataSource = layoutItem.getDataSource() == null ? 0 : layoutItem.getDataSource();
                String logTrackInfo = layoutItem.getLogTrackInfo();
                logMallView(id, dataSource, logTrackInfo);
            }
        } else if (item.itemType == 10 || item.itemType == 9
                || item.itemType == 11) {
            List<SaleLayoutItem> layoutItems = uiItem.layoutItems;
            if (layoutItems == null || layoutItems.isEmpty()) {
                return;
            }
            if (mListView != null) {
                int fvi = mListView.getFirstVisiblePosition();
                int headViewCount = getHeadViewCount();
                // Converts the data index back to the child index on screen. For example, index 4
                // with one header and first visible position 3 gives child 2.
                int cindex = index - fvi + headViewCount;
                View itemView = mListView.getChildAt(cindex);
                // Only a child that is a BTRecyclerView is read; otherwise nothing is logged for
                // this row.
                if (itemView != null && itemView instanceof BTRecyclerView) {
                    BTRecyclerView btRecyclerView = (BTRecyclerView) itemView;
                    int fvp = btRecyclerView.getFirstVisibleItemPosition();
                    int vc = btRecyclerView.getVisibleCount();
                    for (int i = fvp; i < fvp + vc; i++) {
                        if (i < layoutItems.size()) {
                            SaleLayoutItem layoutItem = layoutItems.get(i);
                            if (layoutItem == null) continue;
                            long id = layoutItem.getId() == null ? 0 : layoutItem.getId();
                            int dataSource = layoutItem.getDataSource() == null ? 0 : layoutItem.getDataSource();
                            String logTrackInfo = layoutItem.getLogTrackInfo();
                            logMallView(id, dataSource, logTrackInfo);
                        }
                    }
                }
            }
        } else if (item.itemType == 25 || item.itemType == 15) {
            List<SaleLayoutItem> mLayoutItems = uiItem.layoutItems;
            if (mLayoutItems == null || mLayoutItems.isEmpty()) {
                return;
            }
            // The first layout item is logged before the horizontal items, even when the child
            // view cannot be found.
            SaleLayoutItem layoutItem = mLayoutItems.get(0);
            if (layoutItem != null) {
                long id = layoutItem.getId() == null ? 0 : layoutItem.getId();
                int dataSource = layoutItem.getDataSource() == null ? 0 : layoutItem.getDataSource();
                String logTrackInfo = layoutItem.getLogTrackInfo();
                logMallView(id, dataSource, logTrackInfo);
            }
            if (mListView != null) {
                int fvi = mListView.getFirstVisiblePosition();
                int headViewCount = getHeadViewCount();
                int cindex = index - fvi + headViewCount;
                View itemView = mListView.getChildAt(cindex);
                if (itemView != null && itemView instanceof MallCrazyBuyX1View) {
                    MallCrazyBuyX1View view = (MallCrazyBuyX1View) itemView;
                    int fvp = view.getFirstVisibleItemPosition();
                    int vc = view.getVisibleCount();
                    // The horizontal items start at layout item 1, so the range is shifted by one.
                    // For example, first visible 0 with 3 visible logs items 1 to 3.
                    for (int i = fvp + 1; i < fvp + vc + 1; i++) {
                        if (i < mLayoutItems.size()) {
                            SaleLayoutItem oneLayoutItem = mLayoutItems.get(i);
                            if (oneLayoutItem == null) continue;
                            long id1 = oneLayoutItem.getId() == null ? 0 : oneLayoutItem.getId();
                            int dataSource1 = oneLayoutItem.getDataSource() == null ? 0 : oneLayoutItem.getDataSource();
                            String logTrackInfo1 = oneLayoutItem.getLogTrackInfo();
                            logMallView(id1, dataSource1, logTrackInfo1);
                        }
                    }
                }
            }
        } else {
            List<SaleLayoutItem> layoutItems = uiItem.layoutItems;
            if (layoutItems == null || layoutItems.isEmpty()) {
                return;
            }
            // Items of plain rows are all logged at once, since the whole row is shown when it
            // enters view.
            for (SaleLayoutItem layoutItem : layoutItems) {
                if (layoutItem == null) continue;
                long id = layoutItem.getId() == null ? 0 : layoutItem.getId();
                int dataSource = layoutItem.getDataSource() == null ? 0 : layoutItem.getDataSource();
                String logTrackInfo = layoutItem.getLogTrackInfo();
                logMallView(id, dataSource, logTrackInfo);
            }
        }
    }



    /**
     * Sends a "View" event under this tab's page name with the item's track info.
     */
    private void logMallView(long id, int dataSource, String logTrackInfo) {
        AliAnalytics.logMallV3(getPageName(), "View", logTrackInfo);
    }

        /**
         * Steps back in web history only; in list mode, or with no history, nothing happens.
         */
        public void goBack() {
        if (isWebViewVisible() && webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * True only in web mode with web history to go back to.
     */
    public boolean canGoBack() {
        if (isWebViewVisible() && webView != null && webView.canGoBack()) {
            return true;
        }
        return false;
    }

    /**
     * Reloads only after the previous load has finished; the flag stays false until
     * onPageFinished, progress 100 or an offline error sets it again.
     */
    private void reloadWebIfNeeded() {
        if (webPageLoaded) {
            webPageLoaded = false;
            if (webView != null) {
                webView.reload();
            }
        }
    }

    public String getCid() {
        return String.valueOf(cid);
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * Pull-to-refresh reloads the page in web mode, or requests the first page with start 0 in
     * list mode; that response replaces the list.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (isWebViewVisible()) {
            reloadWebIfNeeded();
        } else {
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            mgr.requestGroupByCid(cid, 0, index, true, false);
        }
    }

    /**
     * Starts a load-more only in state 0, so a refresh or another load-more in progress blocks it.
     * It moves to state 3 and stores the returned request id, so the matching response is appended
     * using the stored start and index.
     */
    @Override
    public void onBTMore() {
        if (mState == 0) {
            setState(3, false, false, true);
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            requestId =mgr.requestGroupByCid(cid, start, index, false, false);

        }
    }

    /**
     * canScrollVertically(-1) is true when there is content above, meaning the list is not at its
     * top.
     */
    public boolean canListScrollDown() {
        if (mListView != null && mListView.canScrollVertically(-1)) {
            return true;
        } else {
            return false;
        }
    }

        /**
         * Same test for the web view: true when the page is scrolled away from its top.
         */
        public boolean caWebViewScrollDown() {
        if (webView != null && webView.canScrollVertically(-1)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * canScrollVertically(1) is true when there is content below, meaning the list is not at its
     * bottom.
     */
    public boolean canListScrollUp() {
        if (mListView != null && mListView.canScrollVertically(1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test for the web view: true when more of the page lies below.
     */
    public boolean caWebViewScrollUp() {
        if (webView != null && webView.canScrollVertically(1)) {
            return true;
        } else {
            return false;
        }
    }

}
