/*
 * Hosts the life screen of a tab activity, showing either one web page or up to three pager tabs
 * of mall and community content, as chosen by a server tab-info response. loadTabInfo uses the
 * cached response or requests one, and the '/commons/life/tab/info/get' receiver then feeds
 * applyTabInfo. applyTabInfo either loads the tab URL into the WebView or builds the LifeTabItem
 * list, which TabPagerAdapter turns into child fragments. Several values together decide the page
 * shown in setupTabs and onResume: the current pager index, the saved last tab type, the server
 * default type and a pending type handed over by the tab activity. Page changes and swipes drive
 * the search icon, post button, cart button, sale badges and analytics logs.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTWebFileChooser;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunitySearchActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.dto.commons.SubTabInfo;
import com.dw.btime.dto.commons.TabInfoRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.MallCrazyBuySearchActivity;
import com.dw.btime.mall.MallGoodsCardActivity;
import com.dw.btime.rn.MainReactFragment;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.LifeTabItem;
import com.dw.btime.view.LifeViewPager;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.WebViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tab header clicks arrive through onClick and pull-to-refresh of the web mode through
 * onDoRefresh. The pager children are reached through the crazyBuyFragment, reactFragment and
 * communityFragment fields, which TabPagerAdapter.getItem fills.
 */
public class LifeFragment extends BaseFragment implements View.OnClickListener, RefreshableView.RefreshListener{
    private View progressView;
    private LifeViewPager viewPager;
    /**
     * Index of the selected pager page, kept in step by onPageSelected. Every tab-type lookup for
     * the current page goes through it, so outside lifeTabs it makes getTabTypeByIndex yield -1.
     */
    private int currentTabIndex = 0;
    /**
     * Tabs in pager order, at most three, rebuilt in place by setupTabs. It is null until native
     * tabs have been built and stays null in web mode.
     */
    private List<LifeTabItem> lifeTabs;

    private ImageView tab1Line;
    private ImageView tab2Line;
    private TextView tab1Text;
    private TextView tab2Text;
    private View tab1;
    private View tab2;
    private TextView saleBadge1;
    private TextView saleBadge2;

    /**
     * Type codes as sent in SubTabInfo.getType. The same values are stored as the last life tab
     * and returned as item ids by TabPagerAdapter.getItemId.
     */
    private static final int TAB_TYPE_MALL = 0;
    private static final int TAB_TYPE_COMMUNITY = 1;
    private static final int TAB_TYPE_FOLLOW = 2;//我的关注

    private ImageView searchIcon;

    private ImageView lifeTitleBg;
    private RefreshableView refreshableView;

    private WebViewEx webView;
    private TitleBar titleBar;
    private ImageView tabBarLine;
    private BTWebFileChooser webFileChooser;

    private View emptyView;
    private View pageContent;

    /**
     * True from onCreate until the first onResume that runs while the life tab is current. It
     * suppresses the back-duration and Switch_Module logs in onPageSelected, because that first
     * onResume logs the switch itself with Start set to 1.
     */
    private boolean firstResume;

    private ImageView postButton;

    /**
     * True while no tab info has been applied. The tab-info receiver builds the tabs only while
     * this is set, and the empty view's retry sets it again.
     */
    private boolean awaitingTabInfo = true;
    /**
     * Set when the page reaches full progress, finishes, or fails with no network. onDoRefresh
     * reloads only when it is true, and clears it first.
     */
    private boolean webPageLoaded = false;
    /**
     * A non-empty value means the server asks for a single web page instead of native tabs.
     */
    private String tabUrl;
    /**
     * Type of the first tab the server marked selected. It starts at 0, which is TAB_TYPE_MALL,
     * and the tab-info receiver sets it to community before reading a response.
     */
    private int serverDefaultTabType;

    /**
     * Created in setupTabs when null. onCreateView and onActivityCreated null it, so the next
     * setupTabs first clears old child fragments and then attaches a fresh adapter.
     */
    private TabPagerAdapter pagerAdapter;
    private CrazyBuyFragment crazyBuyFragment;
    private CommunityFragment communityFragment;
    // 外部指定需要切换到的tab类型
    private int pendingQbburlType = -1;
    /**
     * Mirrors the server's useDefault flag. When true, onResume falls back to serverDefaultTabType
     * if no last tab is saved, and a later tab-info response clears the saved tab.
     */
    private boolean useServerDefaultTab = false;
    /**
     * Read only when a follow-type tab lands on the first page in setupTabs.
     */
    private boolean showPostButtonByDefault = true;
    private View cartView;
    private TextView cartCountView;
    private MainReactFragment reactFragment;
    /**
     * Extra 10 dp added to a button's height, so the crossfade slides the button fully below its
     * resting spot.
     */
    private int topicOffsetPx;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept after its view is destroyed, so a later call only detaches it
        // from its old parent and returns it. onViewCreated then looks up the views again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.life_fragment, container, false);
            // Makes the next setupTabs treat the tab build as a fresh pager.
            pagerAdapter = null;
            BTStatusBarUtil.layoutTitleBarRelativeParams(findViewById(R.id.tab_bar));

            emptyView = findViewById(R.id.empty);
            progressView = findViewById(R.id.progress);
            refreshableView = (RefreshableView) findViewById(R.id.update_bar);
            refreshableView.setRefreshListener(this);
            searchIcon = (ImageView) findViewById(R.id.life_search_iv);
            lifeTitleBg = (ImageView) findViewById(R.id.life_title_bg);
            webView = (WebViewEx) findViewById(R.id.webview);
            webFileChooser = new BTWebFileChooser(this, webView);
            titleBar = (TitleBar) findViewById(R.id.title_bar);
            tabBarLine = (ImageView) findViewById(R.id.tab_bar_line);
            BtBottomLineHelper.initTitleBarBottomLineGone(tabBarLine);
            pageContent = findViewById(R.id.page_content);
            viewPager = (LifeViewPager) findViewById(R.id.fragment_view_pager);
            // Keeps two pages on each side of the current one alive. With at most three tabs,
            // every child fragment stays created while swiping.
            viewPager.setOffscreenPageLimit(2);

