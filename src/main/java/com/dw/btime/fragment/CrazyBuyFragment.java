/*
 * Shows the mall either as one web page or as a pager of category lists with a top tab bar.
 * loadMallMain picks the mode from the cached main URL or the cached category list, then asks for
 * fresh categories. The category-list message handler stores the returned URL and switches between
 * web mode and tab mode. The fields state, needReload and categoryRequestId are shared by the
 * lifecycle methods, the retry and pull-to-refresh handlers, and the message handlers. Each tab's
 * MallCrazyBuyListView calls back into this fragment to report scrolling, which slides the top
 * bar, and to report link clicks and logging checks.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTWebFileChooser;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.OnScrolledListener;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.sale.SaleCategory;
import com.dw.btime.dto.mall.sale.SaleCategoryListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.MallCrazyBuyTagActivity;
import com.dw.btime.mall.view.MallCrazyBuyListView;
import com.dw.btime.mall.view.MallCrazyBuyTopView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.WebViewEx;
import com.dw.btime.view.dialog.BTDialog;

import java.util.List;

/**
 * Implements the listeners that every page built by CategoryPagerAdapter and the top bar are wired
 * to, so all of their events come back to this fragment.
 */
public class CrazyBuyFragment extends BaseListFragment implements OnScrolledListener, MallCrazyBuyListView.OnBTUrlLoadListener,
        MallCrazyBuyListView.OnCanBuyLogListener, MallCrazyBuyTopView.OnTopCatListener, IQbb6UrlListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crazy_buy_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs here, so every view field is bound before onActivityCreated starts
        // loading data into them.
        initViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Clearing the adapter makes updateAdapter build a new CategoryPagerAdapter and attach it
        // to the pager of this view, instead of updating one that no pager holds.
        adapter = null;
        // screenWidth and helpTextWidth must be set before loadMallData, because updateTabs uses
        // them to decide whether the tabs fit the screen.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        measureHelpText();
        super.onActivityCreated(savedInstanceState);
        loadMallData();
    }

    private void loadMallData() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        // The mami type is set to 2 while this fragment lives and set back to 0 in onDestroy.
        mgr.setMamiType(2);
        mgr.requestGoodsCount();
        loadMallMain();
    }

    /**
     * Returns false when the parent is not a LifeFragment, so onResume and onPause then skip all
     * their work.
     */
    private boolean isParentCurrentTab() {
        boolean isParentCurrentTab = false;
        Fragment parent = getParentFragment();
        if(parent != null && parent instanceof LifeFragment) {
            LifeFragment lifeFragment = (LifeFragment) parent;
            isParentCurrentTab = lifeFragment.isCurrentTab();
        }
        return isParentCurrentTab;
    }

    private boolean isParentMallTab() {
        boolean isMallCurrentTab = false;
        Fragment parent = getParentFragment();
        if(parent != null && parent instanceof LifeFragment) {
            LifeFragment lifeFragment = (LifeFragment) parent;
            isMallCurrentTab = lifeFragment.isMallTab();
        }
        return isMallCurrentTab;
    }

    /**
     * Returns null outside a LifeFragment; the web scroll listener checks for this before it
     * updates the bottom line.
     */
    private LifeFragment getParentLifeFragment() {
        Fragment parent = getParentFragment();
        if(parent != null && parent instanceof LifeFragment) {
            return (LifeFragment) parent;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the parent tab is not current, nothing is refreshed and lastPageTime and logPending
        // stay unchanged, which matches the same guard in onPause.
        if (!isParentCurrentTab())
            return;
        notifyWebViewState();
        updateOperatorIcon();
        resumeTabViews();
        Flurry.logEvent("Open Tab Mall");
        // The cached cart count is shown right away; the /mall/v4/goods/count handler replaces it
        // when the request from loadMallData returns.
        int count = BTEngine.singleton().getConfig().getMallCartCount();
        notifyGoodsCount(count);
        refreshCategoriesIfStale();
        refreshByTabClick();

        // Starts the page-read timer. logPending lets onPause send at most one Page_Read log for
        // each resume.
        lastPageTime = SystemClock.elapsedRealtime();
        logPending = true;
    }

    private void refreshCategoriesIfStale() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        long time = mgr.getLastCategoryRefreshTime();
        // The check uses wall-clock milliseconds. For example, a refresh 90 minutes ago gives
        // 5,400,000 ms, which is more than 3,600,000, so a request is sent.
        if ((System.currentTimeMillis() - time) > 60 * 60 * 1000) {
            // only refresh the category cache if its last refresh was over 1 hour ago
            if (categoryRequestId == 0) {
                // A non-zero id marks a request still in flight; the category-list handler sets it
                // back to 0, so this path never stacks a second request.
                categoryRequestId = mgr.requestCategories();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (!isParentCurrentTab())
            return;
        pauseTabViews();
        notifyWebViewState();
        // The duration is measured from the resume. For example, resumed at 10,000 ms and paused
        // at 25,000 ms gives the string "15000" in the extra info.
        if (logPending && !TextUtils.isEmpty(getPageName()) && isParentMallTab()) {
            AliAnalytics.logMallV3(getPageName(), "Page_Read", getLogTrackInfo2(currentTab),
                    AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(SystemClock.elapsedRealtime() - lastPageTime), null, null, null));
            logPending = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        mgr.setMamiType(0);
        if (viewPager != null) {
            // Detaching the adapter before dropping it lets the pager let go of its category
            // pages.
            viewPager.setAdapter(null);
        }
        adapter = null;
        if (topBar != null) {
            topBar.uninitialize();
        }
        mgr.removeMoreGroupCache();
        if (webView != null) {
            webView.onDestroy();
        }

        // Removes a pending ResetStateTask so it cannot call setState after the fragment is
        // destroyed.
        if (resetTask != null && MyApplication.mHandler != null) {
            MyApplication.mHandler.removeCallbacks(resetTask);
        }

        if (fileChooser != null) {
            fileChooser.unInitBTWebFileChooser();
        }
    }

    @Override
    public void setState(int state, boolean headerEnable, boolean likeRetry, boolean swipeEnable) {
        // The state is stored so the empty-view click handler can tell whether it is idle. LOADING
        // shows the progress view, and shows the refresh bar only in web mode. REFRESH_DISABLED
        // turns pull-to-refresh off. REFRESHING starts the bar's animation only when headerEnable
        // is false, passing the inverse of likeRetry. Any other value, STATE_INIT included,
        // finishes the refresh and sets swipe from swipeEnable.
        this.state = state;
        if (state == STATE_LOADING) {
            if (mUpdateBar != null)
                mUpdateBar.setVisibility(isWebVisible() ? View.VISIBLE : View.GONE);
            if (mProgress != null)
                mProgress.setVisibility(View.VISIBLE);
        } else if (state == STATE_REFRESH_DISABLED) {
            if (mUpdateBar != null)
                mUpdateBar.setRefreshEnabled(false);
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
        } else if (state == STATE_REFRESHING) {
            if (!headerEnable && mUpdateBar != null)
                mUpdateBar.startRefresh(!likeRetry);
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(isWebVisible() ? View.VISIBLE : View.GONE);
                mUpdateBar.setRefreshEnabled(swipeEnable);
                mUpdateBar.finishRefresh();
            }
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean showProgress, String text) {
        // With no context the fragment is detached, so the empty view is left as it is.
        if (getContext() == null) return;
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), visible, showProgress, text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while offline do nothing, so the empty view stays up until a tap happens
                // with a network.
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    return;
                }
                // Retry only acts when idle. In web mode it reloads only if needReload is set,
                // which happens after a page finished or failed while offline. In tab mode it
                // requests the categories again.
                if (state == STATE_INIT) {
                    if (isWebVisible()) {
                        if (needReload) {
                            needReload = false;
                            if (webView != null) {
                                webView.reload();
                                setState(STATE_LOADING, true, false, true);
                                setEmptyVisible(false, false, null);
                            }
                        }
                    } else {
                        MallMgr mgr = BTEngine.singleton().getMallMgr();
                        mgr.requestCategories();
                        setState(STATE_LOADING, true, false, false);
                    }
                }
            }
        });
    }

    /**
     * Scrolls and refreshes every category page the pager currently holds.
     */
    public void refreshByTabClick() {
        refreshAllListViews();
    }

    /**
     * Lighter than refreshByTabClick: it only refreshes categories that are over an hour old and
     * updates the operator icon.
     */
    public void refreshOnTabClickIfNeed() {
        refreshCategoriesIfStale();
        updateOperatorIcon();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is used first by the current category page, then by the web history; false lets
            // the host handle it.
            return handleBackPress();
        }
        return false;
    }

    private void refreshAllListViews() {
        if ( viewPager == null ) {
            return;
        }
        // Only the pager's attached children are visited, which is the current page and up to two
        // pages on each side under setOffscreenPageLimit(2).
        int count = viewPager.getChildCount();
        for ( int i = 0; i < count; i++ ) {
            View view = viewPager.getChildAt(i);
            if ( view != null && view instanceof MallCrazyBuyListView) {
                ((MallCrazyBuyListView)view).scrollAndRefresh();
            }
        }
    }

    private void selectTab( int cat ) {
        if ( viewPager == null ) {
            return;
        }

        // A page's tag is the position it was given in instantiateItem, and it is compared against
        // the selected position cat.
        int tag = -1;
        int count = viewPager.getChildCount();
        for ( int i = 0; i < count; i++ ) {
            View view = viewPager.getChildAt(i);
            if ( view != null && view instanceof MallCrazyBuyListView ) {
                try {
                    tag = (Integer)view.getTag();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Every attached page learns whether it is the selected one. It is also told to
                // use a single top item when the top bar is hidden, which is the one-category
                // layout.
                if ( tag == cat ) {
                    ((MallCrazyBuyListView)view).setCurrentTab(true);
                }
                else {
                    ((MallCrazyBuyListView)view).setCurrentTab(false);
                }
                ((MallCrazyBuyListView)view).setOnlyOneTopItem(!isTopBarVisible());
            }
        }
    }

    private void pauseTabViews() {
        if ( viewPager == null ) {
            return;
        }

        int count = viewPager.getChildCount();
        for ( int i = 0; i < count; i++ ) {
            View view = viewPager.getChildAt(i);
            if ( view != null && view instanceof MallCrazyBuyListView ) {
                ((MallCrazyBuyListView)view).onPause();
            }
        }
    }

    private void resumeTabViews() {
        if ( viewPager == null ) {
            return;
        }

        int count = viewPager.getChildCount();
        for ( int i = 0; i < count; i++ ) {
            View view = viewPager.getChildAt(i);
            if ( view != null && view instanceof MallCrazyBuyListView ) {
                ((MallCrazyBuyListView)view).onResume();
            }
        }
    }

    /**
     * Web mode is used when a main URL is cached. Otherwise the cached categories are shown as
     * tabs, or a loading state is shown if there are none. In every case a fresh category request
     * follows, unless one is pending, so the handler can switch mode with new data.
     */
    private void loadMallMain() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        String url = BTEngine.singleton().getConfig().getMallMainUrl();
        if ( !TextUtils.isEmpty(url) ) {
            showWebMode();
            loadWebUrl(url);
        }
        else {
            List<SaleCategory> categories = mgr.getSaleCategoryList();
            if ( categories == null || categories.isEmpty() ) {
                // Nothing is cached yet, so the loading state waits for the category-list message.
                setState(STATE_LOADING, false, true, false);
            }
            else {
                showTabMode();
                setState(STATE_INIT, false, false, false);
                // The adapter is set before the tabs, so the pager already has pages when the top
                // bar selects one through onCatInited.
                updateAdapter(categories);
                updateTabs(categories);
            }
        }

        if ( categoryRequestId == 0 ) {
            categoryRequestId = mgr.requestCategories();
        }
    }

    /**
     * STATE_INIT is the idle state that setState reaches through its final branch; showWebMode
     * passes it as the literal 0.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_REFRESH_DISABLED = 3;

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh only reloads the web page, and only after a load has finished or failed;
        // in tab mode it does nothing here.
        if (isWebVisible() && needReload) {
            needReload = false;
            if (webView != null) {
                webView.reload();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/v4/goods/count", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing response body or a null count is shown as 0.
                if (isMessageOK(msg)) {
                    MallGoodsCountRes data = (MallGoodsCountRes) msg.obj;
                    int count = 0;
                    if (data != null) {
                        Integer countInt = data.getCount();
                        if (countInt != null) {
                            count = countInt;
                        }
                    }
                    notifyGoodsCount(count);
                }
            }
        });
        registerMessageReceiver("/mall/v4/sale/category/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state is reset first, so the loading indicator ends whatever the result.
                // Swipe stays enabled only in web mode.
                setState(STATE_INIT, false, false, isWebVisible());
                MallMgr mgr = BTEngine.singleton().getMallMgr();
                // The list is read from the manager before the result is checked, so a failed
                // request can still fall back to cached categories.
                List<SaleCategory> categories = mgr.getSaleCategoryList();
                // Clears the pending marker so refreshCategoriesIfStale and loadMallMain can send
                // the next request.
                categoryRequestId = 0;
                if (isMessageOK(msg)) {
                    SaleCategoryListRes data = (SaleCategoryListRes) msg.obj;
                    boolean searchSupported;
                    // With no response body the URL stays empty, which selects tab mode below.
                    String url = "";
                    if (data != null) {
                        url = data.getUrl();
                        Boolean searchSupport = data.getSearchSupport();
                        searchSupported = (searchSupport != null) ? searchSupport : false;
                        BTEngine.singleton().getConfig().setMallSearchSupport(searchSupported, false);
                    }
                    String oldUrl = BTEngine.singleton().getConfig().getMallMainUrl();
                    // The new URL is stored even when empty, so the next loadMallMain picks the
                    // same mode.
                    BTEngine.singleton().getConfig().setMallMainUrl(url);
                    if ( TextUtils.isEmpty(url) ) {
                        showTabMode();
                        updateAdapter(categories);
                        updateTabs(categories);
                    }
                    else {
                        // An unchanged non-empty URL leaves the current page alone. Only a new
                        // URL, or one that was empty before, loads again.
                        if ( (webView == null) || (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(url)) ) {
                            showWebMode();
                            loadWebUrl(url);
                        }
                    }
                } else if (categories == null || categories.isEmpty()) {
                    // The request failed and nothing is cached, so the empty view is shown with a
                    // progress indicator.
                    setEmptyVisible(true, true, null);
                }
            }
        });
    }

    private int measureCategoryName(String catName) {
        if (TextUtils.isEmpty(catName)) return 0;
        // Estimates width from character count, multiplying before dividing to keep integer
        // precision. For example, helpTextWidth 40 and the name " Toys " give 40 * 4 / 2 = 80
        // after trimming.
        return helpTextWidth * catName.trim().length() / 2;
    }

    /**
     * Total width of the category names plus their item padding; also stores
     * the width of the names alone in categoryNamesWidth.
     */
    private int calcCategoriesWidth(List<SaleCategory> categories) {
        // Example: three names of 80 px each with item padding 10 give categoryNamesWidth 240 and
        // a return of 240 + 3*20 + 20 = 320. An empty or null list returns 0 and leaves
        // categoryNamesWidth unchanged.
        int width = 0;
        int items = 0;
        if (categories == null || categories.isEmpty()) {
            return width;
        }
        for (SaleCategory category : categories) {
            if (category == null || TextUtils.isEmpty(category.getName())) continue;
            width += measureCategoryName(category.getName());
            items++;
        }
        categoryNamesWidth = width;
        return width + items * getResources().getDimensionPixelSize(R.dimen.community_page_top_bar_item_padding) * 2 + getResources().getDimensionPixelSize(R.dimen.community_page_top_bar_item_padding) * 2;
    }

    private void measureHelpText() {
        Paint textPaint = new TextPaint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.mall_text_measure_size));
        // Measures a fixed resource string at the mall measuring size once. The fragment must be
        // attached, because getResources is used.
        helpTextWidth = (int) textPaint.measureText(getResources().getString(R.string.str_mall_measure_help));
    }

    private boolean isWebVisible() {
        // Web mode is defined by the web view's visibility, and the retry, refresh, state and back
        // logic all branch on it.
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    private boolean canWebGoBack() {
        return isWebVisible() && webView != null && webView.canGoBack();
    }

    private boolean handleBackPress() {
        if (listCanGoBack())
            return true;
        if (canWebGoBack()) {
            if (webView != null)
                webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Besides checking, this performs the back step on the current category page when that page
     * can go back.
     */
    private boolean listCanGoBack() {
        if ( viewPager != null ) {
            View view = findTabView(viewPager.getCurrentItem());
            if ( view == null )
                return false;
            if ( view instanceof MallCrazyBuyListView ) {
                MallCrazyBuyListView listView = (MallCrazyBuyListView)view;
                if ( listView.canGoBack() ) {
                    listView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both listeners are set again on every load, replacing the ones from the previous call.
     */
    private void loadWebUrl(String url) {
        if (webView == null) {
            return;
        }

        webView.setOnScrollChangedListener(new WebViewEx.OnScrollChangedListener() {
            @Override
            public void OnScrollChanged(int l, int t, int oldl, int oldt) {
                // Keeps the last vertical web scroll for getOffset and passes it to the parent's
                // title-bar bottom line.
                scrollOffset = t;
                if(getParentLifeFragment() != null) {
                    BtBottomLineHelper.displayTitleBarBottomLine(0, t, 0, t, getParentLifeFragment().getBottomLineView());
                }
            }
        });

        webView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public boolean shouldLoadingBTUrl(WebViewEx webViewEx, BTUrl url) {
                // BT links in the page go through loadBTUrl with the current page name, and its
                // result decides whether the page handled them.
                return loadBTUrl(url, null, 1, getPageName());
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
                // Returning false leaves ordinary URLs to the WebView itself.
                return false;
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors while online are ignored. Offline errors set needReload so that retry or
                // pull-to-refresh can reload the page.
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    needReload = true;
                    setEmptyVisible(true, true, null);
                }
            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                // A finished page makes pull-to-refresh able to reload, and schedules the delayed
                // return to idle.
                needReload = true;
                scheduleStateReset();
            }

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {
                // Reaching 100% only schedules the reset when onPageFinished has not already set
                // needReload, so one load does not schedule it twice from here.
                if(newProgress == 100 && !needReload) {
                    needReload = true;
                    scheduleStateReset();
                }
            }
        });
        // The tracking id is added to the URL before loading.
        url = Utils.addTrackIdToURL(getContext(), url);
        webView.loadUrl(url);
        setEmptyVisible(false, false, null);
    }

    private void scheduleStateReset() {
        if (MyApplication.mHandler != null) {
            // Debounces the reset. Every call removes the pending task and posts it again 200 ms
            // later, so if the page finishes at t and progress hits 100 at t+50, the state becomes
            // idle once, at t+250. Nothing happens when there is no application handler.
            if (resetTask == null) {
                resetTask = new ResetStateTask();
            }
            MyApplication.mHandler.removeCallbacks(resetTask);
            MyApplication.mHandler.postDelayed(resetTask, 200);
        }
    }

    /**
     * Passes the call to the web view, whose isResumed callback from initViews reports whether
     * this fragment is really showing.
     */
    public void notifyWebViewState() {
        if (webView != null) {
            webView.notifyWebViewState();
        }
    }

    public void notifyWebViewState(boolean force) {
        if (webView != null) {
            webView.notifyWebViewState(force);
        }
    }

    /**
     * Holds the last web scroll position; tab mode does not update it.
     */
    public int getOffset() {
        return scrollOffset;
    }

    private void showWebMode() {
        setViewVisible(webView, true);
        setViewVisible(mUpdateBar, true);
        setViewVisible(topBar, false);
        setViewVisible(viewPager, false);
        // Web mode starts idle with swipe-to-refresh enabled.
        setState(0, false, false , true);
    }

    /**
     * Unlike showWebMode it leaves the state alone; callers set it themselves.
     */
    private void showTabMode() {
        setViewVisible(webView, false);
        setViewVisible(mUpdateBar, false);
        setViewVisible(topBar, true);
        setViewVisible(viewPager, true);
    }

    /**
     * Only moves between VISIBLE and GONE. Showing also turns INVISIBLE into VISIBLE, while hiding
     * leaves an INVISIBLE view as it is.
     */
    private void setViewVisible(View view, boolean visible) {
        if ( view == null )
            return;

        int viewVisibility = view.getVisibility();
        if ( visible ) {
            if ( viewVisibility == View.INVISIBLE ||
                    viewVisibility == View.GONE ) {
                view.setVisibility(View.VISIBLE);
            }
        }
        else {
            if ( viewVisibility == View.VISIBLE ) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The icon follows Utils.isOperator each time onResume or refreshOnTabClickIfNeed runs.
     */
    private void updateOperatorIcon() {
        if (operatorIcon == null)
            return;
        if (Utils.isOperator())
            operatorIcon.setVisibility(View.VISIBLE);
        else
            operatorIcon.setVisibility(View.GONE);
    }

    private MallCrazyBuyTopView topBar;

    /**
     * The layout ids are looked up without null checks, so crazy_buy_page must contain every view
     * bound here.
     */
    private void initViews() {
        topBar = (MallCrazyBuyTopView) findViewById(R.id.top_group);
        topBar.setOnTopCatClickListener(CrazyBuyFragment.this);
        mEmpty = findViewById(R.id.empty);
        TextView retryTV = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
        retryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry text reruns the whole mode choice and category request.
                loadMallMain();
            }
        });
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        webView = (WebViewEx) findViewById(R.id.webview);
        webView.setOnWebViewStateCallBack(new WebViewEx.OnWebViewStateCallBack() {
            @Override
            public boolean isResumed() {
                // The web view counts as active only when the parent tab is current, the mall tab
                // is selected and this fragment is resumed.
                return isParentCurrentTab() && isParentMallTab() && CrazyBuyFragment.this.isResumed();
            }
        });
        fileChooser = new BTWebFileChooser(this, webView);
        operatorIcon = (ImageView) findViewById(R.id.oper_iv);
        updateOperatorIcon();
        operatorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isOperator()) {
                    showCateEntryDialog();
                }
            }
        });

        viewPager = (ExtendedViewPager)findViewById(R.id.viewpager);
        // Keeps up to two pages on each side of the current one attached, and these are the only
        // pages that findTabView, selectTab and the refresh loops can reach.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setScrollable(false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {

                // currentTab still holds the previous position here, so this Page_Read log carries
                // the track info of the page being left, timed since lastPageTime.
                if(isParentMallTab()) {
                    AliAnalytics.logHitPageEvent(getPageName(), AliAnalytics.getReferPageName(), SystemClock.elapsedRealtime()-lastPageTime, null);
                    AliAnalytics.logMallV3(getPageName(), "Page_Read", getLogTrackInfo2(currentTab),
                            AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(SystemClock.elapsedRealtime() - lastPageTime), null, null, null));
                }

                // The timer and currentTab restart for the new page, then the top bar and the
                // pages' current flags follow the selection.
                lastPageTime = SystemClock.elapsedRealtime();
                currentTab = position;
                if ( topBar != null ) {
                    topBar.update(position);
                }
                selectTab(position);
            }
        });
    }

    @Override
    public boolean onCanBuyLog() {
        return isParentMallTab();
    }

    /**
     * An empty or null list leaves the current adapter and its pages untouched.
     */
    private void updateAdapter(List<SaleCategory> categories) {
        if ( categories == null || categories.isEmpty() ) {
            return;
        }

        if ( adapter == null ) {
            adapter = new CategoryPagerAdapter(categories);
            if ( viewPager != null ) {
                viewPager.setAdapter(adapter);
            }
        }
        else {
            adapter.setCategories(categories);
            // Because getItemPosition returns POSITION_NONE, this rebuilds every attached page
            // with the new categories.
            adapter.notifyDataSetChanged();
        }
    }

    private void updateTabs( List<SaleCategory> categories ) {
        // No categories shows the empty view without a progress indicator.
        if ( categories == null || categories.isEmpty() ) {
            setEmptyVisible(true, false, null);
            return;
        }

        setEmptyVisible(false, false, null);
        if (topBar == null ) {
            return;
        }
        // A single category hides the top bar and selects page 0 after the pending layout, since
        // no tab click will ever select it.
        if (categories.size() == 1) {
            setTopBarVisible(false);
            if (viewPager != null) {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(0, false);
                        selectTab(0);
                    }
                });
            }
        } else {
            setTopBarVisible(true);
            // the tabs fit on one screen, so spread the spare width over them
            boolean fitScreen = (screenWidth - calcCategoriesWidth(categories)) > 10;
            int paddingVertical = getResources().getDimensionPixelSize(R.dimen.community_page_top_bar_item_padding);
            // Continuing the example: (1080 - 600 - 40) / (4 * 2) = 55 px of padding on each side
            // of every tab. When the tabs don't fit, the padding is 0.
            int padding = fitScreen ? (screenWidth - categoryNamesWidth - 2 * paddingVertical) / (categories.size() * 2) : 0;
            topBar.initialize(categories, fitScreen, padding);
        }
    }

    private void setTopBarVisible(boolean visible) {
        if (topBar == null) {
            return;
        }

        // Uses the same visibility rule as setViewVisible.
        int viewVisibility = topBar.getVisibility();
        if ( visible ) {
            if ( viewVisibility == View.INVISIBLE ||
                    viewVisibility == View.GONE ) {
                topBar.setVisibility(View.VISIBLE);
            }
        }
        else {
            if ( viewVisibility == View.VISIBLE ) {
                topBar.setVisibility(View.GONE);
            }
        }
    }

    private boolean isTopBarVisible() {
        return topBar != null && topBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the refresh bar to idle 200 ms after the last page event, then clears resetTask so
     * the next scheduleStateReset builds a new task.
     */
    class ResetStateTask implements Runnable {

        private ResetStateTask() {
        }

        @Override
        public void run() {
            setState(STATE_INIT, false, false, true);
            resetTask = null;
        }
    }

    /**
     * The listener receives cart counts from onResume and from the goods-count message.
     */
    public void setOnShouldShowGoodsCountListener(LifeFragment.OnShouldShowGoodsCountListener listener) {
        goodsCountListener = listener;
    }

    private void notifyGoodsCount(int count) {
        if ( goodsCountListener != null ) {
            goodsCountListener.shouldShowGoods(count);
        }
    }

    /**
     * Returns the first attached page whose tag equals the given position. It returns null when
     * that page is not attached or there is no pager.
     */
    private View findTabView( int tag ) {
        if ( viewPager == null ) {
            return null;
        }

        int retTag = -1;
        int count = viewPager.getChildCount();
        for ( int i = 0; i < count; i++ ) {
            View view = viewPager.getChildAt(i);
            if ( view == null || view.getTag() == null ) {
                continue;
            }
            try {
                retTag = (Integer)view.getTag();
            }
            catch (Exception ex) {}
            if ( retTag == tag ) {
                return view;
            }
        }
        return null;
    }

    /**
     * Falls back to "Mall_Main" in web mode or when the current page is not attached; otherwise it
     * uses that page's own name.
     */
    @Override
    public String getPageName() {
        if ( viewPager != null ) {
            View view = findTabView(viewPager.getCurrentItem());
            if ( view == null || !(view instanceof MallCrazyBuyListView) ) {
                return "Mall_Main";
            }
            return ((MallCrazyBuyListView)view).getPageName();
        }
        return "Mall_Main";
    }

    /**
     * Returns null when the page at that position is not attached.
     */
    private String getLogTrackInfo2(int cat) {
        View view = findTabView(cat);
        if ( view == null || !(view instanceof MallCrazyBuyListView) ) {
            return null;
        }
        return ((MallCrazyBuyListView)view).getLogTrackInfo();
    }

    @Override
    public void onQbb6Click(long id, String uri, int provider, String appLogContent) {
        // Empty URIs are ignored. A URI that parses as a BTUrl is handled in the app; any other
        // opens the Help activity as a web page with title type 1.
        if (!TextUtils.isEmpty(uri)) {
            logClick(appLogContent);
            BTUrl btUrl = BTUrl.parser(uri);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 1, getPageName());
            } else {
                Intent intent = new Intent(getActivity(), Help.class);
                intent.putExtra("webview_url", uri);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCatItemClick(int cat) {
        // Jumps without animation, and selectTab updates the pages' current flags at once instead
        // of waiting for onPageSelected.
        if ( viewPager != null ) {
            viewPager.setCurrentItem(cat, false);
        }
        selectTab(cat);
    }

    @Override
    public void onCatInited(final int cat) {
        if ( viewPager != null ) {
            // Posted so the jump runs after the top bar's and pager's pending layout.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(cat, false);
                    selectTab(cat);
                }
            });
        }
    }

    @Override
    public boolean loadBTurl(BTUrl url) {
        return loadBTUrl(url, null, 1, getPageName());
    }

    private void logClick(String appLogContent) {
        if (isParentMallTab()) {
            AliAnalytics.logMallV3(getPageName(), "Click", appLogContent);
        }
    }

    /**
     * Operator-only dialog that opens a tag page by id. An empty id shows a tip. An id that is not
     * a number makes Long.valueOf throw, which is caught, and nothing opens.
     */
    private void showCateEntryDialog() {
        if (getActivity() == null) return;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_cate_entry, null);
        final EditText etId = (EditText) view.findViewById(R.id.et_cid);
        final EditText etName = (EditText) view.findViewById(R.id.et_name);
        BTDialog.showCommonDialog(getActivity(), R.string.str_prompt, 0, view, true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        final String idStr = etId.getText().toString();
                        final String name = etName.getText().toString();
                        if (TextUtils.isEmpty(idStr)) {
                            CommonUI.showTipInfo(getActivity(), R.string.ip_empty);
                            return;
                        }
                        try {
                            Intent intent = new Intent(getActivity(), MallCrazyBuyTagActivity.class);
                            intent.putExtra("id", Long.valueOf(idStr));
                            intent.putExtra("title", name);
                            intent.putExtra("operator", true);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        // do nothing
                    }
                }

        );
    }

    public void addPageReadLog() {
        // Logs a Mall_Main Page_Read using the base class's mLogTrack and getDuration.
        AliAnalytics.logPageEvent("Mall_Main", "Page_Read", mLogTrack,
                AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }

    public void resetStartTime() {
        // Resets mFragmentStartTime, a base-class field, to the current elapsed time.
        mFragmentStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Builds one MallCrazyBuyListView per category. setCategories replaces the list by reference,
     * and callers then call notifyDataSetChanged.
     */
    class CategoryPagerAdapter extends PagerAdapter {
        private List<SaleCategory> categories = null;

        CategoryPagerAdapter(List<SaleCategory> categories) {
            this.categories = categories;
        }

        void setCategories(List<SaleCategory> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return (categories == null) ? 0 : categories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so each data change destroys and rebuilds
            // all attached pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A null category returns null without adding any view to the container.
            SaleCategory cat = categories.get(position);
            if (cat == null) {
                return null;
            }
            MallCrazyBuyListView view = new MallCrazyBuyListView(getContext());
            view.setViewpager(viewPager);
            // The position tag is what findTabView, selectTab and the lookups for page name and
            // logging match against.
            view.setTag(position);
            view.onCreate(getTabActivity(), cat);
            view.setIQbb6UrlListener(CrazyBuyFragment.this);
            view.setBTUrlListener(CrazyBuyFragment.this);
            view.setOnCanBuyLogListener(CrazyBuyFragment.this);
            view.setScrolledListener(CrazyBuyFragment.this);
            // Insertion order in the container doesn't matter, because pages are found by tag and
            // not by index.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is destroyed before it is removed; any exception from onDestroy is dropped
            // so that removal still happens.
            if (object != null) {
                try {
                    ((MallCrazyBuyListView) object).onDestroy();
                } catch (Exception e) {
                }

                container.removeView((View) object);
            }
        }
    }

    private ImageView operatorIcon;
    private ExtendedViewPager viewPager;
    private CategoryPagerAdapter adapter;
    private WebViewEx webView;
    /**
     * Width of the reference string measured in measureHelpText, and the unit used by
     * measureCategoryName.
     */
    private int helpTextWidth;
    private int screenWidth;
    /**
     * Width of the category names alone, set by calcCategoriesWidth and used for tab padding.
     */
    private int categoryNamesWidth;
    private long lastPageTime;
    /**
     * Set on resume and cleared after onPause logs, so each resume gives at most one Page_Read
     * from onPause.
     */
    private boolean logPending;

    private BTWebFileChooser fileChooser;
    /**
     * Position of the selected page, updated at the end of onPageSelected.
     */
    private int currentTab = 0;
    /**
     * One of the STATE_ constants, written only by setState.
     */
    private int state;
    /**
     * True once a web load has finished or failed offline; retry and pull-to-refresh reload only
     * then, and clear it first.
     */
    private boolean needReload = false;
    /**
     * Non-zero while a category request sent by this fragment is pending.
     */
    private int categoryRequestId = 0;
    private int scrollOffset;
    private ResetStateTask resetTask;
    private LifeFragment.OnShouldShowGoodsCountListener goodsCountListener;

    private boolean listCanScrollDown() {
        if ( viewPager != null ) {
            View view = findTabView(viewPager.getCurrentItem());
            if ( view != null && view instanceof MallCrazyBuyListView ) {
                MallCrazyBuyListView listView = (MallCrazyBuyListView)view;
                // The current page counts as scrollable down if either its list or its web view
                // can scroll.
                return listView.canListScrollDown() || listView.caWebViewScrollDown();
            }
        }
        return false;
    }

    private boolean listCanScrollUp() {
        if ( viewPager != null ) {
            View view = findTabView(viewPager.getCurrentItem());
            if ( view != null && view instanceof MallCrazyBuyListView ) {
                MallCrazyBuyListView listView = (MallCrazyBuyListView)view;
                return listView.canListScrollUp() || listView.caWebViewScrollUp();
            }
        }
        return false;
    }

    @Override
    public void onScrolled(int distance) {
        if ( (topBar == null ) || !isTopBarVisible() ) {
            return;
        }

        if ( !listCanScrollUp() && distance > 0 ) {
            return;
        }

        if ( !listCanScrollDown() && distance < 0 ) {
            return;
        }

        final int visibleHeight = getResources().getDimensionPixelSize(
                R.dimen.community_page_top_bar_height);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)topBar.getLayoutParams();
        if ( lp != null ) {
            int margin = (int)(lp.topMargin + 0.5f * distance);
            margin = margin > 0 ? 0 : margin;
            margin = ( margin < -visibleHeight ) ? -visibleHeight : margin;
            lp.topMargin = margin;
            topBar.setLayoutParams(lp);
        }
    }

    @Override
    public void onIde(boolean down) {
        if ( topBar == null )
            return;

        if ( listCanScrollUp() && listCanScrollDown() && !down ) {
            return;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)topBar.getLayoutParams();
        if ( lp != null ) {
            lp.topMargin = 0;
            topBar.setLayoutParams(lp);
        }
    }
}
