/*
 * Runs a tabbed mall screen that usually sits inside a MainTabActivity: a title bar and a
 * ViewPager show up to three sale modules, and feature switches read in refreshTabs decide which
 * modules appear. onCreate builds the views, works out the tab positions, lines the selected tab
 * up with the page index kept by the parent, and asks for the cart goods count. Receivers and
 * listeners in the unnamed package call back through the static ...For accessors. The isActive
 * flag is set at creation and cleared on pause or stop, and it decides whether onResume rebuilds
 * the tabs or only resumes each page. Lifecycle events are passed on to every
 * MallCrazyBuyBaseListView child of the pager.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.view.MallCrazyBuyBaseListView;
import com.dw.btime.mall.view.MallCrazyBuySpecilList;
import com.dw.btime.mall.view.MallCrazyBuyTitleBar;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;

import unnamed.CartClickListener;
import unnamed.GoodsCountReceiver;
import unnamed.PageChangeListener;
import unnamed.TabPagerAdapter;
import unnamed.TabSelectRunnable;
import unnamed.UnreadCountReceiver;

public class MallCrazyBuyActivity extends BTUrlBaseActivity implements
        MallCrazyBuyBaseListView.OnCrazyUrlClickListener, MallCrazyBuyBaseListView.OnUIChangedListener, MallCrazyBuyTitleBar.OnCrazyTitleBarSelectedListener {

    /* controls */
    private MallCrazyBuyTitleBar titleBar;
    private ViewPager viewPager;
    private ImageButton cartButton;

    private TabPagerAdapter tabAdapter;
    /**
     * Number of visible modules; it is only written when refreshTabs sees that the tab layout
     * changed.
     */
    private int moduleCount;

    /**
     * Pager position of each module, or -1 while that module's switch is off; refreshTabs compares
     * these against freshly computed values to detect a change.
     */
    private int saleTabIndex = -1;
    private int globalTabIndex = -1;
    private int mamiyinTabIndex = -1;

    /**
     * True from onCreate until the first onPause or onStop; while it holds, onResume skips the tab
     * rebuild.
     */
    private boolean isActive = false;

    // accessors used by the helper classes in the unnamed package
    public static MallCrazyBuyTitleBar getTitleBar(MallCrazyBuyActivity activity) {
        return activity.titleBar;
    }

    public static int getModuleCount(MallCrazyBuyActivity activity) {
        return activity.moduleCount;
    }

    public static int getSaleTabIndex(MallCrazyBuyActivity activity) {
        return activity.saleTabIndex;
    }

    public static int getGlobalTabIndex(MallCrazyBuyActivity activity) {
        return activity.globalTabIndex;
    }

    public static int getMamiyinTabIndex(MallCrazyBuyActivity activity) {
        return activity.mamiyinTabIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903117);
        initViews();
        // On the first call the stored indices are all -1, so the layout counts as changed unless
        // every switch is off; in that case no adapter is set.
        refreshTabs(false);
        syncCurrentTab();
        BTEngine.singleton().getMallMgr().requestGoodsCount();
        // Set last so that the onResume that follows creation does not run refreshTabs a second
        // time.
        this.isActive = true;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/v4/goods/count", new GoodsCountReceiver(this));
        registerMessageReceiver("/remind/unread_count/get", new UnreadCountReceiver(this));
    }

    private void initViews() {
        titleBar = (MallCrazyBuyTitleBar) findViewById(R.id.title_bar);
        cartButton = (ImageButton) findViewById(R.id.sku_card_btn);
        cartButton.setOnClickListener(new CartClickListener(this));
        viewPager = (ViewPager) findViewById(R.id.vp_tabs);
        // With a limit of 2 and at most three modules, every page stays attached, so the loops
        // over getChildCount can reach every tab view.
        viewPager.setOffscreenPageLimit(2); // keep two extra pages alive off screen
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    public static void logTabSwitchFor(MallCrazyBuyActivity activity) {
        activity.logTabSwitch();
    }

    /**
     * Only tab ids 1, 2 and 3 log an event; any other value logs nothing.
     */
    private void logTabSwitch() {
        int currentTab = titleBar.getCurrentTab();
        if(currentTab == 1){
            Flurry.logEvent("switch hot sale");
        }else if(currentTab == 2){
            Flurry.logEvent("switch global");
        }else if(currentTab == 3){
            Flurry.logEvent("switch mamiyin");
        }
    }

    /**
     * Returns true only when at least one module's position differs from the stored one; only then
     * are the adapter, the title bar and the selection touched. Example: sale off, global on,
     * mamiyin on gives sale -1, global 0, mamiyin 1, and count 2.
     */
    private boolean refreshTabs(boolean needLand) {
        boolean updated = false;
        if (viewPager == null || titleBar == null) {
            return false;
        }

        boolean showSale = Utils.isMallSaleOpen("mall.sale.v4");
        boolean showGlobal = Utils.isMallSaleOpen("mall.golable.v4");
        boolean showMamiyin = Utils.isMallSaleOpen("mall.mamiyin.v4");

        int count = 0;
        int saleIndex = -1;
        if (showSale) {
            saleIndex = count++;
        }
        int globalIndex = -1;
        if (showGlobal) {
            // Each enabled module takes the current count as its index, so positions are packed in
            // the order sale, global, mamiyin with no gaps.
            if (count == 0) {
                globalIndex = 0;
            } else if (count == 1) {
                globalIndex = 1;
            }
            count++;
        }
        int mamiyinIndex = -1;
        if (showMamiyin) {
            if (count == 0) {
                mamiyinIndex = 0;
            } else if (count == 1) {
                mamiyinIndex = 1;
            } else if (count == 2) {
                mamiyinIndex = 2;
            }
            count++;
        }

        if (saleIndex != saleTabIndex
                || globalIndex != globalTabIndex
                || mamiyinIndex != mamiyinTabIndex) {
            updated = true;
        }

        // Stored on every call; when nothing changed these writes leave the values as they were.
        saleTabIndex = saleIndex;
        globalTabIndex = globalIndex;
        mamiyinTabIndex = mamiyinIndex;

        if (updated) {
            moduleCount = count;

            // The adapter is created once and reused; later layout changes only notify it.
            if (tabAdapter == null) {
                tabAdapter = new TabPagerAdapter(this, null);
                viewPager.setAdapter(tabAdapter);
            } else {
                tabAdapter.notifyDataSetChanged();
            }

            titleBar.setListener(this);
            titleBar.setModulesVisible(showSale, showGlobal, showMamiyin);
            // Posted to the pager's queue so the selection runs after the pager has laid out the
            // pages for the new layout.
            postApplyTabSelection(needLand);
        }

        return updated;
    }

    private void postApplyTabSelection(final boolean needLand) {
        // Any exception raised while posting is dropped, and the selection is then not reapplied.
        try {
            if (viewPager != null) {
                viewPager.post(new TabSelectRunnable(this, needLand));
            }
        } catch (Exception e) {

        }
    }

    public static void updateCartBadgeFor(MallCrazyBuyActivity activity, int count) {
        activity.updateCartBadge(count);
    }

    /**
     * Zero or a negative count hides the badge. Below 100 the badge wraps its content (-2 is
     * WRAP_CONTENT) and shows the number; from 100 up it takes a fixed square size and a different
     * background, with no text. Example: 7 shows "7", while 250 shows the fixed badge with no
     * text.
     */
    private void updateCartBadge(int count){
        if(titleBar != null) {
            titleBar.setCardTipVisible(count > 0);
            if (count > 0) {
                TextView tvTip = titleBar.getCardTip();
                if (tvTip != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTip.getLayoutParams();
                    String countStr = "" + count;
                    int size = -2;
                    if (count < 100) {
                        tvTip.setBackgroundResource(2130837655);
                    } else {
                        size = getResources().getDimensionPixelSize(2131231019);
                        tvTip.setBackgroundResource(2130837679);
                        countStr = "";
                    }
                    lp.width = size;
                    lp.height = size;
                    tvTip.setText(countStr);
                }
            }
        }
    }

    public static void applyTabSelectionFor(MallCrazyBuyActivity activity, boolean needLand) {
        activity.applyTabSelection(needLand);
    }

    /**
     * Passes the title bar's current tab, together with needLand, to every list page currently
     * attached, so that each page knows which tab is in front.
     */
    private void applyTabSelection(final boolean needLand) {
        if (titleBar == null) {
            return;
        }
        int currentTab = titleBar.getCurrentTab();

        if (viewPager == null) {
            return;
        }
        int count = viewPager.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = viewPager.getChildAt(index);
            if (child != null && (child instanceof MallCrazyBuyBaseListView)) {
                ((MallCrazyBuyBaseListView) child).setCurrentTab(currentTab, needLand);
            }
        }
    }

    public static void refreshCurrentTabFor(MallCrazyBuyActivity activity) {
        activity.refreshCurrentTab();
    }

    /**
     * Only the page whose tag matches the current tab is refreshed; if no page matches, nothing
     * happens.
     */
    private void refreshCurrentTab() {
        if (titleBar == null) {
            return;
        }
        int currentTab = titleBar.getCurrentTab();
        View currentTabView = findTabView(currentTab);
        if (currentTabView != null && (currentTabView instanceof MallCrazyBuyBaseListView)) {
            ((MallCrazyBuyBaseListView) currentTabView).refresh();
        }
    }

    private View getSpecialTabView() {
        // The special list is looked up by the fixed tag value 1.
        return findTabView(1);
    }

    public static void refreshSpecialTabFor(MallCrazyBuyActivity activity) {
        activity.refreshSpecialTab();
    }

    /**
     * Updates the special list after a remind result, then reapplies the selection with needLand
     * set to true to every page.
     */
    private void refreshSpecialTab() {
        View tabView = getSpecialTabView();
        if (tabView != null && (tabView instanceof MallCrazyBuySpecilList)) {
            ((MallCrazyBuySpecilList) tabView).updateListAfterGetRemind();
        }
        applyTabSelection(true);
    }

    public static void scrollListToTopFor(MallCrazyBuyActivity activity) {
        activity.scrollListToTop();
    }

    private void scrollListToTop() {
        if (titleBar == null) {
            return;
        }
        int currentTab = titleBar.getCurrentTab();
        View currentTabView = findTabView(currentTab);
        if (currentTabView != null && (currentTabView instanceof MallCrazyBuyBaseListView)) {
            ((MallCrazyBuyBaseListView) currentTabView).setListTop();
        }
    }

    /**
     * Returns the first attached child whose tag is an Integer equal to tabId, or null. A tag that
     * is not an Integer throws ClassCastException, which is caught, and that child is skipped.
     */
    private View findTabView(int tabId) {
        if (viewPager != null) {
            int count = viewPager.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = viewPager.getChildAt(index);
                if (child == null) {
                    continue;
                }
                Object obj = child.getTag();
                if (obj == null) {
                    continue;
                }
                try {
                    Integer vTabId = (Integer) obj;
                    if (vTabId != null
                            && tabId == vTabId) {
                        return child;
                    }
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainTabActivity mainTab = getMainTab();
        // Returns early when the activity is not hosted by a MainTabActivity or the buy tab is not
        // in front, so nothing is logged or refreshed in that case.
        if (mainTab == null || !mainTab.isBuyTab()) {
            return;
        }

        Flurry.logEvent("enter mall");

        logTabSwitch();
        // The badge is redrawn from the cart count cached in Config, not from a new request.
        updateCartBadge(BTEngine.singleton().getConfig().getMallCartCount());

        // isActive is false only after a pause or stop. The tabs are then rebuilt with needLand
        // set; if the layout is unchanged, each page is resumed instead, so a page is never both
        // rebuilt and resumed.
        if (!isActive) {
            boolean updated = refreshTabs(true);
            if (!updated && viewPager != null) {
                int count = viewPager.getChildCount();
                for (int index = 0; index < count; index++) {
                    View child = viewPager.getChildAt(index);
                    if (child != null && (child instanceof MallCrazyBuyBaseListView)) {
                        ((MallCrazyBuyBaseListView) child).onResume();
                    }
                }
            }
        }

        // The sale check runs before the tab sync, so any scroll and refresh acts on the tab that
        // was current before the sync.
        syncSaleUpdate();
        syncCurrentTab();
    }

    /**
     * When the sale data is marked as updated, the current tab scrolls to the top and reloads. A
     * positive cloud time is then copied to the local time and the parent's buy count is updated.
     */
    private void syncSaleUpdate(){
        if(Utils.isSaleUpdated()){
            scrollCurrentTabToTopAndRefresh();
            Config cfg = BTEngine.singleton().getConfig();
            if (cfg.getSaleCloudTime() > 0){
                    cfg.setSaleLocalTime(cfg.getSaleCloudTime());
                    getMainTab().setBuyCount();
            }
        }
    }

    private void scrollCurrentTabToTopAndRefresh() {
        if (titleBar == null) {
            return;
        }
        int currentTab = titleBar.getCurrentTab();
        View currentTabView = findTabView(currentTab);
        if(currentTabView instanceof MallCrazyBuyBaseListView){
            ((MallCrazyBuyBaseListView)currentTabView).scrollToTopAndRefresh();
        }
    }

    /**
     * Reads the page index saved in the parent; -1 means nothing is saved. Without a parent, the
     * current tab is compared with itself, so nothing changes.
     */
    private void syncCurrentTab() {
        if (titleBar == null) {
            return;
        }
        int currentTab = titleBar.getCurrentTab();
        int dataTab;
        MainTabActivity tab = getMainTab();
        if (tab != null) {
            dataTab = tab.getMallPageIndex();
        } else {
            dataTab = currentTab;
        }

        if (dataTab != -1 && currentTab != dataTab) {
            titleBar.setCurrentTab(dataTab);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pages are destroyed before the adapter is detached. The fields are then set to null so
        // that later callbacks stop at their null checks.
        if (viewPager != null) {
            int count = viewPager.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = viewPager.getChildAt(index);
                if (child != null && (child instanceof MallCrazyBuyBaseListView)) {
                    ((MallCrazyBuyBaseListView) child).onDestroy();
                }
            }

            viewPager.setAdapter(null);
            viewPager = null;
            tabAdapter = null;
        }
        // Clears the sale topics cached by the mall manager when the screen goes away.
        BTEngine.singleton().getMallMgr().clearSaleFieldTopics();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that the next onResume rebuilds or resumes the pages.
        isActive = false;
        if (viewPager != null) {
            int count = viewPager.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = viewPager.getChildAt(index);
                if (child != null && (child instanceof MallCrazyBuyBaseListView)) {
                    ((MallCrazyBuyBaseListView) child).onPause();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onCrazyTabSelected(int dwTabId) {
        if (viewPager != null) {
            // The title bar's tab id is used directly as the pager position, and the switch
            // happens without animation.
            viewPager.setCurrentItem(dwTabId, false);
        }
    }

    public static void saveMallPageIndexFor(MallCrazyBuyActivity activity) {
        activity.saveMallPageIndex();
    }

    /**
     * Only an index greater than 0 is saved, so tab 0 or a missing title bar (-1) leaves the
     * parent's stored value as it was.
     */
    private void saveMallPageIndex() {
        int pageIndex = -1;
        if (titleBar != null) {
            pageIndex = titleBar.getCurrentTab();
        }
        MainTabActivity tab = getMainTab();
        if (tab != null && pageIndex > 0) {
            tab.setMallPageIndex(pageIndex);
        }
    }

    @Override
    public void onCrazyGoodsCartClick() {
        Intent intent = new Intent(MallCrazyBuyActivity.this,
                MallGoodsCardActivity.class);
        startActivity(intent);
    }

    @Override
    public void onVisible(boolean visible) {
        // Shows or hides the cart button, and only calls setVisibility when the state actually
        // changes; hiding uses GONE, not INVISIBLE.
        if (cartButton != null) {
            int state = cartButton.getVisibility();
            if (visible) {
                if (state == View.GONE || state == View.INVISIBLE) {
                    cartButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (state == View.VISIBLE) {
                    cartButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onQbb6Click(String url) {
        // Empty URLs are ignored. A URL that BTUrl can parse is handled in the app; any other URL
        // opens the Help web view with the URL as an extra.
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 0, getPageName());
            } else {
                Intent intent = new Intent(MallCrazyBuyActivity.this,
                        Help.class);
                intent.putExtra("webview_url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSearchClick() {
        Intent intent = new Intent(MallCrazyBuyActivity.this,
                MallCrazyBuySearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRecomItemClick(long numId, int type) {
        // Types 0, 1 and 2 open different detail screens, all with the same id extra. Any other
        // type opens nothing but is still logged below.
        if(type == 0){
            Intent intent = new Intent(MallCrazyBuyActivity.this,
                    MallMommyBuyItemDetailActivity.class);
            intent.putExtra("mall_numiid", numId);
            startActivity(intent);
            Flurry.logEvent("Click Global Recommend");
        }else if(type == 1){
            Intent intent = new Intent(MallCrazyBuyActivity.this, MallItemDetailActivity.class);
            intent.putExtra("mall_numiid", numId);
            startActivity(intent);
        }else if(type == 2){
            Intent intent = new Intent(MallCrazyBuyActivity.this, MallGroupBuyItemDetailActivity.class);
            intent.putExtra("mall_numiid", numId);
            startActivity(intent);
        }

        CommonMgr mgr = BTEngine.singleton().getCommonMgr();
        mgr.addLogEvent(509, 5, mgr.createLogEventMap("id", String.valueOf(numId)));
    }

    @Override
    public void onBuyCountReset(boolean refresh) {
        MainTabActivity tab = getMainTab();
        if(tab != null){
            // The parent refreshes its buy count when the caller asks for it or when the sale data
            // is marked as updated.
            tab.setBuyCount(refresh || Utils.isSaleUpdated());
        }
    }

    /**
     * Returns null when there is no parent; otherwise the parent is cast to MainTabActivity.
     */
    private MainTabActivity getMainTab(){
        MainTabActivity activity = null;
        if (getParent() != null) {
            activity = (MainTabActivity) getParent();
        }
        return activity;
    }

    @Override
    public void onSpecTitleChanged(String title) {
        if (titleBar != null){
            titleBar.setSpecTitle(title);
        }
    }

    @Override
    public void onGlobalTitleChanged(String title) {
        if (titleBar != null){
            titleBar.setGlobalTitle(title);
        }
    }


}
