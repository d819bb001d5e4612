/*
 * Shows the library categories for one content type as swipeable tabs, where each tab is a
 * TreasuryContentListView built by the inner pager adapter. onCreate reads the intent extras and
 * sets up the title bar and search bar by type. It then either shows the categories cached in
 * TreasuryMgr or asks for a refresh, whose answer comes back through the "/lib/catagery/items/get"
 * receiver matched on pendingRequestId. Both paths end in applyCategories, which refreshes the
 * adapter and tab strip from the shared categories list. Many methods reach pages by walking
 * viewPager's children, matching the position tag or curTab that instantiateItem sets. Type 5 also
 * drives the music bar and switches BBMusicHelper between foreground and normal mode across stop,
 * resume and destroy.
 */
package com.dw.btime.treasury;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.library.Category;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.treasury.view.TreasuryContentListView;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.TabPageIndicator;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for its own pager, its page views and the music helper, so page views call
 * back here for clicks, scrolling and banners.
 */
public class TreasuryPageActivity extends BTUrlBaseActivity implements
        ViewPager.OnPageChangeListener, OnBBMusicPlayStateListener,
        TreasuryContentListView.OnBannerClickListener, TreasuryContentListView.OnContentItemClickListener,
        TreasuryContentListView.OnQbb6UrlItemClickListener
        , TreasuryContentListView.OnSubCategoryClickListener
        , TreasuryContentListView.OnTreasuryListScrollListener {

    /**
     * Handled by messageHandler, which every page view receives; arg1 carries a category id, and
     * the page whose cid equals it has its state reset.
     */
    public static final int UPDATE_UI_DONE = 0X100;
    /**
     * Stays null until cached or refreshed data arrives; the adapter reads it directly, so each
     * time it is replaced, applyCategories must run.
     */
    private List<Category> categories;
    private float screenDensity;
    private int screenWidth;

    private CategoryPagerAdapter pagerAdapter;

    private TabPageIndicator tabIndicator;
    private ExtendedViewPager viewPager;

    private View progressView;
    private View emptyView;
    /**
     * Zero means no refresh is outstanding; it holds the id from refreshCategories until the
     * matching response clears it.
     */
    private int pendingRequestId = 0;

    /**
     * Read from the intent with -1 as default; only 0 and 5 get title bar and search setup, so
     * other values keep the layout defaults.
     */
    private int contentType;

    /**
     * Forwarded to refreshCategories as the request's origin.
     */
    public int mFrom;

    private TitleBar titleBar;
    private View topImage;
    private View bottomImage;
    private BBMusicBar musicPlayBar;

    /**
     * Set only when a type-5 page exits through exitPage; onStop then skips switching the music
     * helper to foreground.
     */
    private boolean resultOk = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenDensity = ScreenUtils.getScreenDensity(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        mFrom = getIntent().getIntExtra("treasury_from", 0);
        long categoryId = getIntent().getLongExtra("treasury_cate_id", -1);
        boolean isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        setContentView(R.layout.treasury_page);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        // For type 0 the title bar is hidden, and the in-layout search bar below, with its own
        // back and more buttons, takes its place.
        if (contentType == 0) {
            titleBar.setTitle(R.string.str_treasury_article);
            titleBar.setRightTool(9);
            BTViewUtils.setViewGone(titleBar);
        } else if (contentType == 5) {
            titleBar.setTitle(R.string.str_treasury_story);
            titleBar.addRightTool(15);
            titleBar.setOnSearchListener(new TitleBar.OnSearchListener() {
                @Override
                public void onSearch(View v) {
                    logAnalytics("Open_Search", null, null);
                    Intent intent = SearchContainerActivity.buildIntentToCategorySearch(
                            TreasuryPageActivity.this, 16);
                    startActivity(intent);
                }
            });
            BTViewUtils.setViewVisible(titleBar);
        }
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                scrollCurrentListToTop();
            }
        });
        // The favourites menu is wired only for articles.
        if (contentType == 0) {
            titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View v) {
                    showFavDialog();
                }
            });
        }
        topImage = findViewById(R.id.iv_top);
        bottomImage = findViewById(R.id.bottom_iv);
        View searchAArticle = findViewById(R.id.btn_search_for_article);
        TextView tSearch = (TextView)findViewById(R.id.tv_search_for_article);
        // These duplicate the hidden title bar's back and more actions inside the article search
        // bar.
        View iBack = searchAArticle.findViewById(R.id.iv_back);
        View iMore = searchAArticle.findViewById(R.id.iv_more);
        View viewShadow = findViewById(R.id.v_shadow);

        if (contentType == 5) {
            BTViewUtils.setViewGone(searchAArticle);
            BTViewUtils.setViewGone(topImage);
            BTViewUtils.setViewVisible(bottomImage);
            BTViewUtils.setViewGone(viewShadow);
        } else if (contentType == 0) {
            tSearch.setHint(R.string.str_treasury_search_article_key);
            BTViewUtils.setViewVisible(searchAArticle);
            BTViewUtils.setViewGone(topImage);
            BTViewUtils.setViewGone(bottomImage);
            BTViewUtils.setViewVisible(viewShadow);
        }
        iBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        iMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavDialog();
            }
        });
        searchAArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Flurry event carries a From value only for articles, so other types skip it,
                // while Open_Search is logged for every type.
                String cate = "";
                if (contentType == 0){
                    cate = "article";
                }
                if (!TextUtils.isEmpty(cate)){
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("From", cate);
                    Flurry.logEvent("Open Library Search", param);
                }

                logAnalytics("Open_Search", null, null);
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(
                        TreasuryPageActivity.this, 1);
                startActivity(intent);
            }
        });
        initMusicBar();

        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
        // Keeps up to three pages on each side alive, so loops over viewPager's children reach
        // those pages as well as the visible one.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new CategoryPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setTitleColor(getResources().getColor(R.color.G1_tab_or_titlebar),
                getResources().getColor(R.color.G1_tab_or_titlebar));
        tabIndicator.setTabTextSize(15);
        tabIndicator.setSelectedTabTextSize(16);
        List<Category> cachedCats = mgr.getCategories(contentType);
        boolean needRefresh;
        // An empty or missing cache always forces a network load.
        if (cachedCats == null || cachedCats.isEmpty()) {
            needRefresh = true;
        } else {
            needRefresh = false;
        }

        // A module skip forces a reload even with a usable cache.
        if (isModuleSkip) {
            needRefresh = true;
        }

        // With a cache, the age decides: for type 5, an album refresh 4 minutes ago gives t =
        // 240000, not above 300000, so the cache is used; at 6 minutes it reloads. Type 0 always
        // reloads.
        if (!needRefresh) {
            if (contentType == 5) {
                long t = System.currentTimeMillis() - mgr.getAlbumRefreshTimeByCid(-1000);
                needRefresh = t > 5 * 60 * 1000;
            } else if (contentType == 0){
                needRefresh = true;
            } else {
                long t = System.currentTimeMillis() - mgr.getLastRefreshCategoryTime(contentType);
                needRefresh = t > 5 * 60 * 1000;
            }
        }
        // The empty view starts hidden; the response handler shows it again only if nothing usable
        // arrives.
        updateEmptyView(false, false);
        if (needRefresh) {
            // The spinner stays up until a response with this id arrives.
            pendingRequestId = mgr.refreshCategories(contentType, categoryId, mFrom);
            setLoadingState(1);
        } else {
            // Cached categories are shown at once with no spinner.
            categories = cachedCats;
            applyCategories();
            setLoadingState(0);
        }

        if (contentType == 5) {
            bindMusicHelper();
            // Lets the empty view swallow touches for the audio page.
            BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        }
    }

    /**
     * Only the first entry of fav_list acts: it opens the favourites list for this content type.
     */
    private void showFavDialog() {
        final String[] dlgs = getResources().getStringArray(R.array.fav_list);
        BTDialog.showListDialog(this, R.string.str_operation, dlgs, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                if (position == 0){
                    openFavList();
                }
            }
        });
    }

    private void openFavList() {
        Intent intent = new Intent(this, TreasuryFavListActivity.class);
        intent.putExtra("treasury_content_type", contentType);
        startActivity(intent);
    }

    private void initMusicBar() {
        musicPlayBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        musicPlayBar.updateMusicPlayBar();
    }

    private void bindMusicHelper() {
        BBMusicHelper.bindHelper(this);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Responses with id 0, or with an id other than the one this screen is waiting for, are
        // ignored. On a match, the spinner is hidden. Categories are reloaded from the manager
        // only on success. If the list is still null or empty, the empty view is shown, flagged as
        // a network failure when the request failed.
        registerMessageReceiver("/lib/catagery/items/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        Bundle bundle = message.getData();
                        int id = bundle.getInt("requestId", 0);
                        if (id == 0) {
                            return;
                        }
                        TreasuryMgr mgr = BTEngine.singleton()
                                .getTreasuryMgr();
                        if (pendingRequestId != 0
                                && pendingRequestId == id) {
                            pendingRequestId = 0;
                            setLoadingState(0);
                            boolean success = false;
                            if (BaseActivity.isMessageOK(message)) {
                                categories = mgr.getCategories(contentType);
                                applyCategories();
                                success = true;
                            }
                            if (categories == null || categories.isEmpty()) {
                                updateEmptyView(true, !success);
                            }
                        }
                    }
                });
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int itemId = bundle.getInt("item_id", 0);
                int type = bundle.getInt("type", -1);
                // A like also counts as applied when arg1 is 12001, not only on a normal OK; an
                // unlike needs OK.
                if (BaseActivity.isMessageOK(message) || message.arg1 == 12001) {
                    updateFavStateInAllLists(itemId, type, true);
                }
            }
        });
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int itemId = bundle.getInt("item_id", 0);
                int type = bundle.getInt("type", -1);
                if (BaseActivity.isMessageOK(message)) {
                    updateFavStateInAllLists(itemId, type, false);
                }
            }
        });
    }

    /**
     * Only pages currently attached to the pager are updated, so the heart state stays in step
     * across every alive tab.
     */
    private void updateFavStateInAllLists(int itemId, int type, boolean isFav) {
        if (viewPager != null) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View child = viewPager.getChildAt(i);
                if (child instanceof TreasuryContentListView) {
                    TreasuryContentListView listView = (TreasuryContentListView) child;
                    listView.updateFavState(itemId, type, isFav);
                }
            }
        }
    }

    /**
     * Finds the list index whose category id equals the manager's current category for this type.
     * For example, ids [3, 7, 9] with current 7 give 1. It returns 0 when nothing matches or
     * categories is null.
     */
    private int getCurrentCategoryIndex() {
        int ret = 0;
        if (categories != null) {
            TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
            int targetType = mgr.getCurrentCategory(contentType);
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                if (category != null && category.getId() != null
                        && category.getId() == targetType) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Builds a fresh page view per position from the shared categories list.
     */
    class CategoryPagerAdapter extends PagerAdapter {

        private Context context;

        public CategoryPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      final int position) {
            // Each page gets its category id, type, screen size, the shared messageHandler and
            // this activity as listener. The view is tagged with its position and also stores it
            // as curTab, and both lookup helpers rely on this.
            TreasuryContentListView contentView =
                    new TreasuryContentListView(this.context);
            contentView.onCreate(TreasuryPageActivity.this,
                    getCategoryId(position), contentType,
                    screenWidth, messageHandler, TreasuryPageActivity.this, TreasuryPageActivity.this,
                    screenDensity, isRecommend(position));
            contentView.setViewPager(viewPager);
            contentView.setOnContentItemClickListener(TreasuryPageActivity.this);
            contentView.setOnQbb6UrlItemClickListener(TreasuryPageActivity.this);
            contentView.setOnListScrollListener(TreasuryPageActivity.this);
            contentView.setCurTab(position);
            container.addView(contentView, 0);
            contentView.setTag(position);
            return contentView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // A failure in the page's own teardown is caught so the view is still removed from the
            // pager.
            if (object != null) {
                try {
                    ((TreasuryContentListView) object).onDestroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getCategoryName(position);
        }

        /**
         * Out-of-range positions give null, which the helpers below turn into a null name, false
         * and -1.
         */
        private Category getCategoryAt(int pos) {
            if (categories == null || pos < 0 || pos >= categories.size())
                return null;
            return categories.get(pos);
        }

        private String getCategoryName(int pos) {
            Category category = getCategoryAt(pos);
            if (category != null)
                return category.getName();
            return null;
        }

        private boolean isRecommend(int pos) {
            Category category = getCategoryAt(pos);
            if (category != null && category.getRecommend() != null)
                return category.getRecommend();
            return false;
        }

        private int getCategoryId(int pos) {
            int id = -1;
            Category category = getCategoryAt(pos);
            if (category != null && category.getId() != null)
                id = category.getId();
            return id;
        }

        /**
         * @see PagerAdapter#isViewFromObject(View, Object)
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged rebuild all pages when
            // the categories are replaced.
            return POSITION_NONE;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI_DONE:
                    resetTabState(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets only the first attached page whose cid matches, then stops.
     */
    private void resetTabState(int cid){
        if (tabIndicator == null || tabIndicator.getViewPager() == null){
            return;
        }
        ViewPager vp = tabIndicator.getViewPager();
        for (int i = 0; i < vp.getChildCount(); i++){
            View view = vp.getChildAt(i);
            if (view instanceof TreasuryContentListView){
                TreasuryContentListView list = (TreasuryContentListView) view;
                if (list.getCid() == cid){
                    list.setState(0, false, false);
                    return;
                }
            }
        }
    }

    /**
     * The pager tag records the selected index. The first tab's Switch_Module event is logged
     * here, while other selections log it in onPageSelected. The tab strip is shown only when
     * there are at least two categories.
     */
    private void applyCategories() {
        if (tabIndicator != null) {
            if (pagerAdapter == null) {
                pagerAdapter = new CategoryPagerAdapter(this);
                viewPager.setAdapter(pagerAdapter);
            } else
                pagerAdapter.notifyDataSetChanged();
            viewPager.setTag(getCurrentCategoryIndex());
            tabIndicator.notifyDataSetChanged();
            tabIndicator.setCurrentItem(getCurrentCategoryIndex(), false);
            if (getCurrentCategoryIndex() == 0 && categories != null && !categories.isEmpty()){
                Category category = categories.get(0);
                if (category != null && category.getId() != null){
                    logAnalytics("Switch_Module", null, buildCidMap(String.valueOf(category.getId())));
                }
            }
            boolean showTabIndicator = categories != null && categories.size() > 1;
            if (showTabIndicator)
                BTViewUtils.setViewVisible(tabIndicator);
            else
                BTViewUtils.setViewGone(tabIndicator);
        }
    }

    /**
     * 1 shows the spinner, 3 leaves it unchanged, and any other value hides it; this class passes
     * only 0 and 1.
     */
    private void setLoadingState(int state) {
        if (state == 1) {
            progressView.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            // state 3 leaves the progress view as it is
        } else if (state == 2) {
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    private void updateEmptyView(boolean show, boolean isNetFail) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, show,
                isNetFail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter makes the pager destroy each page through destroyItem, so the page
        // views tear down before the references are dropped.
        if (viewPager != null)
            viewPager.setAdapter(null);
        stopFileLoad();
        pagerAdapter = null;
        if (tabIndicator != null) {
            tabIndicator = null;
        }
        if (messageHandler != null) {
            // Drops any pending UPDATE_UI_DONE so it cannot reach a destroyed screen.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        BBMusicHelper.unBindHelper(this);
        BBMusicHelper.setUpBBStopForeground();
    }

    /**
     * For audio, marks a normal exit, so the caller gets RESULT_OK and onStop does not move music
     * to the foreground.
     */
    private void exitPage(){
        if (contentType == 5){
            setResult(RESULT_OK);
            resultOk = true;
        }
        finish();
    }

    @Override
    public void onContentItemClick(TreasuryRecipeItem item) {
        if (item == null){
            return;
        }
        onQbb6Click(item.url, 76);
    }

    @Override
    public void onQbb6UrlClick(String url) {
        onQbb6Click(url);
    }

    /**
     * Finds the current page by its position tag and scrolls it to the top, on a title
     * double-click.
     */
    private void scrollCurrentListToTop() {
        if (viewPager == null){
            return;
        }
        int tab = viewPager.getCurrentItem();
        View view = findViewByTag(tab);
        if (view instanceof TreasuryContentListView){
            TreasuryContentListView list = (TreasuryContentListView) view;
            list.moveToTop();
        }
    }

    /**
     * Matches children on the Integer tag set in instantiateItem; a tag that cannot be cast is
     * caught and logged.
     */
    private View findViewByTag(int tag){
        if (viewPager == null){
            return null;
        }
        int count = viewPager.getChildCount();
        int t = -1;
        for (int i = 0; i < count; i++){
            View view = viewPager.getChildAt(i);
            if (view != null){
                try {
                    t = (Integer) view.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (t == tag){
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Scrolling a list up hides the music bar and scrolling down shows it again, on the audio page
     * only.
     */
    @Override
    public void onSlideUp() {
        if (contentType == 5){
            if (musicPlayBar != null) {
                musicPlayBar.hideMusicPlayBar();
            }
        }
    }

    @Override
    public void onSlideDown() {
        if (contentType == 5){
            if (musicPlayBar != null) {
                musicPlayBar.showMusicPlayBar();
            }
        }
    }

    /**
     * The playback callbacks below are part of OnBBMusicPlayStateListener and need no action on
     * this screen.
     */
    @Override
    public void onPlay(BBMusicItem bbMusicItem) {

    }

    @Override
    public void onSeekToLast(int lastPositon) {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onRemain(int fileSize, long remain) {

    }

    /**
     * A qbb6url that parses as a BTUrl is routed inside the app; otherwise it is opened as a plain
     * web page in Help.
     */
    @Override
    public void onBannerClick(AdBannerItem banner) {
        if (banner == null) {
            return;
        }
        String qbb6 = banner.qbb6url;
        if (TextUtils.isEmpty(qbb6))
            return;
        BTUrl url = BTUrl.parser(qbb6);
        if (url != null) {
            loadBTUrl(url, null, 0, getPageName());
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", qbb6);
            startActivity(intent);
        }
    }

    /**
     * Blacklisting the banner's ad through the engine config is the whole close action.
     */
    @Override
    public void onBannerCloseClick(AdBannerItem banner) {
        if (banner != null) {
            BTEngine.singleton().getConfig().addAdToBlackList(banner.adBaseItem);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Positions outside the list are ignored. For a valid one, it updates the pager tag and calls
     * the page's addLogInCache. It also logs Flurry and Switch_Module events for the category,
     * then restarts auto-scroll on every attached page.
     */
    @Override
    public void onPageSelected(int position) {
        if (categories == null || categories.size() <= 0
                || position < 0 || position >= categories.size())
            return;
        if (viewPager != null) {
            viewPager.setTag(position);
        }
        addLogForPage(position);
        Category category = categories.get(position);
        if (category != null && category.getId() != null){
            HashMap<String , String>  kv = new HashMap<String , String>();
            kv.put("id", String.valueOf(category.getId()));
            kv.put("name", category.getName());
            Flurry.logEvent("Open Library Category", kv);

            logAnalytics("Switch_Module", null, buildCidMap(String.valueOf(category.getId())));
        }
        pauseAllLists(false);
    }

    /**
     * true stops each attached page's running work; false restarts its auto-scroll.
     */
    private void pauseAllLists(boolean pause){
        if (viewPager == null){
            return;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++){
            View view = viewPager.getChildAt(i);
            if (view instanceof TreasuryContentListView){
                if (pause) {
                    ((TreasuryContentListView) view).stopRunning();
                } else {
                    ((TreasuryContentListView) view).setAutoScroll();
                }
            }
        }
    }

    private void addLogForPage(int i){
        TreasuryContentListView view = findContentViewByTab(i);
        if (view != null){
            view.addLogInCache();
        }
    }

    /**
     * Matches on curTab rather than the view tag, though both hold the adapter position.
     */
    private TreasuryContentListView findContentViewByTab(int tab){
        if (viewPager == null){
            return null;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++){
            View view = viewPager.getChildAt(i);
            if (view instanceof TreasuryContentListView){
                TreasuryContentListView list = (TreasuryContentListView) view;
                if (list.getCurTab() == tab){
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSubCategoryClick(int tab, String title) {
        logAnalytics("Click", title, null);
    }

    /**
     * For audio, only when the page was not left through exitPage and AppUtils.isAppResume is
     * false, music is switched to foreground mode; onResume switches it back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (contentType == 5
                && !resultOk && !AppUtils.isAppResume(TreasuryPageActivity.this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    /**
     * Every attached page is resumed. On the audio page, the bar is hidden when nothing is Playing
     * or Paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewPager != null){
            for (int i = 0; i < viewPager.getChildCount(); i++){
                View view = viewPager.getChildAt(i);
                if (view instanceof TreasuryContentListView){
                    ((TreasuryContentListView) view).onResume();
                }
            }
        }
        if (contentType == 5){
            BBMusicHelper.setUpBBStopForeground();
            if (!isMusicActive()) {
                if (musicPlayBar != null) {
                    musicPlayBar.clearAnimation();
                    BTViewUtils.setViewGone(musicPlayBar);
                }
            }
        }
    }

    private boolean isMusicActive() {
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    /**
     * Stops work in all attached pages; onPageSelected or a later resume restarts them.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseAllLists(true);
    }

    /**
     * Types other than 0 and 5 get null, which logAnalytics passes on as the page name.
     */
    @Override
    public String getPageName() {
        if (contentType == 0){
            return "Lib_Article_Main_Pager";
        } else if (contentType == 5){
            return "Lib_Audio_Main_Pager";
        }
        return null;
    }

    private void logAnalytics(String action, String label, HashMap<String, String> workflow) {
        AliAnalytics.logParentingV3(getPageName(), action, label, workflow);
    }

    /**
     * Returns null for an empty id, so the event is logged with no workflow map.
     */
    private HashMap<String, String> buildCidMap(String id) {
        HashMap<String, String> workflow = null;
        if (!TextUtils.isEmpty(id)){
            workflow = new HashMap<>();
            workflow.put("Cid", id);
        }
        return workflow;
    }
}
