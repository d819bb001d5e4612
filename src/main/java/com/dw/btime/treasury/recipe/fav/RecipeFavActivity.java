/*
 * Shows the user's favorited recipes and nutrition plans as two pages of a ViewPager. Each page
 * has its own item list, paging cursor and at most one outstanding network request. On creation
 * both lists are filled from the local TreasuryDao cache, and the first server page is requested
 * for the tab that opens; the other tab is requested the first time it is selected. Results arrive
 * as messages matched by request id and either replace a list (first load or refresh) or append to
 * it (load more). Like and unlike messages add or remove single items, and page views are looked
 * up among the pager's children each time, so every update tolerates a page that is not attached.
 */
package com.dw.btime.treasury.recipe.fav;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeListRes;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.dto.library.LibRecipeNutrientPlanListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.TreasuryDao;
import com.dw.btime.treasury.recipe.view.RecipeNutritionPlanItem;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipeFavActivity extends BTUrlBaseActivity implements RecipeFavListView.OnItemClickListener, RecipeFavListView.OnMoreOrRefreshListener {
    private ViewPager pager;
    private TextView recipeTabText;
    private TextView planTabText;
    private View recipeTabIndicator;
    private View planTabIndicator;

    /**
     * Item lists for the two pages, handed to each RecipeFavListView in instantiateItem; the
     * update methods change them in place and then call notifyDataSetChanged on the page.
     */
    private List<BaseItem> recipeItems;
    private List<BaseItem> planItems;
    /**
     * Id of the outstanding request per tab, 0 when none. A non-zero value blocks new first-load,
     * refresh and more requests, and response messages are accepted only when their id equals it.
     */
    private int recipeRequestId = 0;
    private int planRequestId = 0;
    /**
     * Recipe paging cursor: the recId of the last recipe added to the list, sent with the next
     * request and reset to 0 on refresh.
     */
    private int recipeLastId = 0;
    /**
     * Plan paging cursor made of three values. Each is copied from a successful response whenever
     * the response supplies it, and all are reset to 0 on refresh.
     */
    private long planStartId = 0;
    private int planStartIndex = 0;
    private long planListId = 0;

    /**
     * True until a server page for that tab has arrived successfully; together with a zero request
     * id it lets loadFirstPageIfNeeded send the automatic first request.
     */
    private boolean recipeFirstLoad = true;
    private boolean planFirstLoad = true;
    /**
     * Chooses how the next successful response is applied: true replaces the whole list, false
     * appends after the current items.
     */
    private boolean recipeRefreshing = false;
    private boolean planRefreshing = false;
    /**
     * 0 matches the itemType of the BaseItem used as the trailing "more" row; 1 and 2 match the
     * list types given to RecipeFavListView for the recipe and plan pages.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_RECIPE = 1;
    public static final int TYPE_PLAN = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recipe_fav);
        Intent intent = getIntent();
        // The extra is a tab index: 0 opens the recipe tab and any other value opens the plan tab.
        int type = intent.getIntExtra("type", 0);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_treasury_recipe);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View btn) {
                finish();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                scrollCurrentListToTop();
            }
        });
        recipeTabText = (TextView) findViewById(R.id.tv_recipe_fav_tab1);
        planTabText = (TextView) findViewById(R.id.tv_recipe_fav_tab2);
        recipeTabIndicator = findViewById(R.id.img_recipe_fav_tab1);
        planTabIndicator = findViewById(R.id.img_recipe_fav_tab2);
        // Tapping a tab header only moves the pager; onPageSelected then updates the indicator and
        // starts the first load if needed.
        findViewById(R.id.layout_recipe_fav_tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    pager.setCurrentItem(0);
                }
            }
        });
        findViewById(R.id.layout_recipe_fav_tab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    pager.setCurrentItem(1);
                }
            }
        });
        pager = (ViewPager) findViewById(R.id.vp_recipe_fav);
        RecipeFavPagerAdapter adapter = new RecipeFavPagerAdapter();
        pager.setAdapter(adapter);
        recipeItems = new ArrayList<>();
        planItems = new ArrayList<>();
        // The initial page is set before the page-change listener is attached, so onPageSelected
        // does not run for it; the indicator and the first load are therefore triggered by hand
        // here and below.
        pager.setCurrentItem(type ==0 ? 0 : 1);
        updateTabIndicator(type ==0 ? 0 : 1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                updateTabIndicator(position);
                RecipeFavListView lv = null;
                // Position 0 maps to type 0 for loadFirstPageIfNeeded but to list type 1 for
                // findListView; the two numbering schemes differ by one.
                loadFirstPageIfNeeded(position == 0 ? 0 : 1);
                if (position == 0) {
                    lv = findListView(1);
                } else {
                    lv = findListView(2);
                }
                if (lv != null) {
                    lv.onResume();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // findListView may still return null at this point, which loadFirstPageIfNeeded tolerates
        // by skipping the view state and still sending the request.
        loadFirstPageIfNeeded(type == 0 ? 0 : 1);
        // Cached favorites are shown at once. onLocal true keeps the "more" row off, so paging
        // only starts after a server page arrives. recipeLastId is still taken from the last
        // cached recipe.
        List<LibRecipe> recipeList = TreasuryDao.Instance().queryFavRecipes();
        updateRecipeList(recipeList, true);
        List<LibRecipeNutrientPlan> planList = TreasuryDao.Instance().queryFavPlans();
        updatePlanList(planList, true);
    }

    /**
     * Sends the automatic first-page request for type 0 (recipes) or any other value (plans), but
     * only while that tab has never loaded successfully and has no request in flight. Selecting a
     * tab again and again therefore sends at most one request until a response clears the id. The
     * refreshing flag is set so that the response replaces the list.
     */
    private void loadFirstPageIfNeeded(int type) {
        if (type == 0) {
            if (recipeFirstLoad && recipeRequestId == 0) {
                RecipeFavListView lv = findListView(1);
                if (lv != null) {
                    lv.setState(1, false, true, false, null);
                }
                recipeRefreshing = true;
                recipeRequestId = BTEngine.singleton().getTreasuryMgr().requestTreasuryFavRecipes(recipeLastId, true);
            }
        } else {
            if (planFirstLoad && planRequestId == 0) {
                RecipeFavListView lv = findListView(2);
                if (lv != null) {
                    lv.setState(1, false, true, false, null);
                }
                planRefreshing = true;
                planRequestId = BTEngine.singleton().getTreasuryMgr().requestFavNutritionPlans(planStartId, planStartIndex, planListId, true);
            }
        }
    }
    @Override
    public void onResume() {
        // Forwards onResume only to the page on screen: pager index 0 holds the recipe list (type
        // 1) and index 1 the plan list (type 2).
        super.onResume();
        if (pager != null) {
            RecipeFavListView lv = null;
            int selectIndex = pager.getCurrentItem();
            if (selectIndex == 0) {
                lv = findListView(1);
            } else if (selectIndex == 1) {
                lv = findListView(2);
            }
            if (lv != null) {
                lv.onResume();
            }
        }
    }
    @Override
    public void onDestroy() {
        // Calls onDestroy on each page view still attached to the pager, then cancels any
        // outstanding request through the treasury manager and zeroes its id.
        super.onDestroy();
        int childCount = pager.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = pager.getChildAt(i);
            if (child instanceof RecipeFavListView) {
                ((RecipeFavListView) child).onDestroy();
            }
        }
        if (recipeRequestId != 0) {
            BTEngine.singleton().getTreasuryMgr().cancelRequest(recipeRequestId);
            recipeRequestId = 0;
        }
        if (planRequestId != 0) {
            BTEngine.singleton().getTreasuryMgr().cancelRequest(planRequestId);
            planRequestId = 0;
        }
    }
    /**
     * Opens a tapped item only when the position lies inside that tab's list and the item is a
     * content item, so the trailing "more" row, a plain BaseItem, does nothing. The click is
     * logged before onQbb6Click receives the item's url.
     */
    @Override
    public void onItemClickListener(int position, int type) {
        //1 - recipe;  2 - plan
        if (type == 1) {
            if (recipeItems != null && position >= 0 && position < recipeItems.size()) {
                BaseItem item = recipeItems.get(position);
                if (item instanceof TreasuryRecipeItem) {
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                    logClick(type, "Click", recipeItem.logTrackInfo, null);
                    onQbb6Click(recipeItem.url);
                }
            }
        } else {
            if (planItems != null && position >= 0 && position < planItems.size()) {
                BaseItem item = planItems.get(position);
                if (item instanceof RecipeNutritionPlanItem) {
                    RecipeNutritionPlanItem planItem = (RecipeNutritionPlanItem) item;
                    logClick(type, "Click", planItem.logTrackInfo, null);
                    onQbb6Click(planItem.url);
                }
            }
        }
    }

    @Override
    public void onMore(RecipeFavListView lv, int type) {
        if (type == 1) {
            if (recipeRequestId == 0) {
                lv.setState(3, false, false, false, null);
                recipeRefreshing = false;
                recipeRequestId = BTEngine.singleton().getTreasuryMgr().requestTreasuryFavRecipes(recipeLastId, false);
            }
        }else if(type == 2){
            if (planRequestId == 0) {
                lv.setState(3, false, false, false, null);
                planRefreshing = false;
                planRequestId = BTEngine.singleton().getTreasuryMgr().requestFavNutritionPlans(planStartId,planStartIndex,planListId, false);
            }
        }
    }
    @Override
    public void onRefresh(RecipeFavListView lv, int type) {
        if (type == 1) {
            if (recipeRequestId == 0) {
                lv.setState(2, true, false, false, null);
                recipeRefreshing = true;
                recipeLastId = 0;
                recipeRequestId = BTEngine.singleton().getTreasuryMgr().requestTreasuryFavRecipes(recipeLastId, true);
            }
        }else if(type == 2){
            if (planRequestId == 0) {
                lv.setState(2, true, false, false, null);
                planRefreshing = true;
                planStartId = 0;
                planStartIndex = 0;
                planListId = 0;
                planRequestId = BTEngine.singleton().getTreasuryMgr().requestFavNutritionPlans(planStartId,planStartIndex,planListId, true);
            }
        }

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/liked/recipe/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt(
                        "requestId", 0);
                // Messages without a request id, or whose id differs from the outstanding one, are
                // ignored, so a cancelled or unrelated request cannot change the list.
                if (requestId == 0) {
                    return;
                }
                if (recipeRequestId != 0 && recipeRequestId == requestId) {
                    // The id is cleared first, on success and on failure alike, so the next more
                    // or refresh request is allowed even after an error.
                    recipeRequestId = 0;
                    RecipeFavListView lv = findListView(1);
                    if (lv != null) {
                        lv.setState(0, false, false, true, null);
                    }
                    if (BaseActivity.isMessageOK(msg)) {
                        // Cleared only on success; see loadFirstPageIfNeeded.
                        if (recipeFirstLoad) {
                            recipeFirstLoad = false;
                        }
                        // The list is applied through runOnUiThread, and recipeRefreshing is read
                        // when that runnable runs. For example, a refresh returning 20 recipes
                        // gives 21 items including a "more" row, while 7 recipes give 7 items and
                        // end paging.
                        final LibRecipeListRes ret = (LibRecipeListRes) msg.obj;
                        if (ret != null) {
                            final List<LibRecipe> list = ret.getList();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (recipeRefreshing) {
                                        updateRecipeList(list, false);
                                    } else {
                                        moreRecipeList(list);
                                    }
                                }
                            });
                        }
                    } else {
                        CommonUI.showError(RecipeFavActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/lib/recipe/plan/liked/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt(
                        "requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (planRequestId != 0 && planRequestId == requestId) {
                    // Same request-id rules as the recipe receiver: unmatched ids are ignored and
                    // a matched id is cleared before the result is checked.
                    planRequestId = 0;
                    RecipeFavListView lv = findListView(2);
                    if (lv != null) {
                        lv.setState(0, false, false, true, null);
                    }
                    if (BaseActivity.isMessageOK(msg)) {
                        if (planFirstLoad) {
                            planFirstLoad = false;
                        }
                        final LibRecipeNutrientPlanListRes ret = (LibRecipeNutrientPlanListRes) msg.obj;
                        // Each cursor value is taken only when the response has it; a missing
                        // value keeps the previous one for the next more request.
                        if (ret.getStartIndex() != null) {
                            planStartIndex = ret.getStartIndex();
                        }
                        if (ret.getStartId() != null) {
                            planStartId = ret.getStartId();
                        }
                        if (ret.getListId() != null) {
                            planListId = ret.getListId();
                        }
                        final List<LibRecipeNutrientPlan> list = ret.getList();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (planRefreshing) {
                                    updatePlanList(list, false);
                                } else {
                                    morePlanList(list);
                                }
                            }
                        });
                    } else {
                        CommonUI.showError(RecipeFavActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        //取消喜欢
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Type 2 events are matched against recipe recIds and type 16 events against plan
                // pids. No request id is checked, so an unlike made anywhere updates this screen.
                // Only the first matching item is removed, and the page switches to its empty view
                // once the list becomes empty.
                Bundle bundle = msg.getData();
                int type = bundle.getInt("type");
                int itemId = bundle.getInt("item_id");
                if (BaseActivity.isMessageOK(msg) && type == 2) {
                    if (recipeItems == null || recipeItems.isEmpty()) {
                        return;
                    }
                    boolean findIt = false;
                    int position = 0;
                    for (int i = 0; i < recipeItems.size(); ++i) {
                        BaseItem item = recipeItems.get(i);
                        if (item instanceof TreasuryRecipeItem) {
                            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                            if (recipeItem.recId == itemId) {
                                findIt = true;
                                position = i;
                                break;
                            }
                        }
                    }
                    if (findIt) {
                        recipeItems.remove(position);
                        RecipeFavListView lv = findListView(1);
                        if (lv != null) {
                            if (recipeItems.isEmpty()) {
                                lv.setEmptyVisible(true, false, null);
                            }
                            lv.notifyDataSetChanged();
                        }
                    }
                }else if(BaseActivity.isMessageOK(msg) && type == 16){
                    if (planItems == null || planItems.isEmpty()) {
                        return;
                    }
                    boolean findIt = false;
                    int position = 0;
                    for (int i = 0; i < planItems.size(); ++i) {
                        BaseItem item = planItems.get(i);
                        if (item instanceof RecipeNutritionPlanItem) {
                            RecipeNutritionPlanItem planItem = (RecipeNutritionPlanItem) item;
                            if (planItem.pid == itemId) {
                                findIt = true;
                                position = i;
                                break;
                            }
                        }
                    }
                    if (findIt) {
                        planItems.remove(position);
                        RecipeFavListView lv = findListView(2);
                        if (lv != null) {
                            if (planItems.isEmpty()) {
                                lv.setEmptyVisible(true, false, null);
                            }
                            lv.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        //喜欢
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int type = bundle.getInt("type");
                //recipe
                if (BaseActivity.isMessageOK(msg) && type == 2) {
                    // The liked recipe is read from the manager's mCurrentFavRecipe, not from the
                    // message. It is inserted at the top only if no listed item has the same id,
                    // so a repeated like event adds nothing.
                    LibRecipe favRecipe = BTEngine.singleton().getTreasuryMgr().mCurrentFavRecipe;
                    if (favRecipe == null || favRecipe.getId() == null) {
                        return;
                    }
                    boolean findIt = false;
                    for (int i = 0; i < recipeItems.size(); ++i) {
                        BaseItem item = recipeItems.get(i);
                        if (item instanceof TreasuryRecipeItem) {
                            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                            if (recipeItem.recId == favRecipe.getId().intValue()) {
                                findIt = true;
                                break;
                            }
                        }
                    }
                    if (!findIt) {
                        TreasuryRecipeItem recipeItem = new TreasuryRecipeItem(favRecipe, 1);
                        recipeItems.add(0, recipeItem);
                        RecipeFavListView lv = findListView(1);
                        if (lv != null) {
                            lv.setEmptyVisible(false, false, null);
                            lv.notifyDataSetChanged();
                        }
                    }
                }else if(BaseActivity.isMessageOK(msg) && type == 16){
                    // Plans follow the same rule, using mCurrentFavPlan and matching on pid.
                    LibRecipeNutrientPlan localPlan = BTEngine.singleton().getTreasuryMgr().mCurrentFavPlan;
                    if (localPlan == null || localPlan.getPid() == null) {
                        return;
                    }
                    boolean findIt = false;
                    for (int i = 0; i < planItems.size(); ++i) {
                        BaseItem item = planItems.get(i);
                        if (item instanceof RecipeNutritionPlanItem) {
                            RecipeNutritionPlanItem planItem = (RecipeNutritionPlanItem) item;
                            if (planItem.pid == localPlan.getPid().intValue()) {
                                findIt = true;
                                break;
                            }
                        }
                    }
                    if (!findIt) {
                        RecipeNutritionPlanItem planItem = new RecipeNutritionPlanItem(localPlan,2);
                        planItems.add(0, planItem);
                        RecipeFavListView lv = findListView(2);
                        if (lv != null) {
                            lv.setEmptyVisible(false, false, null);
                            lv.notifyDataSetChanged();
                        }
                    }
                }

            }
        });


    }

    /**
     * Scans the pager's current children for the page of the given list type (1 recipe, 2 plan)
     * and returns the last match. It returns null when that page is not attached, so every caller
     * null-checks the result.
     */
    private RecipeFavListView findListView(int type) {
        RecipeFavListView lv = null;
        int count = pager.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = pager.getChildAt(i);
            if (child instanceof RecipeFavListView) {
                RecipeFavListView view = (RecipeFavListView) child;
                if (view.getType() == type) {
                    lv = view;
                }
            }
        }
        return lv;
    }

     /**
      * Replaces the recipe list with a full page. With onLocal false and 20 or more recipes, a
      * trailing "more" row is added: 20 recipes give 21 items, the last a BaseItem(0).
      * recipeLastId becomes the last recipe's recId. A null list leaves the cursor unchanged but
      * still empties the page, and the empty view is shown or hidden to match the result.
      */
     public void updateRecipeList(List<LibRecipe> list,boolean onLocal){
        RecipeFavListView lv = findListView(1);
        if (recipeItems == null) {
            recipeItems = new ArrayList<BaseItem>();
            if (lv != null) {
                lv.setItems(recipeItems);
            }
        } else {
            recipeItems.clear();
        }
        if (list != null) {
            LibRecipe recipe;
            TreasuryRecipeItem recipeItem;
            for (int i = 0; i < list.size(); i++) {
                recipe = list.get(i);
                recipeItem = new TreasuryRecipeItem(recipe, 1);
                recipeItems.add(recipeItem);
                if (i == list.size() - 1) {
                    recipeLastId = recipeItem.recId;
                }
            }
            if(!onLocal && list.size() >= 20) {
                recipeItems.add(new BaseItem(0));
            }
        }

        if (recipeItems.isEmpty()) {
            if (lv != null) {
                lv.setEmptyVisible(true, false, null);
            }
        } else {
            if (lv != null) {
                lv.setEmptyVisible(false, false, null);
            }
        }
        if (lv != null) {
            lv.notifyDataSetChanged();
        }
    }
    /**
     * Appends a page after removing the last "more" row. A new row is added only if this page has
     * 20 or more items. For example, 21 items (20 recipes plus "more") followed by 5 new recipes
     * give 25 items and no row, which ends paging. The cursor moves to the last new recipe.
     */
    public void moreRecipeList(List<LibRecipe> list){
        RecipeFavListView lv = findListView(1);
        if (recipeItems == null) {
            recipeItems = new ArrayList<BaseItem>();
            if (lv != null) {
                lv.setItems(recipeItems);
            }
        }
        int count = recipeItems.size();
        // drop the trailing "more" item before appending the next page
        for(int i = count - 1; i>=0; i--){
            if (recipeItems.get(i).itemType == 0) {
                recipeItems.remove(i);
                break;
            }
        }
        if (list != null) {
            LibRecipe recipe;
            TreasuryRecipeItem recipeItem;
            for (int i = 0; i < list.size(); i++) {
                recipe = list.get(i);
                recipeItem = new TreasuryRecipeItem(recipe, 1);
                recipeItems.add(recipeItem);
                if (i == list.size() - 1) {
                    recipeLastId = recipeItem.recId;
                }
            }

            if (list.size() >= 20) {
                recipeItems.add(new BaseItem(0));
            }
        }

        if (recipeItems.isEmpty()) {
            if (lv != null) {
                lv.setEmptyVisible(true, false, null);
            }
        } else {
            if (lv != null) {
                lv.setEmptyVisible(false, false, null);
            }
        }
        if (lv != null) {
            lv.notifyDataSetChanged();
        }
    }

    /**
     * Same replace rules as updateRecipeList, but without a cursor, because plan cursors come from
     * the response in the message receiver.
     */
    public void updatePlanList(List<LibRecipeNutrientPlan> list,boolean onLocal){
        RecipeFavListView lv = findListView(2);
        if (planItems == null) {
            planItems = new ArrayList<BaseItem>();
            if (lv != null) {
                lv.setItems(planItems);
            }
        } else {
            planItems.clear();
        }
        if (list != null) {
            LibRecipeNutrientPlan plan;
            RecipeNutritionPlanItem planItem;
            for (int i = 0; i < list.size(); i++) {
                plan = list.get(i);
                planItem = new RecipeNutritionPlanItem(plan, 2);
                planItems.add(planItem);
            }
            if(!onLocal && list.size() >= 20) {
                planItems.add(new BaseItem(0));
            }
        }

        if (planItems.isEmpty()) {
            if (lv != null) {
                lv.setEmptyVisible(true, false, null);
            }
        } else {
            if (lv != null) {
                lv.setEmptyVisible(false, false, null);
            }
        }
        if (lv != null) {
            lv.notifyDataSetChanged();
        }
    }
    /**
     * Same append rules as moreRecipeList: remove the last "more" row, add the page, and add a new
     * row only for 20 or more plans.
     */
    public void morePlanList(List<LibRecipeNutrientPlan> list){
        RecipeFavListView lv = findListView(2);
        if (planItems == null) {
            planItems = new ArrayList<BaseItem>();
            if (lv != null) {
                lv.setItems(planItems);
            }
        }
        int count = planItems.size();
        // drop the trailing "more" item before appending the next page
        for(int i = count - 1; i>=0; i--){
            if (planItems.get(i).itemType == 0) {
                planItems.remove(i);
                break;
            }
        }
        if (list != null) {
            LibRecipeNutrientPlan plan;
            RecipeNutritionPlanItem planItem;
            for (int i = 0; i < list.size(); i++) {
                plan = list.get(i);
                planItem = new RecipeNutritionPlanItem(plan, 2);
                planItems.add(planItem);
            }
            if(list.size() >= 20) {
                planItems.add(new BaseItem(0));
            }
        }

        if (planItems.isEmpty()) {
            if (lv != null) {
                lv.setEmptyVisible(true, false, null);
            }
        } else {
            if (lv != null) {
                lv.setEmptyVisible(false, false, null);
            }
        }
        if (lv != null) {
            lv.notifyDataSetChanged();
        }
    }

    //设置当前pageIndicator
    private void updateTabIndicator(int type) {
        if(type == 1){
            recipeTabText.setTextColor(Color.parseColor("#999999"));
            BTViewUtils.setViewInVisible(recipeTabIndicator);
            planTabText.setTextColor(Color.parseColor("#f6b10a"));
            BTViewUtils.setViewVisible(planTabIndicator);
        }else{
            planTabText.setTextColor(Color.parseColor("#999999"));
            BTViewUtils.setViewInVisible(planTabIndicator);
            recipeTabText.setTextColor(Color.parseColor("#f6b10a"));
            BTViewUtils.setViewVisible(recipeTabIndicator);
        }
    }

    /**
     * Runs on a title double-click; it finds the shown page through its position tag and moves
     * that list to the top.
     */
    private void scrollCurrentListToTop(){
        if (pager == null) {
            return;
        }
        int curIndex = pager.getCurrentItem();
        View pageView = findPageView(curIndex);
        if (pageView != null && pageView instanceof RecipeFavListView) {
            RecipeFavListView lv = (RecipeFavListView)pageView;
            lv.moveToTop();
        }

    }

    /**
     * Matches children by the Integer tag that instantiateItem sets to the adapter position,
     * unlike findListView, which matches by list type. Returns null when no child carries that
     * position.
     */
    private View findPageView(int position) {
        if (pager == null) {
            return null;
        }
        int count = pager.getChildCount();
        int pos = -1;
        for (int i = 0; i < count; i++) {
            View child = pager.getChildAt(i);
            if (child != null) {
                try {
                    pos = (Integer) child.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pos == position) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Fixed two-page adapter: position 0 is the recipe list (type 1) and position 1 the plan list
     * (type 2).
     */
    class RecipeFavPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecipeFavListView lv;
            if (position == 0) {
                lv = new RecipeFavListView(RecipeFavActivity.this, 1);
                lv.setItems(recipeItems);
                // The recipe page shows its loading state only on first load with nothing cached.
                // If cached items exist, the first-load flag is cleared here, and
                // loadFirstPageIfNeeded then sends no automatic request for this tab.
                if (recipeFirstLoad && (recipeItems == null || recipeItems.isEmpty())) {
                    lv.setState(2, false, true, false, null);
                } else {
                    recipeFirstLoad = false;
                }
            } else {
                lv = new RecipeFavListView(RecipeFavActivity.this, 2);
                lv.setItems(planItems);
                if (planFirstLoad) {
                    lv.setState(2, false, true, false, null);
                }
            }
            lv.setOnMoreOrRefreshListener(RecipeFavActivity.this);
            lv.setOnItemClickListener(RecipeFavActivity.this);
            container.addView(lv);
            lv.setTag(position);
            return lv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null && object instanceof View) {
                View listView = (View)object;
                if (listView.getParent() != null) {
                    container.removeView(listView);
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.recipe);
            } else {
                return getString(R.string.nutrition_plan);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * type 0 opens the recipe tab and 1 the plan tab; onCreate reads it back under the same "type"
     * key.
     */
    public static Intent buildIntent(Context context, @IntRange(from = 0, to = 1) int type) {
        Intent intent = new Intent(context, RecipeFavActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Chooses the analytics event name by list type: 1 logs under the recipe collection list name
     * and anything else under the plan name.
     */
    private void logClick(int itemType, String logtype, String trackInfo, HashMap<String, String> extMap) {
        String dataName = itemType == 1 ? "Lib_Recipe_Collection_List" : "Lib_Recipe_Collection_Plan";
        AliAnalytics.logParentingV3(dataName, logtype, trackInfo, extMap);
    }

}