            tab1 = findViewById(R.id.tab1);
            tab1.setOnClickListener(this);
            tab2 = findViewById(R.id.tab2);
            tab2.setOnClickListener(this);
            tab1Line = (ImageView) findViewById(R.id.tab1_line);
            tab2Line = (ImageView) findViewById(R.id.tab2_line);
            tab1Text = (TextView) findViewById(R.id.tab1_tv);
            tab2Text = (TextView) findViewById(R.id.tab2_tv);
            saleBadge1 = (TextView) findViewById(R.id.count_small1);
            saleBadge2 = (TextView) findViewById(R.id.count_small2);
            postButton = (ImageView) findViewById(R.id.iv_post);
            cartView = findViewById(R.id.cart_view);
            cartCountView = (TextView) findViewById(R.id.cart_count);
            topicOffsetPx = ScreenUtils.dp2px(getActivity(), 10.0f);
            setupListeners();
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    private void setupListeners() {
        // Opens the mall or the community search page according to the current tab type. For any
        // other type, including -1 before tabs exist, the click does nothing.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getTabTypeByIndex();
                if (type == TAB_TYPE_MALL) {
                    Intent intent = new Intent(getActivity(), MallCrazyBuySearchActivity.class);
                    startActivity(intent);
                    logLifeEvent("Open_Search", null, null);
                } else if (type == TAB_TYPE_COMMUNITY) {
                    Intent intent = new Intent(getActivity(), CommunitySearchActivity.class);
                    startActivity(intent);
                    logLifeEvent("Open_Search", null, null);
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Cached left page index and the tab types on both sides of a swipe. They are reused
            // across scroll callbacks until the left page changes.
            private int lastPosition;

            private int currentTabType = -1;
            private int nextTabType = -1;

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                BTLog.d("lifeOffset", "offset  " + offset + "   position " + position);
                // An offset of exactly 0 or 1 means no swipe is in progress between two pages, so
                // there is nothing to crossfade.
                if (offset >= 1 || offset <= 0)
                    return;
                if (lifeTabs == null) {
                    return;
                }
                // Re-reads the types when the left page changes. Because mall is 0, a mall left
                // page also re-reads on every callback. On the last page it returns before
                // touching nextTabType, since there is no right neighbour.
                if (lastPosition != position || currentTabType <= 0) {
                    LifeTabItem lifeTab = lifeTabs.get(position);
                    if (lifeTab != null) {
                        currentTabType = lifeTab.tabType;
                    }
                    lastPosition = position;
                    if (position >= lifeTabs.size() - 1) {
                        return;
                    }
                    lifeTab = lifeTabs.get(position + 1);
                    if (lifeTab != null) {
                        nextTabType = lifeTab.tabType;
                    }
                }

                // Only a swipe between a mall page and a community page crossfades. With community
                // on the left, the post button shows in the first half and the cart in the second;
                // with community on the right the order flips. The post button stays gone when the
                // community fragment has no topic view.
                if (currentTabType == TAB_TYPE_MALL || nextTabType == TAB_TYPE_MALL) {
                    if (TAB_TYPE_COMMUNITY == currentTabType) {
                        crossfadeTabViews(postButton, !isTopicViewShown(), cartView, false, offset);
                    } else if (TAB_TYPE_COMMUNITY == nextTabType) {
                        crossfadeTabViews(cartView, false, postButton, !isTopicViewShown(), offset);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Hides the title bar's bottom line; the mall branch below may show it again from
                // the child's scroll offset.
                BtBottomLineHelper.initTitleBarBottomLineGone(tabBarLine);
                // Runs before currentTabIndex changes, so the read log goes to the page being
                // left.
                addPageReadLog();
                // Logs the back duration under the detail page name of the page being left, also
                // before the index moves. This happens only on a real change after the first
                // resume.
                if (currentTabIndex != position) {
                    if (!firstResume) {
                        if (getBTActivity() != null) {
                            addBackLog(getDetailPageName(), getBTActivity().getBackDuration());
                            getBTActivity().resetBackTime();
                        }
                    }
                }
                currentTabIndex = position;
                int type = getTabTypeByIndex();
                if (!firstResume) {
                    logLifeEvent("Switch_Module", null, buildTabLogParams(type, false));
                }
                // These calls run after the index update, so they act on the newly selected tab.
                refreshOnTabClickIfNeed();
                updateTabTextStyles();
                // Persists the type rather than the index, so a later tab list in another order
                // still reselects the same kind of tab.
                if (type >= 0) {
                    BTEngine.singleton().getSpMgr().updateLastLifeTab(type);
                }
                // A non-negative cid held by the tab activity asks the community page to refresh
                // for it.
                if (getQbburlCid() >= 0 && type == TAB_TYPE_COMMUNITY && communityFragment != null) {
                    communityFragment.refreshByQbburl();
                }
                if (getTabActivity() != null) {
                    getTabActivity().showAdOverlayIfNeed();
                }

                // A community page shows search, hides the cart, and shows the post button only
                // when the community fragment reports a topic view. The translation is reset
                // because a swipe may have left the button partly offset.
                if (type == TAB_TYPE_COMMUNITY) {
                    if (communityFragment != null) {
                        communityFragment.onFragmentSelected();
                        communityFragment.resetStartTime();
                        communityFragment.resumeLog();
                        if (isTopicViewShown()) {
                            BTViewUtils.setViewVisible(postButton);
                            postButton.setTranslationY(0);
                        } else {
                            BTViewUtils.setViewGone(postButton);
                        }
                    }
                    BTViewUtils.setViewVisible(searchIcon);
                    cartView.setVisibility(View.GONE);
                    if (reactFragment != null) {
                        reactFragment.onCommunitySelected();
                    }
                } else if (type == TAB_TYPE_MALL) {
                    if (crazyBuyFragment != null) {
                        BtBottomLineHelper.displayTitleBarBottomLine(crazyBuyFragment.getOffset(), tabBarLine);
                        crazyBuyFragment.onIde(true);
                        crazyBuyFragment.resetStartTime();
                    }
                    if (reactFragment != null) {
                        BtBottomLineHelper.displayTitleBarBottomLine(reactFragment.getOffset(), tabBarLine);
                        reactFragment.onIde(true);
                        reactFragment.resetStartTime();
                    }
                    if (BTEngine.singleton().getConfig().isMallSearchSupport()) {
                        BTViewUtils.setViewVisible(searchIcon);
                    } else {
                        BTViewUtils.setViewInVisible(searchIcon);
                    }
                    cartView.setVisibility(View.VISIBLE);
                    cartView.setTranslationY(0);
                    postButton.setVisibility(View.GONE);
                }
                if (crazyBuyFragment != null) {
                    crazyBuyFragment.notifyWebViewState();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Image loading for the community fragment resumes once the pager comes to rest.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (communityFragment != null) {
                        SimpleImageLoader.with(communityFragment).resume();
                    }
                }
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a user name; without one an error dialog appears instead of the
                // new-topic page.
                if (Utils.isEmptyUserName()) {
                    CommonUI.showFixNameErrorDlg(getBTActivity(), 0, 0L);
                } else {
                    openNewTopicPage();
                    logLifeEvent("Add_Post", null, null);
                }
            }
        });

        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logMallV3(getPageName(), "Open_Cart", null);
                Intent intent = new Intent(getActivity(), MallGoodsCardActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Swaps two floating buttons during a swipe. Below offset 0.5 the first view shows, or stays
     * gone when isContainerGone is set, and the second is hidden; from 0.5 on the roles swap. The
     * shown view drops by (0.5 - |offset - 0.5|) * 2 * (height + topicOffsetPx). Example: with
     * height 120 and topicOffsetPx 30, offset 0.25 gives 0.5 * 150 = 75 px, offset 0.5 gives the
     * full 150, and offsets near 0 or 1 give about 0. So one view slides out towards the midpoint
     * and the other slides back in.
     */
    private void crossfadeTabViews(View containerView, boolean isContainerGone, View replaceView, boolean isReplaceGone, float offset) {
        if (containerView == null || replaceView == null) {
            return;
        }
        // 滑动前半段显示第一个视图，后半段显示第二个视图
        if (offset < 0.5) {
            if (isContainerGone) {
                BTViewUtils.setViewGone(containerView);
            } else {
                BTViewUtils.setViewVisible(containerView);
            }
            BTViewUtils.setViewGone(replaceView);
            float y = (0.5f - Math.abs(offset - 0.5f)) * 2 * (containerView.getHeight() + topicOffsetPx);
            containerView.setTranslationY(y);
        } else {
            if (isReplaceGone) {
                BTViewUtils.setViewGone(replaceView);
            } else {
                BTViewUtils.setViewVisible(replaceView);
            }
            BTViewUtils.setViewGone(containerView);
            float y = (0.5f - Math.abs(offset - 0.5f)) * 2 * (replaceView.getHeight() + topicOffsetPx);
            replaceView.setTranslationY(y);
        }
    }

    private void setBadgeVisible(TextView saleBadge, boolean isVisible) {
        if (isVisible) {
            BTViewUtils.setViewVisible(saleBadge);
        } else {
            BTViewUtils.setViewGone(saleBadge);
        }
    }

    /**
     * Returns the type of the selected tab. It returns -1 when tabs are not built, the index is
     * out of range or the entry is null, and callers treat -1 as no known tab.
     */
    public int getTabTypeByIndex() {
        if (lifeTabs != null && currentTabIndex >= 0 && currentTabIndex < lifeTabs.size()) {
            LifeTabItem item = lifeTabs.get(currentTabIndex);
            if (item != null) {
                return item.tabType;
            }
        }
        return -1;
    }

    /**
     * Same lookup as getTabTypeByIndex, but for any index.
     */
    private int getTabTypeAt(int index) {
        if (lifeTabs != null && index >= 0 && index < lifeTabs.size()) {
            LifeTabItem item = lifeTabs.get(index);
            if (item != null) {
                return item.tabType;
            }
        }
        return -1;
    }

    /**
     * Linear search that returns the first position holding the type, or -1 when the type is
     * absent or tabs are not built. Example: for tabs [mall, community], type 1 gives 1 and type 2
     * gives -1.
     */
    private int findPositionOfTabType(int tabType) {
        if (lifeTabs != null) {
            for (int i = 0; i < lifeTabs.size(); ++i) {
                LifeTabItem item = lifeTabs.get(i);
                if (item != null && item.tabType == tabType) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void openNewTopicPage() {
        Intent intent = new Intent(getActivity(), CommunityNewTopicActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the count on the cart, using a fixed resource string above 99. For example, 42 shows
     * "42" and 150 shows the capped string, while 0 or a negative count hides the label. Nothing
     * happens before the view is found.
     */
    public void updateCartBadge(int count) {
        if (cartCountView == null) {
            return;
        }
        if (count > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            String countStr = count > 99 ? getString(R.string.str_mall_cart_count_max) : String.valueOf(count);
            cartCountView.setText(countStr);
        } else {
            cartCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        refreshableView = (RefreshableView) findViewById(R.id.update_bar);
        refreshableView.setRefreshListener(this);
        searchIcon = (ImageView) findViewById(R.id.life_search_iv);
        lifeTitleBg = (ImageView) findViewById(R.id.life_title_bg);
        webView = (WebViewEx) findViewById(R.id.webview);
        if (webFileChooser != null) {
            webFileChooser.unInitBTWebFileChooser();
        }
        webFileChooser = new BTWebFileChooser(this, webView);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        pageContent = findViewById(R.id.page_content);
        viewPager = (LifeViewPager) findViewById(R.id.fragment_view_pager);
        viewPager.setOffscreenPageLimit(2);

        tab1 = findViewById(R.id.tab1);
        tab1.setOnClickListener(this);
        tab2 = findViewById(R.id.tab2);
        tab2.setOnClickListener(this);
        tab1Line = (ImageView) findViewById(R.id.tab1_line);
        tab2Line = (ImageView) findViewById(R.id.tab2_line);
        tab1Text = (TextView) findViewById(R.id.tab1_tv);
        tab2Text = (TextView) findViewById(R.id.tab2_tv);
        saleBadge1 = (TextView) findViewById(R.id.count_small1);
        saleBadge2 = (TextView) findViewById(R.id.count_small2);
        postButton = (ImageView) findViewById(R.id.iv_post);
        cartView = findViewById(R.id.cart_view);
        cartCountView = (TextView) findViewById(R.id.cart_count);
        topicOffsetPx = ScreenUtils.dp2px(getActivity(), 10.0f);
        setupListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nulls the adapter, so the build that follows loadTabInfo removes stale child fragments
        // first.
        pagerAdapter = null;
        if (getTabActivity() != null) {
            // A non-negative type handed over by the tab activity is kept as pendingQbburlType and
            // applied when tabs are built or on resume. The activity's copy is then reset to -1,
            // so it is used once.
            int qbburlType = getTabActivity().getQbburlType();
            if (qbburlType >= 0) {
                pendingQbburlType = qbburlType;
            }
            //用完之后需要重置
            getTabActivity().setQbburlType(-1);
        }
        loadTabInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView!=null){
            webView.onDestroy();
        }
        // Drops a pending progress hide, so it does not run after the fragment is destroyed.
        if (hideProgressTask != null)
            if (MyApplication.mHandler != null)
                MyApplication.mHandler.removeCallbacks(hideProgressTask);
        if (webFileChooser != null) {
            webFileChooser.unInitBTWebFileChooser();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When leaving the mall tab, clears its sale badge, refreshes the cart count from config
        // and pauses the React mall child. A community tab needs no work here.
        int tabType = getTabTypeByIndex();
        if ((tabType == TAB_TYPE_MALL || tabType == TAB_TYPE_COMMUNITY)) {
            if (tabType == TAB_TYPE_MALL) {
                clearSaleBadge();
                updateCartBadge(BTEngine.singleton().getConfig().getMallCartCount());
                if (reactFragment != null) {
                    reactFragment.onPause();
                    reactFragment.notifyWebViewState();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens unless the tab activity reports the life tab as current, since onResume
        // also runs while another main tab is showing.
        if(!isCurrentTab()){
            return;
        }
        if (isTopicViewShown()) {
            BTViewUtils.setViewVisible(postButton);
        } else {
            BTViewUtils.setViewGone(postButton);
        }
        // Logs Switch_Module with Start taken from firstResume, then clears the flag so
        // onPageSelected logs later switches itself.
        logLifeEvent("Switch_Module", null, buildTabLogParams(getTabTypeByIndex(), firstResume));
        firstResume = false;
        // Reselects the saved last tab type. With none saved and useServerDefaultTab set, the
        // server default type is used instead. A type absent from the current tabs leaves the
        // pager where it is.
        int lastLifeTab = BTEngine.singleton().getSpMgr().getLastLifeTab();
        if (lastLifeTab < 0 && useServerDefaultTab) {
            lastLifeTab = serverDefaultTabType;
        }
        if (lastLifeTab >= 0) {
            int position = findPositionOfTabType(lastLifeTab);
            if (position >= 0) {
                if (position != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(position, false);
                }
            }
        }
        // Picks up a type the tab activity received since the last check, then resets the
        // activity's copy.
        if (getTabActivity() != null) {
            int qbburlType = getTabActivity().getQbburlType();
            if (qbburlType >= 0) {
                pendingQbburlType = qbburlType;
            }
            //用完之后需要重置
            getTabActivity().setQbburlType(-1);
        }
        // Applies a pending type once, then clears it even when no tab matches. If its tab is
        // already selected, a community tab refreshes for the cid; otherwise the pager moves
        // there, which runs onPageSelected.
        if (viewPager != null && pendingQbburlType >= 0) {
            int position = findPositionOfTabType(pendingQbburlType);
            if (position >= 0) {
                if (position == currentTabIndex) {
                    if (pendingQbburlType == TAB_TYPE_COMMUNITY && communityFragment != null) {
                        communityFragment.refreshByQbburl();
                    }
                } else {
                    viewPager.setCurrentItem(position, false);
                }
            }
            pendingQbburlType = -1;
        }
        // After any switch above, resumes the selected child. On mall it clears the sale badge,
        // updates the cart and restarts timing for whichever mall child exists. On community it
        // refreshes the badge and resumes the community logs.
        int tabType = getTabTypeByIndex();
        if (tabType == TAB_TYPE_MALL || tabType == TAB_TYPE_COMMUNITY) {
            if (tabType == TAB_TYPE_MALL) {
                clearSaleBadge();
                updateCartBadge(BTEngine.singleton().getConfig().getMallCartCount());
                if (crazyBuyFragment != null) {
                    crazyBuyFragment.onIde(true);
                    crazyBuyFragment.resetStartTime();
                    crazyBuyFragment.notifyWebViewState();
                }
                if (reactFragment != null) {
                    reactFragment.onIde(true);
                    reactFragment.resetStartTime();
                    reactFragment.notifyWebViewState();
                }
            } else {
                refreshSaleBadge();
                if (communityFragment != null) {
                    communityFragment.resetStartTime();
                    communityFragment.resumeLog();
                }
            }
        }
        // The community red point is checked on every resume of the current tab, whichever tab is
        // selected.
        if(communityFragment != null) {
            communityFragment.checkRedPoint();
        }
    }

    /**
     * Asks the tab activity to recompute its life count after a badge change.
     */
    private void updateLifeCount(){
        if(getTabActivity() != null){
            getTabActivity().setLifeCount();
        }
    }
    /**
     * Shows the badge on whichever header tab holds the mall type when Utils reports a sale
     * update. Only positions 0 and 1 have a badge view, so a mall tab at position 2 gets none.
     */
    private void refreshSaleBadge() {
        if (Utils.isSaleUpdated()) {
            int index = findPositionOfTabType(TAB_TYPE_MALL);
            if (index == 0) {
                setBadgeVisible(saleBadge1, true);
            } else if (index == 1) {
                setBadgeVisible(saleBadge2, true);
            }
        }
        updateLifeCount();
    }

    /**
     * Hides the mall tab's badge if it is visible and, only in that case, copies the config's sale
     * cloud time into its local sale time. The life count is updated either way.
     */
    private void clearSaleBadge() {
        boolean update = false;
        int index = findPositionOfTabType(TAB_TYPE_MALL);
        if (index == 0) {
            if (isViewShown(saleBadge1)) {
                setBadgeVisible(saleBadge1, false);
                update = true;
            }
        } else if (index == 1) {
            if (isViewShown(saleBadge2)) {
                setBadgeVisible(saleBadge2, false);
                update = true;
            }
        }
        if (update) {
            Config config = BTEngine.singleton().getConfig();
            config.setSaleLocalTime(config.getSaleCloudTime());
        }
        updateLifeCount();
    }

    private boolean isViewShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the tab info cached in CommonMgr when present. Otherwise it shows progress and requests
     * the info, and the '/commons/life/tab/info/get' receiver builds the tabs while
     * awaitingTabInfo is set.
     */
    private void loadTabInfo() {
        CommonMgr mgr = BTEngine.singleton().getCommonMgr();
        TabInfoRes res = mgr.getLifeTabInfoRes();
        if (res == null) {
            awaitingTabInfo = true;
            setProgressVisible(true);
            mgr.requestLifeTabInfo();
        } else {
            setProgressVisible(false);
            // Defaults are read before the tabs are built, because setupTabs falls back to
            // serverDefaultTabType when no last tab is saved.
            readTabInfoDefaults(res);
            applyTabInfo(res);
        }
    }

    /**
     * Clears awaitingTabInfo first, so a null response still ends the wait and shows a clickable
     * empty view. A non-empty tab URL switches to web mode, with the title bar and the refreshable
     * web area shown. Otherwise the native page content is shown and built from the sub-tab list.
     */
    private void applyTabInfo(TabInfoRes res) {
        awaitingTabInfo = false;
        if (res == null) {
            showEmptyView(true, true, null);
            return;
        }

        tabUrl = res.getTabUrl();

        String tabTitle = res.getTabTitle();
        if(!TextUtils.isEmpty(tabUrl)){
            BTViewUtils.setViewGone(pageContent);
            BTViewUtils.setViewVisible(titleBar);
            BTViewUtils.setViewVisible(refreshableView);
            if(titleBar != null){
                if (!TextUtils.isEmpty(tabTitle)) {
                    titleBar.setTitle(tabTitle);
                }else {
                    titleBar.setTitle(R.string.str_main_tab_life);
                }
            }
            loadWebUrl(tabUrl);
            BTStatusBarUtil.layoutLollipopImg(lifeTitleBg);
            BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        } else {
            BTViewUtils.setViewVisible(pageContent);
            BTViewUtils.setViewGone(titleBar);
            BTViewUtils.setViewGone(refreshableView);
            setupTabs(res.getList());
        }

    }

    /**
     * Keeps only tabs typed 0 or 1 in their original order, dropping null entries and entries with
     * no type. Null or empty input is returned as it is. Example: types [1, 2, 0] become [1, 0].
     */
    private List<SubTabInfo> filterSubTabs(List<SubTabInfo> subTabs) {
        if (subTabs == null || subTabs.isEmpty()) {
            return subTabs;
        }
        List<SubTabInfo> tabs = new ArrayList<>();
        // 仅保留商城和社区类型的tab
        for (SubTabInfo tab : subTabs) {
            if (tab != null && tab.getType() != null) {
                int type = tab.getType();
                if (type == 0 || type == 1) {
                    tabs.add(tab);
                }
            }
        }
        return tabs;
    }

    /**
     * Builds the tab list, up to three tabs, and the pager. The first page comes from a pending
     * type if it matches; otherwise from the saved last type. If the saved type is missing from
     * the list it comes from the first server-selected tab, and if nothing is saved from the
     * server default type; the last fallback is 0.
     */
    private void setupTabs(List<SubTabInfo> subTabs) {
        if(viewPager == null){
            return;
        }
        // A null or empty list shows a non-clickable empty view and leaves the pager untouched. A
        // list the filter empties goes on and ends with the empty view further down.
        if (subTabs == null || subTabs.isEmpty()) {
            showEmptyView(true, false, null);
            return;
        }
        subTabs = filterSubTabs(subTabs);
        if (lifeTabs == null) {
            lifeTabs = new ArrayList<>();
        } else {
            lifeTabs.clear();
        }
        // Only the first two tabs get header titles; a third tab has a page but no header view.
        int count = Math.min(subTabs.size(), 3);
        int defIndex = -1;
        for (int i = 0; i < count; ++i) {
            SubTabInfo tab = subTabs.get(i);
            if (tab != null) {
                LifeTabItem lifeTab = new LifeTabItem(0, tab);
                // The first tab with its selected flag set becomes defIndex, the fallback when the
                // saved type is not in this list.
                if (defIndex < 0 && lifeTab.selected) {
                    defIndex = i;
                }
                if (i == 0) {
                    if (tab1Text != null) {
                        tab1Text.setText(lifeTab.name);
                    }
                } else if (i == 1) {
                    if (tab2Text != null) {
                        tab2Text.setText(lifeTab.name);
                    }
                }
                lifeTabs.add(lifeTab);
            }
        }
        int index = -1;
        int lastTabType = BTEngine.singleton().getSpMgr().getLastLifeTab();
        if (lastTabType >= 0) {
            for (int i = 0; i < lifeTabs.size(); ++i) {
                LifeTabItem lifeTab = lifeTabs.get(i);
                if (lifeTab != null && lifeTab.tabType == lastTabType) {
                    index = i;
                    break;
                }
            }
            if(index < 0){
                index = defIndex;
            }
        } else {
            index = findPositionOfTabType(serverDefaultTabType);
        }
        // A pending type overrides any choice above and is cleared whether or not it matched.
        // Example: for tabs [mall, community] and saved type 1 the index is 1, but a pending type
        // 0 makes it 0.
        if (pendingQbburlType >= 0) {
            for (int i = 0; i < lifeTabs.size(); ++i) {
                LifeTabItem lifeTab = lifeTabs.get(i);
                if (lifeTab != null && lifeTab.tabType == pendingQbburlType) {
                    index = i;
                    break;
                }
            }
            pendingQbburlType = -1;
        }
        //无Tab的时候默认为第一页
        if(index<0){
            index = 0;
        }
        int postion = index;
        // Floating buttons are set up here only for the first page, because selecting page 0 on a
        // fresh pager does not report a selection to onPageSelected. Other pages get their buttons
        // from onPageSelected.
        if (postion == 0) {
            int tabType = getTabTypeAt(postion);
            if (tabType == TAB_TYPE_COMMUNITY) {
                BTViewUtils.setViewVisible(searchIcon);
                if (isTopicViewShown()) {
                    postButton.setVisibility(View.VISIBLE);
                    postButton.setTranslationY(0);
                } else {
                    postButton.setVisibility(View.GONE);
                }
                cartView.setVisibility(View.GONE);
            } else if (tabType == TAB_TYPE_MALL) {
                if (BTEngine.singleton().getConfig().isMallSearchSupport()) {
                    BTViewUtils.setViewVisible(searchIcon);
                } else {
                    BTViewUtils.setViewInVisible(searchIcon);
                }
                cartView.setVisibility(View.VISIBLE);
                cartView.setTranslationY(0);
                postButton.setVisibility(View.GONE);
            } else if (tabType == TAB_TYPE_FOLLOW) {
                BTViewUtils.setViewInVisible(searchIcon);
                if (showPostButtonByDefault) {
                    postButton.setVisibility(View.VISIBLE);
                    postButton.setTranslationY(0);
                } else {
                    postButton.setVisibility(View.GONE);
                }
                cartView.setVisibility(View.GONE);
            }
        }
        // With a single tab, the second header is hidden, the first underline is made invisible
        // and the lone title is drawn at 16sp. Two or three tabs show the second header.
        if (lifeTabs.size() == 1) {
            BTViewUtils.setViewGone(tab2);
            if (tab1Text != null) {
                tab1Text.setTextColor(0xff181818);
                tab1Text.setTextSize(16);
            }
            BTViewUtils.setViewInVisible(tab1Line);
        } else if (lifeTabs.size() == 2) {
            BTViewUtils.setViewVisible(tab2);
        } else if (lifeTabs.size() == 3) {
            BTViewUtils.setViewVisible(tab2);
        }
        if (lifeTabs != null && !lifeTabs.isEmpty()) {
            showEmptyView(false, false, null);
        } else {
            showEmptyView(true, false, null);
        }
        // On a fresh adapter, every child fragment still held by the child manager is removed
        // synchronously before the adapter is attached. FragmentPagerAdapter reattaches a fragment
        // it finds under its item-id tag instead of calling getItem. Without the removal, stale
        // children would skip getItem, which is where the child fields are filled. An existing
        // adapter is only notified, and getItemPosition makes every page rebuild.
        if(pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(null);
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            if(fragments != null && fragments.size() > 0){
                for(Fragment fragment: fragments){
                    if(fragment == null){
                        continue;
                    }
                    fragmentTransaction.remove(fragment);
                }
            }
            fragmentTransaction.commitNowAllowingStateLoss();
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        viewPager.setCurrentItem(postion, false);
    }

    /**
     * Installs the WebView listener before loading, then loads the URL with a track id added. It
     * also shows progress and hides the empty view.
     */
    private void loadWebUrl(String url) {
        if(webView == null){
            return;
        }
        webView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public void onProgressChanged(WebViewEx webView, int progress) {
                // Full progress and onPageFinished both mark the page as loaded; either may come
                // first, and each one schedules a progress hide.
                if (progress == 100) {
                    webPageLoaded = true;
                    onWebPageDone();
                }
            }

            @Override
            public void onReceivedTitle(WebViewEx webView, String title) {
            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx webView, BTUrl btUrl) {
                // BTUrl links go to loadBTUrl with this page's name; plain URLs return false, so
                // the WebView loads them itself.
                return loadBTUrl(btUrl, null, 1, getPageName());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx webView, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebViewEx webView, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebViewEx webView, String url) {
                webPageLoaded = true;
                onWebPageDone();
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // A load error shows the retry view only when the network is down, and that retry
                // requests tab info again rather than reloading the page.
                if(! BTNetWorkUtils.networkIsAvailable(getContext())){
                    webPageLoaded = true;
                    showEmptyView(true, true, null);
                }
            }
        });
        //追加trackId到url中
        String trackUrl = Utils.addTrackIdToURL(getContext(), url);
        webView.loadUrl(trackUrl);
        setProgressVisible(true);
        showEmptyView(false, false, null);
    }
    /**
     * Ends the pull-to-refresh and hides progress 200 ms later through the shared handler, reusing
     * a task that is still pending.
     */
    private void onWebPageDone() {
        if (refreshableView != null) {
            refreshableView.finishRefresh();
        }
        if (MyApplication.mHandler != null) {
            if (hideProgressTask == null) {
                hideProgressTask = new ProgressHideTask();
            }
            MyApplication.mHandler.postDelayed(hideProgressTask, 200);
        }
    }

    private boolean isWebViewShown() {
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides progress and clears the field, so the next onWebPageDone creates a new task.
     */
    class ProgressHideTask implements Runnable {
        private ProgressHideTask() {
        }

        @Override
        public void run() {
            setProgressVisible(false);
            hideProgressTask = null;
        }
    }
    private ProgressHideTask hideProgressTask;

    /**
     * Back goes through web history first when the WebView is visible and can go back. On the mall
     * tab it is passed to the native mall child. Otherwise the method returns false to report the
     * key as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canWebGoBack()) {
                webView.goBack();
                return true;
            } else if(getTabTypeByIndex() == TAB_TYPE_MALL){
                if (crazyBuyFragment != null) {
                    return crazyBuyFragment.onKeyDown(keyCode, event);
                }
            }
        }
        return false;
    }

    private boolean canWebGoBack() {
        return isWebViewShown() && webView != null && webView.canGoBack();
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh reloads only in web mode, and only after the previous load has ended.
        if (isWebViewShown()) {
            if (webPageLoaded) {
                webPageLoaded = false; //网页的刷新工具用了onProgressChanged来监听刷新完成与否,刷新成功的时候，会再执行一次onProgressChanged，需要避免
                if (webView != null) {
                    webView.reload();
                }
            }
        }
    }

    /**
     * Takes the type of the first sub-tab marked selected as serverDefaultTabType and keeps the
     * old value when none is marked. useDefault is copied only when the server sent it.
     */
    private void readTabInfoDefaults(TabInfoRes res) {
        if (res != null) {
            List<SubTabInfo> subTabs = res.getList();
            if(subTabs != null){
                for(SubTabInfo tab : subTabs){
                    if(tab != null && tab.getType() != null && tab.getSelected() != null && tab.getSelected()){
                        serverDefaultTabType = tab.getType().intValue();
                        break;
                    }
                }
            }
            if (res.getUseDefault() != null) {
                useServerDefaultTab = res.getUseDefault();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles the tab-info reply: it sets the default to community, hides progress and reads
        // the defaults from the message. While awaiting, it builds the tabs from CommonMgr's
        // cached response. Once tabs are built, it only clears the saved last tab when
        // useServerDefaultTab is set, so the next onResume moves to the server default. On failure
        // it shows the retry view only when nothing is cached.
        registerMessageReceiver("/commons/life/tab/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                serverDefaultTabType = TAB_TYPE_COMMUNITY;
                setProgressVisible(false);

                CommonMgr mgr = BTEngine.singleton().getCommonMgr();
                TabInfoRes tabInfoRes = mgr.getLifeTabInfoRes();
                if (isMessageOK(msg)) {
                    readTabInfoDefaults((TabInfoRes) msg.obj);
                    if (awaitingTabInfo) {
                        applyTabInfo(tabInfoRes);
                    } else {
                        if (useServerDefaultTab) {
                            BTEngine.singleton().getSpMgr().updateLastLifeTab(-1);
                        }
                    }
                } else {
                    if (tabInfoRes == null) {
                        showEmptyView(true, true, null);
                    }
                }
            }
        });
        // Unread counts refresh the sale badge, except while the life tab is showing its mall tab,
        // where the badge is cleared instead. The community red point is checked in every case.
        registerMessageReceiver("/remind/unread_count/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isCurrentTab()) {
                    int tabType = getTabTypeByIndex();
                    if (tabType == TAB_TYPE_MALL) {
                        clearSaleBadge();
                    } else if (tabType == TAB_TYPE_FOLLOW) {
                        refreshSaleBadge();
                    } else {
                        refreshSaleBadge();
                    }
                } else {
                    refreshSaleBadge();
                }
                if (communityFragment != null) {
                    communityFragment.checkRedPoint();
                }
            }
        });
        // Syncs the post button with the community topic view, but only while the life tab is
        // current.
        registerMessageReceiver("/community/recommend/user/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isCurrentTab()) {
                    if (isTopicViewShown()) {
                        BTViewUtils.setViewVisible(postButton);
                    } else {
                        BTViewUtils.setViewGone(postButton);
                    }
                }
            }
        });
    }

    /**
     * Safe to call before the views are found.
     */
    private void setProgressVisible(boolean isVisible) {
        if(progressView == null){
            return;
        }
        progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the empty view; emptyAddClick is passed on unchanged. The click listener
     * retries by hiding the view, showing progress and requesting tab info with awaitingTabInfo
     * set, so the receiver builds the tabs from the reply.
     */
    private void showEmptyView(boolean isShown, boolean emptyAddClick, String btid) {
        BTViewUtils.setClickableEmptyViewVisible(emptyView, getContext(), isShown, emptyAddClick, btid, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyView(false, false, null);
                setProgressVisible(true);

                awaitingTabInfo = true;
                CommonMgr mgr = BTEngine.singleton().getCommonMgr();
                mgr.requestLifeTabInfo();
            }
        });
    }

    /**
     * Header taps move to page 0 or 1 without animation, and a tap on the selected header is
     * skipped.
     */
    @Override
    public void onClick(View v) {
        if(viewPager == null){
            return;
        }
        if (v == tab1) {
            if (currentTabIndex != 0) {
                viewPager.setCurrentItem(0, false);
            }
        } else if (v == tab2) {
            if (currentTabIndex != 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    /**
     * Underlines the selected header and draws its title at 17sp, with 16sp for the other. Index 2
     * has no header, so neither header is marked. Then the community red point is checked or, on
     * mall, the sale badge is cleared.
     */
    private void updateTabTextStyles() {
        if(tab1Line == null || tab2Line == null || tab1Text == null || tab2Text == null){
            return;
        }
        if (currentTabIndex == 0) {
            tab1Line.setVisibility(View.VISIBLE);
            tab2Line.setVisibility(View.INVISIBLE);
            tab1Text.setTextColor(0xff181818);
            tab2Text.setTextColor(0xff181818);
            tab1Text.setTextSize(17);
            tab2Text.setTextSize(16);
        } else if (currentTabIndex == 1) {
            tab1Line.setVisibility(View.INVISIBLE);
            tab2Line.setVisibility(View.VISIBLE);
            tab1Text.setTextColor(0xff181818);
            tab2Text.setTextColor(0xff181818);
            tab1Text.setTextSize(16);
            tab2Text.setTextSize(17);
        } else if(currentTabIndex == 2) {
            tab1Line.setVisibility(View.INVISIBLE);
            tab2Line.setVisibility(View.INVISIBLE);
            tab1Text.setTextColor(0xff181818);
            tab2Text.setTextColor(0xff181818);
            tab1Text.setTextSize(16);
            tab2Text.setTextSize(16);
        }
        int type = getTabTypeByIndex();
        if (type == TAB_TYPE_COMMUNITY) {
            if (communityFragment != null) {
                communityFragment.checkRedPoint();
            }
        } else if (type == TAB_TYPE_MALL){
            clearSaleBadge();
        }
    }

    /**
     * Forwards the tab click to the current tab's child; both mall children are called, since
     * either may exist.
     */
    public void refreshOnTabClickIfNeed() {
        int type = getTabTypeByIndex();
        if (type == TAB_TYPE_MALL) {
            if (crazyBuyFragment != null) {
                crazyBuyFragment.refreshOnTabClickIfNeed();
                crazyBuyFragment.refreshByTabClick();
            }
            if (reactFragment != null) {
                reactFragment.refreshOnTabClickIfNeed();
                reactFragment.refreshByTabClick();
            }
        } else if (type == TAB_TYPE_COMMUNITY) {
            if (communityFragment != null) {
                communityFragment.refreshOnTabClickIfNeed();
                communityFragment.refreshByTabClick();
            }
        }
    }

    public boolean isMallTab() {
        return getTabTypeByIndex() == TAB_TYPE_MALL;
    }
    public boolean isCommunityTab(){
        return getTabTypeByIndex() == TAB_TYPE_COMMUNITY;
    }
    public boolean isFollowTab() {
        return getTabTypeByIndex() == TAB_TYPE_FOLLOW;
    }

    /**
     * True only when a tab activity exists and reports the life tab as selected.
     */
    public boolean isCurrentTab(){
        return getTabActivity() != null && getTabActivity().isLifeTab();
    }

    /**
     * Reads the cid held by the tab activity, or -1 without an activity. onPageSelected treats any
     * non-negative value as a refresh request.
     */
    public long getQbburlCid() {
        if (getTabActivity() != null) {
            return getTabActivity().getQbburlCid();
        }
        return -1;
    }

    public void setQbburlCid(long cid) {
        if (getTabActivity() != null) {
            getTabActivity().setQbburlCid(cid);
        }
    }

    /**
     * Maps each LifeTabItem to a child fragment by its type and keeps the created instances in the
     * outer fields.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The mall page is a React page when both switches are on; it is created anew on each
            // call and replaces reactFragment. Otherwise the native mall fragment and the
            // community fragment are each created once and then reused. Any other type returns
            // null.
            if (position >= 0 && position < getCount()) {
                LifeTabItem tab = lifeTabs.get(position);
                if (tab != null) {
                    if (tab.tabType == TAB_TYPE_MALL) {
                        if (BtimeSwitcher.isRnOpen() && BtimeSwitcher.isMallMainRnOpen()) {
                            reactFragment = (MainReactFragment) MainReactFragment.newInstance("Mall_Main");
                            reactFragment.setOnShouldShowGoodsCountListener(shouldShowGoodsListener);
                            return reactFragment;
                        }
                        if(crazyBuyFragment == null){
                            crazyBuyFragment = new CrazyBuyFragment();
                            crazyBuyFragment.setOnShouldShowGoodsCountListener(shouldShowGoodsListener);
                        }
                        return crazyBuyFragment;
                    } else if (tab.tabType == TAB_TYPE_COMMUNITY) {
                        if(communityFragment == null){
                            communityFragment = new CommunityFragment();
                            communityFragment.setOnShouldShowTopicListener(shouldShowTopicListener);
                        }
                        return communityFragment;
                    }
                }
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged in setupTabs drop and rebuild every page.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // The tab type serves as the item id, which FragmentPagerAdapter puts into each
            // fragment's tag, so a page's fragment follows its type rather than its position.
            if (position >= 0 && position < getCount()) {
                LifeTabItem tab = lifeTabs.get(position);
                if (tab != null) {
                    return tab.tabType;
                }
            }
            return 0;
        }

        @Override
        public int getCount() {
            // Capped at three, to match setupTabs.
            return Math.min((lifeTabs == null ? 0 : lifeTabs.size()), 3);
        }
    }

    /**
     * Maps the current tab type to the page name used in logs, using Life when no tab type is
     * known.
     */
    @Override
    public String getPageName(){
        String pageName = "Life";
        int type = getTabTypeByIndex();
        if (type == TAB_TYPE_MALL) {
            pageName = "Mall_Main";
        } else if (type == TAB_TYPE_COMMUNITY) {
            pageName = "Community_Main";
        } else if (type == TAB_TYPE_FOLLOW) {
            pageName = "Community_Follow";
        }
        return pageName;
    }

    /**
     * Like getPageName, but asks the community fragment for its own name and returns null when no
     * tab type is known. It names the page in the back-duration log.
     */
    public String getDetailPageName() {
        String pageName = null;
        int type = getTabTypeByIndex();
        if (type == TAB_TYPE_MALL) {
            pageName = "Mall_Main";
        } else if (type == TAB_TYPE_COMMUNITY) {
            if(communityFragment != null){
                pageName = communityFragment.getPageName();
            }else{
                pageName = "Community_Main";
            }
        } else if (type == TAB_TYPE_FOLLOW) {
            pageName = "Community_Follow";
        }
        return pageName;
    }

    /**
     * Add_Post is logged under the current page name; every other event is logged under Life.
     */
    private void logLifeEvent(String event, String label, HashMap<String, String> map) {
        if ("Add_Post".equals(event)) {
            AliAnalytics.logLifeV3(getPageName(), event, label, map);
        } else {
            AliAnalytics.logLifeV3("Life", event, label, map);
        }
    }

    /**
     * Builds the Switch_Module parameters; pos takes a tab type. Example: community on first
     * resume gives Start 1, Type Community, State 0. Follow gives State 1 only when
     * Utils.isNotifyClosed("8") is false and Utils reports the community new flag as updated.
     */
    private HashMap<String, String> buildTabLogParams(int pos, boolean isStart) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Start", isStart ? "1" : "0");
        if (pos == TAB_TYPE_MALL) {
            paramsMap.put("Type", "Mall");
            paramsMap.put("State", String.valueOf(0));
        } else if (pos == TAB_TYPE_COMMUNITY) {
            paramsMap.put("Type", "Community");
            paramsMap.put("State", String.valueOf(0));
        } else if (pos == TAB_TYPE_FOLLOW) {
            paramsMap.put("Type", "Follow");
            if (!Utils.isNotifyClosed("8") && Utils.isCommunityNewFlagUpdate()) {
                paramsMap.put("State", String.valueOf(1));
            } else {
                paramsMap.put("State", String.valueOf(0));
            }
        }
        return paramsMap;
    }

    /**
     * Passes the visibility on to the native mall child once it exists.
     */
    public void notifyWebViewState(boolean isVisible) {
        if (crazyBuyFragment != null) {
            crazyBuyFragment.notifyWebViewState(isVisible);
        }
    }

    /**
     * Logs a read of the current tab's child page; community also logs its category page.
     */
    public void addPageReadLog(){
        int type = getTabTypeByIndex();
        if (type == TAB_TYPE_MALL) {
            if (crazyBuyFragment != null) {
                crazyBuyFragment.addPageReadLog();
            }
            if (reactFragment != null) {
                reactFragment.addPageReadLog();
            }
        } else if (type == TAB_TYPE_COMMUNITY) {
            if (communityFragment != null) {
                communityFragment.addPageReadLog();
                communityFragment.addCategoryPageReadLog();
            }
        }
    }
    /**
     * Lets a child report whether its topic view is shown, which drives the post button.
     */
    public interface OnShouldShowTopicListener {
        void shouldShowTopic(Fragment f, boolean isShow);
    }

    /**
     * Acts only on a CommunityFragment sender while the community tab is selected, so a report
     * from a page off screen cannot show the button over the mall tab.
     */
    private OnShouldShowTopicListener shouldShowTopicListener = new OnShouldShowTopicListener() {
        @Override
        public void shouldShowTopic(Fragment f, boolean isShow) {
            if(f == null) {
                return;
            }
            boolean isUpdate = false;
            if (f instanceof CommunityFragment) {
                isUpdate = isCommunityTab();
            }
            if (isUpdate) {
                if (isShow) {
                    BTViewUtils.setViewVisible(postButton);
                } else {
                    BTViewUtils.setViewGone(postButton);
                }
            }
        }
    };

    public interface OnShouldShowGoodsCountListener {
        void shouldShowGoods(int count);
    }

    /**
     * Negative counts are ignored, leaving the cart label as it is.
     */
    private OnShouldShowGoodsCountListener shouldShowGoodsListener = new OnShouldShowGoodsCountListener() {
        @Override
        public void shouldShowGoods(int count) {
            if (count >= 0) {
                updateCartBadge(count);
            }
        }
    };

    /**
     * False until the community fragment exists, so the post button stays hidden before the
     * community page is created.
     */
    private boolean isTopicViewShown() {
        if (communityFragment != null) {
            return communityFragment.isShowTopicView();
        }
        return false;
    }

    /**
     * Exposes the title bar's bottom line, which BtBottomLineHelper shows or hides from the mall
     * child's scroll offset.
     */
    public View getBottomLineView() {
        return tabBarLine;
    }
}
