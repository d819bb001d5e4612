/*
 * Shows recipe groups in two levels: a list of top-level groups, and a three-column grid of the
 * selected group's subgroups placed under full-width section headers. Groups are read from the
 * RecipeGroupDao cache. When the cache is empty or stale, a request goes through the treasury
 * manager, and the matching reply message calls populateGroups. populateGroups rebuilds the
 * navigation items and calls selectNavGroup, which marks the selection and builds the grid items
 * from two more levels of the cache. A click on a grid item opens its url. Impressions are logged
 * through the adapter callback, and again for visible cells on each resume after the first.
 */
package com.dw.btime.treasury.recipe.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.library.LibRecipeGroup;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.RecipeGroupDao;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipeGroupActivity extends BTUrlBaseActivity implements RecipeGroupAdapter.OnItemLogListener {
    /**
     * Id of the outstanding group request, or 0 when none is pending; the message handler acts
     * only on a reply with this id, and onDestroy cancels the request if the id is still set.
     */
    private int requestId = 0;
    /**
     * Group id from the intent, or -1 if none was given; on the first fill, populateGroups selects
     * the navigation row with this gid, or row 0 if no row has it.
     */
    private int groupId = 0;

    private boolean needSelectGroup = false;
    /**
     * Set in onCreate so the first onResume does not re-log visible cells; onResume clears it, so
     * every later resume does.
     */
    private boolean skipResumeLog = false;

    private RecyclerView navView;
    private RecyclerView recipesView;
    /**
     * navItems holds one type 0 RecipeGroupItem per top-level group; recipeItems holds type 0
     * section headers, each followed by type 1 subgroup cells.
     */
    private List<BaseItem> navItems;
    private List<BaseItem> recipeItems;

    private RecipeNavAdapter navAdapter;
    private RecipeGroupAdapter recipeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_recipe_group);

        skipResumeLog = true;
        groupId = getIntent().getIntExtra(
                "id", -1);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.recipe_group);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener(){
            @Override
            public void onDoubleClickTitle(View v) {
                if(recipesView != null){
                    recipesView.stopScroll();
                    recipesView.scrollToPosition(0);
                }
            }
        });

        navView = (RecyclerView) findViewById(R.id.list_nav);
        recipesView = (RecyclerView) findViewById(R.id.list_recipes);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        // The empty view consumes touches, so the lists beneath it cannot be used while it is
        // shown.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false, null);

        navView.setLayoutManager(new LinearLayoutManager(this));
        navAdapter = new RecipeNavAdapter(this);
        navView.setAdapter(navAdapter);
        navAdapter.setOnItemClickListener(new RecipeNavAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(navItems != null && position >= 0 && position < navItems.size()){
                    selectNavGroup(position, true);
                }
            }
        });

        // Three columns; the span lookup gives type 0 headers all three spans so each section
        // starts on a new row, and positions out of range get span 0.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        recipesView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(recipeItems != null && position >= 0 && position < recipeItems.size()){
                    BaseItem baseItem = recipeItems.get(position);
                    if(baseItem.itemType == 0){
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
                return 0;
            }
        });

        recipeAdapter = new RecipeGroupAdapter(this, recipesView);
        recipesView.setAdapter(recipeAdapter);
        recipeAdapter.setOnItemClickListener(new RecipeGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(recipeItems != null && position >= 0 && position < recipeItems.size()){
                    BaseItem baseItem = recipeItems.get(position);
                    // Headers and cells are both RecipeGroupItem, so this check passes for either
                    // kind.
                    if(baseItem instanceof RecipeGroupItem){
                        logAnalytics("Click", ((RecipeGroupItem) baseItem).logTrackInfo, null);
                        onQbb6Click(((RecipeGroupItem) baseItem).url);
                    }
                }
            }
        });
        recipeAdapter.setOnItemLogListener(this);

        // Children of 0 are the top-level groups; an empty cache always leads to the network
        // branch.
        List<LibRecipeGroup> groups = RecipeGroupDao.Instance().queryGroupChildren(0);
        if(groups != null && !groups.isEmpty()){
            long time = BTEngine.singleton().getTreasuryMgr().getRecipeGroupRefreshTime();
            // Refetches only when the stored refresh time is more than 86400000 ms (24 h) behind
            // the current clock. Otherwise the cached groups are shown immediately.
            long shortTime = System.currentTimeMillis() - time;
            if(shortTime > 86400000L){
                setState(1, false, true, false);
                needSelectGroup = true;
                requestId = BTEngine.singleton().getTreasuryMgr().requestRecipeGroups();
            } else {
                // With a fresh cache the groups are shown at once and selectFirst is false, so no
                // scroll to the top is posted.
                setState(0, false, false, false);
                needSelectGroup = true;
                populateGroups(false);
            }
        } else {
            // No cached groups: state 1 stays until the reply message fills the lists.
            setState(1, false, true, false);
            needSelectGroup = true;
            requestId = BTEngine.singleton().getTreasuryMgr().requestRecipeGroups();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still waiting for its reply is cancelled, and both lists are detached from
        // their adapters.
        if(requestId != 0){
            BTEngine.singleton().getTreasuryMgr().cancelRequest(requestId);
            requestId = 0;
        }
        if(navView != null){
            navView.setAdapter(null);
        }
        if(recipesView != null){
            recipesView.setAdapter(null);
        }
        navAdapter = null;
        if(recipeAdapter != null){
            recipeAdapter.onDetach();
            recipeAdapter = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/recipe/group/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        // Replies with no id, or from any request other than the current one, are
                        // ignored.
                        int taskId = data.getInt("requestId", 0);
                        if (taskId == 0) {
                            return;
                        }
                        if (taskId == requestId) {
                            // The id is cleared first so onDestroy does not cancel a finished
                            // request. On success the groups are read back from the DAO cache, not
                            // from the message; on failure the empty view is shown with animation.
                            requestId = 0;
                            setState(0, false, false, false);
                            if (BaseActivity.isMessageOK(msg)) {
                                populateGroups(true);
                            } else {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds navItems in place from the cached top-level groups, then selects one. If the cache
     * is empty, nothing changes. Example: cached gids 5, 8 and 12 with intent id 8 give position
     * 1; an intent id that is not in the list gives position 0.
     */
    private void populateGroups(boolean selectFirst){
        List<LibRecipeGroup> groups = RecipeGroupDao.Instance().queryGroupChildren(0);
        if(groups == null || groups.isEmpty()){
            return;
        }
        if(navItems == null){
            navItems = new ArrayList<>();
        } else {
            navItems.clear();
        }
        navAdapter.setItems(navItems);
        int position = 0;
        for(int index = 0; index < groups.size(); index++){
            LibRecipeGroup group = groups.get(index);
            RecipeGroupItem item = new RecipeGroupItem(0, group);
            if(item.gid == groupId){
                position = index;
            }
            navItems.add(item);
        }
        if(navItems.isEmpty()){
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // needSelectGroup is set before the first fill, from the cache or the network, so only that
        // fill selects the group from the intent id. Later fills select the first group.
        if(needSelectGroup){
            selectNavGroup(position, selectFirst);
            needSelectGroup = false;
        } else {
            selectNavGroup(0, selectFirst);
        }
        navAdapter.notifyDataSetChanged();
    }

    /**
     * Marks only the row at position as selected, logs Switch_Group for it and rebuilds
     * recipeItems from the cache: for each child of the selected gid it adds a type 0 header if
     * the title is non-empty, then each of that child's children as a type 1 cell. Example: a
     * child A with a title and two children, then a child B without a title and one child, gives
     * header A, two cells, then one cell.
     */
    private void selectNavGroup(int position, boolean selectFirst){
        if(navItems == null || position < 0 || position >= navItems.size()){
            return;
        }
        int gid = 0;
        for(int i = 0; i < navItems.size(); i++){
            BaseItem item = navItems.get(i);
            if(item instanceof RecipeGroupItem){
                ((RecipeGroupItem) item).isSelected = (i == position);
                if(i == position){
                    logAnalytics("Switch_Group", ((RecipeGroupItem) item).logTrackInfo, null);
                    gid = ((RecipeGroupItem) item).gid;
                }
            }
        }
        // The navigation refresh is posted to the handler, so it runs after this call returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(navAdapter != null){
                    navAdapter.notifyDataSetChanged();
                }
            }
        });
        if(recipeItems == null){
            recipeItems = new ArrayList<>();
        } else {
            recipeItems.clear();
        }
        // The adapter gets the same list instance that is filled below, so a later notify shows
        // the new contents.
        recipeAdapter.setItems(recipeItems);
        List<LibRecipeGroup> topGroups = RecipeGroupDao.Instance().queryGroupChildren(gid);
        for(int i = 0; i < topGroups.size(); i++){
            LibRecipeGroup topGroup = topGroups.get(i);
            if(topGroup == null){
                continue;
            }
            RecipeGroupItem topItem = new RecipeGroupItem(0, topGroup);//顶部
            if(!TextUtils.isEmpty(topItem.title)){
                recipeItems.add(topItem);
            }
            List<LibRecipeGroup> groups = RecipeGroupDao.Instance().queryGroupChildren(topItem.gid);
            for(int j = 0; j < groups.size(); j++){
                LibRecipeGroup group = groups.get(j);
                if(group == null){
                    continue;
                }
                RecipeGroupItem item = new RecipeGroupItem(1, group);
                recipeItems.add(item);
            }
        }
        // With selectFirst the grid is scrolled to the top and notified in a posted task; with
        // false, no notify is posted here.
        if(selectFirst){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(recipeAdapter!= null){
                        recipesView.scrollToPosition(0);
                        recipeAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * The gid decides the initial group, whether the groups come from the cache or the network.
     */
    public static Intent buildIntent(Context context, int gid) {
        // The extra key must match the "id" key that onCreate reads.
        Intent intent = new Intent(context, RecipeGroupActivity.class);
        intent.putExtra("id",
                gid);
        return intent;
    }

    private void logAnalytics(String event, String trackInfo, HashMap<String, String> map){
        AliAnalytics.logParentingV3(getPageName(), event, trackInfo, map);
    }

    @Override
    public void onItemLog(String trackInfo) {
        logAnalytics("View", trackInfo, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume except the first, logs a View event for each visible grid cell whose
        // holder is a GroupViewHolder.
        if(!skipResumeLog){
            if(recipesView != null){
                int childCount = recipesView.getChildCount();
                for(int idx = 0; idx < childCount; idx++){
                    View child = recipesView.getChildAt(idx);
                    if(child != null){
                        RecyclerView.ViewHolder viewHolder = recipesView.getChildViewHolder(child);
                        if(viewHolder != null && (viewHolder instanceof RecipeGroupAdapter.GroupViewHolder)){
                            String trackInfo = ((RecipeGroupAdapter.GroupViewHolder) viewHolder).getLogTrackInfo();
                            onItemLog(trackInfo);
                        }
                    }
                }
            }
        } else {
            skipResumeLog = false;
        }
    }

    @Override
    public String getPageName() {
        return "Lib_Recipe_Group";
    }
}
