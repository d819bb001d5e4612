/*
 * Builds and drives the recipe home screen: a ListView whose rows come from one flat list of
 * BaseItem records, each tagged with an integer itemType that the adapter, the click handler and
 * the view logging all switch on. onCreate either rebuilds rows from a cached homepage response
 * refreshed under five minutes ago or requests fresh data. Message receivers store the paging
 * cursors (startIndex, startId, listId) and then rebuild or append rows, and onBTMore asks for the
 * next recipe page with those cursors. Scroll callbacks infer scroll direction to log a view event
 * for each row entering the screen, and a local broadcast removes closed ad banners from the rows.
 */
package com.dw.btime.treasury.recipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.dto.library.LibRecipe;
import com.bravero.webser.library.api.LibRecipeBabyMeal;
import com.bravero.webser.library.api.LibRecipeHomepage;
import com.bravero.webser.library.api.LibRecipeHomepageRes;
import com.dw.btime.dto.library.LibRecipeListRes;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.dto.library.LibRecommendItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.treasury.recipe.view.RecipeDailyFoodItem;
import com.dw.btime.treasury.recipe.view.RecipeDailyFoodView;
import com.dw.btime.treasury.recipe.view.RecipeMainHeadBannersItem;
import com.dw.btime.treasury.recipe.view.RecipeMainHeadBannersView;
import com.dw.btime.treasury.recipe.view.RecipeModuleTitleItem;
import com.dw.btime.treasury.recipe.view.RecipeNutritionPlanItem;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.treasury.view.TreasuryNavItem;
import com.dw.btime.treasury.view.TreasuryNavView;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the click callbacks of the daily-food view, the head banner view and the navigation
 * view, so those child views report clicks here for logging and for opening the item's URL through
 * onQbb6Click.
 */
public class RecipeMainActivity extends BTUrlBaseActivity implements
        RecipeDailyFoodView.OnRecipeItemClickListener,
        RecipeMainHeadBannersView.OnAdBannerItemClickListener,
        TreasuryNavView.OnRecommendItemClick {
    /**
     * Renders mItems, so each change to mItems is followed by notifyDataSetChanged; onDestroy sets
     * it to null, which is why later uses check it first.
     */
    private RecipeMainAdapter adapter;
    /**
     * Ids of in-flight requests, where 0 means none is pending. Responses carrying another
     * requestId are ignored, and a nonzero recommendRequestId stops onBTMore from sending a second
     * page request.
     */
    private int homeRequestId = 0;
    private int recommendRequestId = 0;

    /**
     * Paging cursors taken from the latest homepage or recommend response and passed as they are
     * to requestRecommendRecipe; a null field in a response keeps the previous value.
     */
    private int startIndex = 0;
    private long startId = 0;
    private long listId = 0;
    /**
     * Last homepage payload; rebuildItemsFromHomepage derives all rows from it, and a null value
     * shows the empty view.
     */
    private LibRecipeHomepage homepage;

    /**
     * While true, the next scroll pass logs every visible row instead of only the row entering the
     * screen; onResume sets it again so visible rows are logged on each return.
     */
    private boolean pendingInitialScroll = true;
    /**
     * State from the previous scroll pass: first visible position, one past the last visible
     * position, and the top offset of the first child, all used to infer direction.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;

    /**
     * Compared with the requestId extra of the ad-closed broadcast; a broadcast whose requestId
     * equals this value is ignored.
     */
    public int mRid;

    /**
     * Removes every banner whose pid matches the closed ad's id, both from the head carousel's
     * banner list and as standalone feed ad rows; only type 1 and type 9 rows are inspected. A
     * missing id extra reads as -1 and fails the pid > 0 test.
     */
    private BroadcastReceiver adClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long pid = intent.getLongExtra("id", -1);
            long requestId = intent.getLongExtra("requestId", -1);
            if (pid > 0 && requestId != mRid) {
                if (mItems != null && !mItems.isEmpty()) {
                    // Iterator.remove is used on both lists so entries can be dropped during the
                    // walk without a ConcurrentModificationException.
                    Iterator<BaseItem> iterator = mItems.iterator();
                    while (iterator.hasNext()) {
                        BaseItem baseItem = iterator.next();
                        if (baseItem.itemType == 1
                                || baseItem.itemType == 9) {
                            if (baseItem instanceof RecipeMainHeadBannersItem) {
                                List<AdBannerItem> bannerItems = ((RecipeMainHeadBannersItem) baseItem)
                                        .mAdBanners;
                                if (bannerItems != null) {
                                    Iterator<AdBannerItem> bannerItemIterator
                                            = bannerItems.iterator();
                                    while (bannerItemIterator.hasNext()) {
                                        AdBannerItem bannerItem = bannerItemIterator.next();
                                        // getPid() returns a boxed value, so the null check must
                                        // come before the comparison with the long pid, which
                                        // unboxes it.
                                        if (bannerItem != null
                                                && bannerItem.adBaseItem != null
                                                && bannerItem.adBaseItem.getPid() != null
                                                && bannerItem.adBaseItem.getPid() == pid) {
                                            bannerItemIterator.remove();
                                        }
                                    }
                                }
                            } else if (baseItem instanceof AdBannerItem) {
                                boolean isMatch = ((AdBannerItem) baseItem).adBaseItem != null
                                        && ((AdBannerItem) baseItem).adBaseItem.getPid() != null
                                        && ((AdBannerItem) baseItem).adBaseItem.getPid() == pid;
                                if (isMatch) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    // The adapter is refreshed once after the whole walk, not once per removed
                    // banner.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_main);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_treasury_recipe);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title scrolls the list back to the top.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mTitleBar.addRightTool(15);
        mTitleBar.setOnSearchListener(new TitleBar.OnSearchListener() {
            @Override
            public void onSearch(View v) {
                addLog("Open_Search", null, null);
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(
                        RecipeMainActivity.this, 4);
                startActivity(intent);
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw click position is used directly as an mItems index, unlike the scroll
                // logging, which subtracts header views. Only types 4, 9 and 5 react here, and
                // each instanceof check keeps a mismatched item type from causing a cast failure.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                switch (item.itemType) {
                    case 4:
                        if (item instanceof RecipeNutritionPlanItem) {
                            addLog("Click", ((RecipeNutritionPlanItem) item).logTrackInfo,
                                    null);
                            onQbb6Click(((RecipeNutritionPlanItem) item).url);
                        }
                        break;
                    case 9:
                        if (item instanceof AdBannerItem) {
                            onAdBannerClick((AdBannerItem) item);
                        }
                        break;
                    case 5:
                        if (item instanceof TreasuryRecipeItem) {
                            addLog("Click", ((TreasuryRecipeItem) item).logTrackInfo,
                                    null);
                            onQbb6Click(((TreasuryRecipeItem) item).url);
                        }
                        break;
                }
            }
        });
        // The adapter receives mItems before any rows exist; later code only clears and refills
        // this same list instance.
        adapter = new RecipeMainAdapter(this);
        mItems = new ArrayList<>();
        adapter.setItems(mItems);
        mListView.setAdapter(adapter);
        // Banner views moved to the recycle pool stop auto-scrolling, the same thing onPause does
        // for the banner views on screen.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof RecipeMainHeadBannersView) {
                    ((RecipeMainHeadBannersView) view).stopAutoScroll();
                }
            }
        });

        // A cached homepage is used only if its refresh time is recent; otherwise, or with no
        // cache, the progress state is set and a network request is sent.
        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        LibRecipeHomepageRes res = mgr.getRecipeHomeFromCache();
        if (res != null) {
            long duration = System.currentTimeMillis() - mgr.getRecipeHomeRefreshTime();
            // 5 * 60 * 1000 is five minutes in milliseconds; for example, a refresh 360000 ms ago
            // exceeds 300000, so the cached rows are not shown and fresh data is requested.
            if (duration > 5 * 60 * 1000) {
                setState(1, false, true, false);
                homeRequestId = mgr.requestRecipeHomeData();
            } else {
                // With a fresh cache, the cursors are restored exactly as the homepage message
                // handler restores them, then rows are built synchronously.
                setState(0, false, false, false);
                if (res.getStartIndex() != null) {
                    startIndex = res.getStartIndex();
                }
                if (res.getStartId() != null) {
                    startId = res.getStartId();
                }
                if (res.getListId() != null) {
                    listId = res.getListId();
                }
                homepage = res.getHomepage();
                rebuildItemsFromHomepage();
            }
        } else {
            setState(1, false, true, false);
            homeRequestId = mgr.requestRecipeHomeData();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_has_been_closed");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(adClosedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any request still pending is cancelled so no response is handled for this destroyed
        // screen; an id of 0 means there is nothing to cancel.
        stopFileLoad();
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        if (homeRequestId != 0) {
            BTEngine.singleton().getTreasuryMgr().cancelRequest(homeRequestId);
        }
        if (recommendRequestId != 0) {
            BTEngine.singleton().getTreasuryMgr().cancelRequest(recommendRequestId);
        }
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(adClosedReceiver);
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {
        // Keeps one page request in flight at a time, using the cursors from the last response to
        // pick the next page; the recommend message handler clears the id again.
        if (recommendRequestId == 0) {
            recommendRequestId = BTEngine.singleton().getTreasuryMgr()
                    .requestRecommendRecipe(startIndex, startId, listId);
            setState(3, false, false, false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver(
                "/lib/recipe/homepage/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // A missing requestId defaults to 0, which never matches a live request
                        // because 0 marks the idle state.
                        int requestID = msg.getData().getInt("requestId", 0);
                        if (requestID == 0)
                            return;
                        if (requestID == homeRequestId) {
                            // The id is cleared before anything else so a repeated delivery of the
                            // same response is ignored; the state is reset whether or not the call
                            // succeeded.
                            homeRequestId = 0;
                            setState(0, false, false, false);
                            if (isMessageOK(msg)) {
                                LibRecipeHomepageRes res = (LibRecipeHomepageRes) msg.obj;
                                if (res != null) {
                                    if (res.getStartIndex() != null) {
                                        startIndex = res.getStartIndex();
                                    }
                                    if (res.getStartId() != null) {
                                        startId = res.getStartId();
                                    }
                                    if (res.getListId() != null) {
                                        listId = res.getListId();
                                    }
                                    // Fields are stored here, but the rebuild is posted with
                                    // runOnUiThread because it changes mItems and notifies the
                                    // adapter.
                                    homepage = res.getHomepage();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rebuildItemsFromHomepage();
                                        }
                                    });
                                }
                            } else {
                                // On failure the empty view is shown with true as its second
                                // argument, where the rebuild path passes false.
                                setEmptyVisible(true
                                        , true, null);
                            }
                        }
                    }
                });
        registerMessageReceiver("/lib/recommend/recipe/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId == 0)
                    return;
                // Same id handshake as the homepage handler: clearing recommendRequestId is what
                // lets onBTMore send the next page request.
                if (requestId == recommendRequestId) {
                    recommendRequestId = 0;
                    setState(0, false, false, false);
                    if (isMessageOK(message)) {
                        if (message.obj != null) {
                            final LibRecipeListRes res = (LibRecipeListRes) message.obj;
                            if (res.getStartIndex() != null) {
                                startIndex = res.getStartIndex();
                            }
                            if (res.getStartId() != null) {
                                startId = res.getStartId();
                            }
                            if (res.getListId() != null) {
                                listId = res.getListId();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    appendRecipes(res.getList());
                                }
                            });
                        }
                    } else {
                        // On failure appendRecipes(null) still runs so the trailing type 0 row is
                        // removed and no further page is offered; the error is then shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                appendRecipes(null);
                            }
                        });
                        CommonUI.showError(RecipeMainActivity.this, getErrorInfo(message));
                    }
                }
            }
        });
    }

    /**
     * Recreates all rows from homepage in a fixed order: the head banner carousel (type 1),
     * navigation (type 2), daily food (type 3), then the nutrition plans and the recipes, each of
     * those two with a title row (type 6) and recipes ending with a type 0 row. Modules whose
     * lists are null or empty are left out.
     */
    private void rebuildItemsFromHomepage() {
        mItems.clear();
        HashMap<Long, Long> adBlackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        if (homepage != null) {
            List<AdBanner> banners = BTEngine.singleton().getAdBannerMgr().getRecipeMainAds();
            if (banners != null && !banners.isEmpty()) {
                List<AdBanner> removeItems = new ArrayList<>();
                for (AdBanner adBanner : banners) {
                    // Blacklisted banners are first collected and then removed with removeAll, so
                    // the list is never changed while the for-each loop walks it.
                    if (BTEngine.singleton().getConfig().isInAdBlackList(adBlackMap, adBanner)) {
                        removeItems.add(adBanner);
                    }
                }
                banners.removeAll(removeItems);
                // The carousel row is added only if at least one banner survives the blacklist.
                if (!banners.isEmpty()) {
                    RecipeMainHeadBannersItem item = new RecipeMainHeadBannersItem(
                            1,
                            banners);
                    mItems.add(item);
                }
            }

            // hasNav turns true only when the daily food module is added. After that, the plan and
            // recipe modules open with a type 8 row; otherwise each opens with a type 7 row.
            boolean hasNav = false;
            List<LibRecommendItem> recommendItems = homepage.getRecommendItems();
            if (recommendItems != null && !recommendItems.isEmpty()) {
                TreasuryNavItem item = new TreasuryNavItem(
                        2,
                        recommendItems);
                mItems.add(item);
            }
            List<LibRecipeBabyMeal> babyMeals = homepage.getBabyMeals();
            if (babyMeals != null && !babyMeals.isEmpty()) {
                RecipeDailyFoodItem item = new RecipeDailyFoodItem(
                        3,
                        babyMeals,
                        homepage.getCurrentMeal() == null ? 0 : homepage.getCurrentMeal());
                mItems.add(new BaseItem(7));
                mItems.add(item);
                hasNav = true;
            }

            List<LibRecipeNutrientPlan> plans = homepage.getPlans();
            if (plans != null && !plans.isEmpty()) {
                if (hasNav) {
                    mItems.add(new BaseItem(8));
                } else {
                    mItems.add(new BaseItem(7));
                }

                // The server title replaces the string resource only when it is non-empty.
                String title = getString(R.string.nutrition_plan);
                if (!TextUtils.isEmpty(homepage.getPlanTitle())) {
                    title = homepage.getPlanTitle();
                }
                mItems.add(new RecipeModuleTitleItem(title, null,
                        6));
                for (int i = 0; i < plans.size(); i++) {
                    LibRecipeNutrientPlan plan = plans.get(i);
                    if (plan != null) {
                        RecipeNutritionPlanItem planItem = new RecipeNutritionPlanItem(plan,
                                4);
                        // The first and last flags come from indices in plans, counting null
                        // entries, which are skipped.
                        planItem.isFirst = (i == 0);
                        planItem.isLast = (i == (plans.size() - 1));
                        mItems.add(planItem);
                    }
                }
            }

            List<LibRecipe> recipes = homepage.getRecipes();
            if (recipes != null && !recipes.isEmpty()) {
                if (hasNav) {
                    mItems.add(new BaseItem(8));
                } else {
                    mItems.add(new BaseItem(7));
                }

                String title = getString(R.string.special_recommend);
                if (!TextUtils.isEmpty(homepage.getRecommentRecipeTitle())) {
                    title = homepage.getRecommentRecipeTitle();
                }
                mItems.add(new RecipeModuleTitleItem(title, null,
                        6));
                HashMap<Long, Long> feedsBlackMap = BTEngine.singleton().getConfig()
                        .getAdBannerBlackMap();
                List<AdBanner> feedsBannerList = homepage.getFeedsBanner();
                // Feed banners go through three steps: they are filtered, sorted by position, then
                // merged between recipe rows. A banner is dropped if it is blacklisted or has no
                // position, but only when it has a non-null aid.
                List<AdBanner> removeItems = new ArrayList<>();
                // itemPos is the 1-based slot in the combined sequence of recipes and feed ads;
                // bannerIndex walks the sorted banners and only moves forward.
                int itemPos = 1;
                int bannerIndex = 0;
                if (feedsBannerList != null) {
                    for (AdBanner adBanner : feedsBannerList) {
                        if (adBanner != null && adBanner.getAid() != null) {
                            boolean match = BTEngine.singleton().getConfig().isInAdBlackList(
                                            feedsBlackMap, adBanner)
                                    || adBanner.getPosition() == null;
                            if (match) {
                                removeItems.add(adBanner);
                            }
                        }
                    }
                    feedsBannerList.removeAll(removeItems);
                    // Sorts ascending by position with null banners last, so the merge loop can
                    // stop at the first banner whose position is ahead of the current slot.
                    Collections.sort(feedsBannerList, new Comparator<AdBanner>() {
                        @Override
                        public int compare(AdBanner lhs, AdBanner rhs) {
                            if (lhs == null || rhs == null) {
                                return lhs == null ? 1 : -1;
                            }
                            if (lhs.getPosition() > rhs.getPosition()) {
                                return 1;
                            } else if (lhs.getPosition() < rhs.getPosition()) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                }
                // Worked example: banners at positions 2 and 4 with recipes A, B, C. A takes slot
                // 1; the banner at 2 comes before B, which takes slot 3; the banner at 4 comes
                // before C. That gives A, ad, B, ad, C. Banners positioned beyond the last
                // recipe's slot are never added.
                for (int i = 0; i < recipes.size(); i++) {
                    if (feedsBannerList != null) {
                        // Before each recipe, every banner whose position equals the current slot
                        // is emitted, each one using up a slot; the loop stops at the first banner
                        // ahead of the current slot.
                        while (bannerIndex >= 0 && bannerIndex < feedsBannerList.size()) {
                            AdBanner adBanner = feedsBannerList.get(bannerIndex);
                            if (adBanner != null) {
                                if (adBanner.getPosition() > itemPos) {
                                    break;
                                }
                                if (adBanner.getPosition() == itemPos) {
                                    AdBannerItem adBannerItem = new AdBannerItem(
                                            9, adBanner, false);
                                    mItems.add(adBannerItem);
                                    itemPos += 1;
                                    bannerIndex += 1;
                                    continue;
                                }
                            }
                            // skip empty banners and banners whose slot has already passed
                            bannerIndex += 1;
                        }
                    }
                    LibRecipe recipe = recipes.get(i);
                    TreasuryRecipeItem treasuryRecipeItem = new TreasuryRecipeItem(recipe,
                            5);
                    mItems.add(treasuryRecipeItem);
                    itemPos++;
                }
                // Trailing type 0 row, which appendRecipes looks for and removes before adding the
                // next page.
                mItems.add(new BaseItem(0));
            }

            // mItems can still be empty here if the homepage carried no usable module lists.
            if (mItems.isEmpty()) {
                setEmptyVisible(true, false, null);
            } else {
                setEmptyVisible(false, false, null);
            }
        } else {
            setEmptyVisible(true, false, null);
        }

        // Runs on every path, including the empty ones, because mItems was cleared at the top.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the last type 0 row, appends one recipe row per entry, and adds a new type 0 row
     * only when exactly 20 recipes arrived. For example, 20 recipes re-add the row, while 13
     * recipes or a null list leave none, so no further page is offered. Feed banners are not
     * merged into appended pages.
     */
    private void appendRecipes(List<LibRecipe> recipes) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 0) {
                mItems.remove(i);
                break;
            }
        }
        if (recipes != null) {
            for (int i = 0; i < recipes.size(); i++) {
                LibRecipe recipe = recipes.get(i);
                TreasuryRecipeItem treasuryRecipeItem = new TreasuryRecipeItem(recipe,
                        5);
                mItems.add(treasuryRecipeItem);
            }
            if (recipes.size() == 20) {
                mItems.add(new BaseItem(0));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(LibRecommendItem item) {
        if (item != null) {
            addLog("Click", item.getLogTrackInfo(), null);
            onQbb6Click(item.getUrl());
        }
    }

    @Override
    public void onAdBannerSelected(AdBannerItem adBannerItem) {
        if (adBannerItem != null) {
            addAdLog("View", adBannerItem.logTrackInfo, null);
            AdMonitor.addMonitorLog(this, adBannerItem.adTrackApiList, 1);
        }
    }

    @Override
    public void onAdBannerClick(AdBannerItem adBannerItem) {
        if (adBannerItem != null) {
            addAdLog("Click", adBannerItem.logTrackInfo, null);
            AdMonitor.addMonitorLog(this, adBannerItem.adTrackApiList, 2);
            onQbb6Click(adBannerItem.qbb6url);
        }
    }

    @Override
    public void onAdBannerCloseClick(View v, List<AdBannerItem> currentList,
                                     AdBannerItem currentItem) {

    }

    @Override
    public void onRecipeItemClick(LibRecipe recipe) {
        if (recipe != null) {
            addLog("Click", recipe.getLogTrackInfo(), null);
            onQbb6Click(recipe.getUrl());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScrollPosition(view, firstVisibleItem, visibleItemCount);
    }

    // Logs a view event for items that become visible while scrolling
    private void handleScrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // First pass after creation or resume: every visible position is logged once; a call with
        // no visible rows leaves the flag set so the next pass tries again.
        if (pendingInitialScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            pendingInitialScroll = false;
            int headerCount = getListHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    logHeaderView();
                } else {
                    int itemIndex = i - headerCount;
                    logItemView(itemIndex);
                }
            }
        } else {
            // Direction comes from the first visible position, or, when that is unchanged, from
            // the first child's top offset. For example, a top going from -20 to -10 at the same
            // position means content moved down, so scrollingUp is true; equal tops keep the
            // previous direction.
            View v = view.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingUp = true;
                } else if (top < lastTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            // List positions include header views, so the header count is subtracted to get an
            // index into mItems. Positions inside the header go to logHeaderView instead.
            int headerCount = getListHeaderCount();
            // When scrolling up, the row logged is the new first visible one, and only when the
            // first position changed.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount)
                        logHeaderView();
                    else {
                        int itemIndex = firstVisibleItem - headerCount;
                        logItemView(itemIndex);
                    }
                }
            } else {
                // When scrolling down, the row logged is the new last visible one, and only when
                // the end of the visible range moved. For example, first 3 with 5 visible gives
                // lastItem 7.
                if (firstVisibleItem + visibleItemCount != lastLastVisible) {
                    int lastItem = firstVisibleItem - 1 + visibleItemCount;
                    int itemIndex = lastItem - headerCount;
                    logItemView(itemIndex);
                }
            }
            lastTop = top;
        }
        // Both snapshot values are updated on every pass, including the initial one; lastTop is
        // updated only on non-initial passes.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    private void logHeaderView() {

    }

    /**
     * Returns the ListView's header view count, or 0 when no list view exists.
     */
    private int getListHeaderCount() {
        int headerCount = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            headerCount = mListView.getHeaderViewsCount();
        }
        return headerCount;
    }

    /**
     * Logs one row by itemType. Types 1 and 3 delegate to the first matching child view on screen
     * rather than to the item, type 9 also reports monitor code 1, and other types, such as the 0,
     * 6, 7 and 8 rows, log nothing. Out-of-range indices are ignored.
     */
    private void logItemView(int index) {
        if (mItems == null || index < 0 || index >= mItems.size()) {
            return;
        }

        BaseItem item = mItems.get(index);
        if (item == null) {
            return;
        }

        if (item.itemType == 1) {
            if (mListView != null) {
                int childCount = mListView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mListView.getChildAt(i);
                    if (child != null && child instanceof RecipeMainHeadBannersView) {
                        ((RecipeMainHeadBannersView) child).addLog(getPageName(), "View");
                        break;
                    }
                }
            }
        } else if (item.itemType == 2) {
            // The cast relies on rebuildItemsFromHomepage creating type 2 rows only as
            // TreasuryNavItem; the same holds for the type 4, 5 and 9 casts below.
            TreasuryNavItem navItem = (TreasuryNavItem) item;
            if (navItem.items != null && !navItem.items.isEmpty()) {
                for (LibRecommendItem recommendItem : navItem.items) {
                    if (recommendItem != null) {
                        addLog("View", recommendItem.getLogTrackInfo(), null);
                    }
                }
            }
        } else if (item.itemType == 4) {
            RecipeNutritionPlanItem planItem = (RecipeNutritionPlanItem) item;
            addLog("View", planItem.logTrackInfo, null);
        } else if (item.itemType == 5) {
            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
            addLog("View", recipeItem.logTrackInfo, null);
        } else if (item.itemType == 3) {
            if (mListView != null) {
                int childCount = mListView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mListView.getChildAt(i);
                    if (child != null && child instanceof RecipeDailyFoodView) {
                        ((RecipeDailyFoodView) child).addLog("View");
                        break;
                    }
                }
            }
        } else if (item.itemType == 9) {
            AdBannerItem itemAd = (AdBannerItem) item;
            addAdLog("View", itemAd.logTrackInfo, null);
            AdMonitor.addMonitorLog(this, itemAd.adTrackApiList, 1);
        }
    }

    @Override
    public String getPageName() {
        // Page name passed to both analytics helpers and to the head banner view's own logging.
        return "Lib_Recipe_Main";
    }

    @Override
    public void onResume() {
        // Banner auto-scroll restarts, then the visible rows are logged again as if this were the
        // first scroll pass.
        super.onResume();
        startBannerAutoScroll();
        if (mListView != null) {
            pendingInitialScroll = true;
            // getChildCount stands in for the visible row count that onScroll would pass.
            handleScrollPosition(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel while the screen is not in front; onResume starts it again.
        stopBannerAutoScroll();
    }

    /**
     * Only banner views currently attached as list children are affected; recycled ones were
     * stopped by the recycler listener.
     */
    private void startBannerAutoScroll() {
        if (mListView == null) {
            return;
        }
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            if (child != null && child instanceof RecipeMainHeadBannersView) {
                ((RecipeMainHeadBannersView) child).startAutoScroll();
            }
        }
    }

    private void stopBannerAutoScroll() {
        if (mListView == null) {
            return;
        }
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            if (child != null && child instanceof RecipeMainHeadBannersView) {
                ((RecipeMainHeadBannersView) child).stopAutoScroll();
            }
        }
    }

    /**
     * Content events go through the parenting logger, while ad events use addAdLog below; both are
     * tagged with getPageName.
     */
    public void addLog(String action, String trackInfo, HashMap<String, String> properties) {
        AliAnalytics.logParentingV3(getPageName(), action, trackInfo, properties);
    }

    public void addAdLog(String action, String trackInfo,
                         HashMap<String, String> properties) {
        AliAnalytics.logAdV3(getPageName(), action, trackInfo, properties);
    }
}
