/*
 * Shows completed parent-assist tasks for the id passed as "bid", grouped by week: recent weeks
 * first, then a paged history section. onCreate requests the first page. The completed-list
 * handler rebuilds the rows through refreshTasks, or extends them through appendTasks when the
 * reply id matches the one saved by loadMore. Tapping a task in a recent week flips its status at
 * once and sends a complete or reset request; the status handlers restore the old status if that
 * request fails. Taps and rows coming into view are reported to analytics, and saved scroll
 * positions decide which rows count as new.
 */
package com.dw.btime.parentassist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibBaseItem;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.parentassist.ParentTask;
import com.bravero.webser.parentassist.api.ParentTaskCompletedItem;
import com.bravero.webser.parentassist.api.ParentV1TaskCompletedListRes;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.Config;
import com.dw.btime.parentassist.view.ParentAstCompleteListItemView;
import com.dw.btime.parentassist.view.ParentAstTaskNewItemView;
import com.dw.btime.parentassist.view.ParentTaskCompletedUIItem;
import com.dw.btime.treasury.TreasuryAlbumActivity;
import com.dw.btime.treasury.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows in mItems carry an itemType. Type 0 is a week of tasks (ParentTaskCompletedUIItem), 1 is
 * the load-more row, 2 is the history title and 3 is a spacer. The adapter, the message handlers
 * and the scroll logger all branch on these values.
 */
public class ParentAstCompleteListActivity extends BTUrlBaseActivity implements ParentAstTaskNewItemView.OnDetailClickListener, ParentAstTaskNewItemView.OnSelectedListener {
    /**
     * Id read from the launching intent; every task request on this page is made for it.
     */
    private long bid;
    private CompleteListAdapter adapter;
    /**
     * One shared load-more row. appendTasks removes it by its type 1 before adding a page, and
     * refreshTasks builds a new list, so it sits only at the end of the rows.
     */
    private BaseItem moreItem = new BaseItem(1);
    /**
     * Id returned by the last loadMore request. A completed-list reply whose requestId equals it
     * is appended, and any other reply replaces the rows. It stays 0 until the first page request.
     */
    private int pendingRequestId = 0;
    /**
     * Week of the last history item received. loadMore sends it as the paging cursor, or -1 while
     * it is still 0.
     */
    private int lastWeek = 0;
    /**
     * Set between onPause and onResume so that failed status requests show no error while the page
     * is hidden.
     */
    private boolean paused = false;
    /**
     * Id of the in-flight complete request, or 0. onSelected sends no second complete request
     * until the status handler clears it.
     */
    private int completeRequestId = 0;
    /**
     * Same guard as completeRequestId, for reset (uncomplete) requests.
     */
    private int uncompleteRequestId = 0;
    /**
     * When true, the next handleScroll call logs every visible row instead of only the row that
     * newly came into sight; onResume sets it again.
     */
    private boolean needsInitialScroll = true;
    /**
     * The first visible position, the visible end and the first child's top from the previous
     * handleScroll call tell scroll direction and whether a new row appeared.
     */
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastTop = 0;
    /**
     * Direction decided by the last handleScroll call. It keeps its value when neither the first
     * position nor its top offset changed.
     */
    private boolean scrollingDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bid = getIntent().getLongExtra("bid",0);
        setContentView(R.layout.refresh_list);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_parent_ast_task_complete_list);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                close();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView)findViewById(R.id.list);
        // The color 0xffffff has a zero alpha byte, so the selector is fully transparent and
        // pressed rows get no highlight.
        mListView.setSelector(new ColorDrawable(0xffffff));
        // Scroll events feed both the base class (passed on in onScroll) and row-view logging.
        mListView.setOnScrollListener(this);
        setState(1, false, true, true);
        // The first page is requested with cursor 0, and its request id is not kept, so its reply
        // is handled as a full refresh rather than an append.
        BTEngine.singleton().getParentAstMgr().refreshCompleteTasks(bid, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        if(mListView != null) {
            // Returning to the page counts as a fresh view: every row on screen is logged again.
            needsInitialScroll = true;
            handleScroll(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/parent/v1/task/completed/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int requestId = bd.getInt("requestId", 0);
                // The loading state is left on every reply, success or error, before the rows
                // change.
                setState(0, false, false, true);
                boolean isAppend = false;
                // Only a reply to the request made by loadMore is an append. Replies to the first
                // load and to pull-to-refresh carry other ids and rebuild the list.
                if(pendingRequestId != 0) {
                    if(pendingRequestId == requestId) {
                        isAppend = true;
                    }
                }
                if(BaseActivity.isMessageOK(msg)){
                    ParentV1TaskCompletedListRes ret = (ParentV1TaskCompletedListRes) msg.obj;
                    List<ParentTaskCompletedItem> recent = null;
                    List<ParentTaskCompletedItem> list = null;
                    boolean hasMore = false;
                    if(ret != null){
                        recent = ret.getRecentList();
                        list = ret.getList();
                        if(isAppend) {
                            // Another page is assumed while the reply holds at least the count the
                            // request asked for. A refresh reply uses the fixed threshold of 10 in
                            // refreshTasks instead.
                            int needCount  = bd.getInt("count", 0);
                            if(list != null && list.size() >= needCount) {
                                hasMore = true;
                            }
                        }
                    }
                    if(isAppend){
                        appendTasks(list, hasMore);
                    }else{
                        refreshTasks(recent, list);
                    }
                }else{
                    // On failure the existing rows stay. An append failure still swaps the
                    // load-more row for the end spacer, so paging stops. The empty view appears
                    // only when nothing was shown yet.
                    if(mItems != null && !mItems.isEmpty()) {
                        if(isAppend){
                            appendTasks(null, false);
                        }
                    }else {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        registerMessageReceiver("/parent/v1/task/status/completed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int taskId = bd.getInt("task_id", 0);
                long week = bd.getLong("task_week", 0);
                // The id is cleared before the result is checked, so a new complete request can be
                // sent either way. On error, the status 1 set by onSelected is rolled back to 0.
                completeRequestId = 0;
                if(BaseActivity.isMessageError(msg)) {
                    if (!paused) {
                        CommonUI.showError(ParentAstCompleteListActivity.this, msg.arg1);
                    }
                    updateTaskStatus(taskId, week, 0);
                }
            }
        });

        registerMessageReceiver("/parent/v1/task/status/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int taskId = bd.getInt("task_id", 0);
                long week = bd.getLong("task_week", 0);
                // Cleared before the check, like the complete handler. On error, the status 0 set
                // by onSelected is rolled back to 1.
                uncompleteRequestId = 0;
                if(BaseActivity.isMessageError(msg)) {
                    if (!paused) {
                        CommonUI.showError(ParentAstCompleteListActivity.this, msg.arg1);
                    }
                    updateTaskStatus(taskId, week, 1);
                }
            }
        });
    }

    // Restores a task's status after a failed status change request
    private void updateTaskStatus(int taskId, long week, int status) {
        // Only the first week row whose week equals the given one is searched, and the scan stops
        // there even if the task id is not in it. The adapter is refreshed whenever that week row
        // is found. Example: a failed complete for task 7 in week 3 sets task 7 in the week-3 row
        // back to 0.
        if(mItems != null){
            int index = 0;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 0) {
                    ParentTaskCompletedUIItem uiItem = (ParentTaskCompletedUIItem)baseItem;
                    if(uiItem.week == week){
                        if(uiItem.list != null) {
                            // index stays 0, so the week's whole task list is scanned.
                            for (int j = index; j < uiItem.list.size(); j++) {
                                ParentTask task = uiItem.list.get(j);
                                if (task != null && task.getTaskId() != null && task.getTaskId().intValue() == taskId) {
                                    task.setStatus(status);
                                    break;
                                }
                            }
                        }
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the page on key release; the method returns false in every case.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            close();
        }
        return false;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh is ignored unless the page is in state 0, so it cannot overlap the first
        // load or a page load. Its request id is not stored, so the reply rebuilds the list.
        if(mState != 0){
            return;
        }
        BTEngine.singleton().getParentAstMgr().refreshCompleteTasks(bid, 0);
        setState(2, true, false, true);
    }

    private void appendTasks(List<ParentTaskCompletedItem> list, boolean hasMore){
        // Creating the list when it is absent lets an append arrive before any refresh. Otherwise
        // the last load-more row (type 1) is removed, scanning from the end, so the new page
        // follows the existing rows directly.
        if(mItems == null){
            mItems = new ArrayList<BaseItem>();
        }else if(mItems.size() > 0){
            for(int i = mItems.size() - 1; i >= 0; i--){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 1){
                    mItems.remove(i);
                    break;
                }
            }
        }
        if(list != null){
            if(list.size() > 0){
                // The cursor advances only when the page's last item carries a week. A null week
                // keeps the old value, so the next loadMore sends the previous cursor again.
                if(list.get(list.size() - 1).getWeek() != null){
                    lastWeek = list.get(list.size() - 1).getWeek();
                }
            }
            for(int i = 0; i < list.size(); i++){
                ParentTaskCompletedItem item = list.get(i);
                if(item != null) {
                    ParentTaskCompletedUIItem uiItem = new ParentTaskCompletedUIItem(0, item);
                    // Appended weeks are history rows, so getView gives them no selection listener
                    // and their tasks cannot be toggled.
                    uiItem.isRecent = false;
                    mItems.add(uiItem);
                }
            }
        }
        // One footer ends the list: the shared load-more row when another page is expected,
        // otherwise a type 3 spacer.
        if(hasMore){
            mItems.add(moreItem);
        }else {
            mItems.add(new BaseItem(3));
        }
        // The adapter is created on the first data; it reads mItems directly, so later changes
        // only need a notify.
        if(adapter == null){
            adapter = new CompleteListAdapter(this);
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshTasks(List<ParentTaskCompletedItem> recent, List<ParentTaskCompletedItem> list){
        // A new row list is built and mItems is replaced only at the end, so the adapter never
        // sees a half-built list.
        List<BaseItem> items = new ArrayList<BaseItem>();
        if(recent != null){
            for(int i = 0; i < recent.size(); i++){
                ParentTaskCompletedItem item = recent.get(i);
                if(item != null) {
                    ParentTaskCompletedUIItem uiItem = null;
                    // A row already shown for the same week is reused and updated in place, then
                    // removed from the old list so it cannot be matched twice. A null week is
                    // matched as -1.
                    if(mItems != null){
                        int week = item.getWeek() != null ? item.getWeek() : -1;
                        for(int j = 0; j < mItems.size(); j++){
                            BaseItem baseItem = mItems.get(j);
                            if(baseItem != null && baseItem.itemType == 0){
                                ParentTaskCompletedUIItem existingItem = (ParentTaskCompletedUIItem)baseItem;
                                if(existingItem.week == week){
                                    uiItem = existingItem;
                                    uiItem.update(item);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if(uiItem == null) {
                        uiItem = new ParentTaskCompletedUIItem(0, item);
                    }
                    // Only recent weeks get the selection listener in getView, so only their tasks
                    // can be toggled.
                    uiItem.isRecent = true;
                    items.add(uiItem);
                }
            }
        }
        boolean hasMore = false;
        if(list != null){
            // The history title row (type 2) is added only when the history list has items; an
            // empty history list still keeps the recent rows.
            if(list.size() > 0){
                if(list.get(list.size() - 1).getWeek() != null){
                    lastWeek = list.get(list.size() - 1).getWeek();
                }
                items.add(new BaseItem(2));
            }
            // A first page of 10 or more history items means more pages are expected. For example,
            // 10 items add the load-more row, while 9 add the end spacer.
            if(list.size() >= 10){
                hasMore = true;
            }
            for(int i = 0; i < list.size(); i++){
                ParentTaskCompletedItem item = list.get(i);
                if(item != null) {
                    ParentTaskCompletedUIItem uiItem = null;
                    if(mItems != null){
                        int week = item.getWeek() != null ? item.getWeek() : -1;
                        for(int j = 0; j < mItems.size(); j++){
                            BaseItem baseItem = mItems.get(j);
                            if(baseItem != null && baseItem.itemType == 0){
                                ParentTaskCompletedUIItem existingItem = (ParentTaskCompletedUIItem)baseItem;
                                if(existingItem.week == week){
                                    uiItem = existingItem;
                                    uiItem.update(item);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if(uiItem == null) {
                        uiItem = new ParentTaskCompletedUIItem(0, item);
                    }
                    uiItem.isRecent = false;
                    items.add(uiItem);
                }
            }
        }
        // The list always ends with one footer row, so even a reply with no weeks yields a single
        // spacer row.
        if(hasMore && items.size() > 0){
            items.add(moreItem);
        }else {
            items.add(new BaseItem(3));
        }
        // Old rows that matched no week in the reply are dropped along with the old list.
        mItems = items;
        if(adapter == null){
            adapter = new CompleteListAdapter(this);
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        if(mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        }else{
            setEmptyVisible(true, false, null);
        }
    }

    private void loadMore(){
        // Only one page request runs at a time. State 0 is required, and setState(3, ...) leaves
        // it until the reply calls setState(0, ...).
        if(mState != 0){
            return;
        }
        setState(3, false, false, true);
        // The cursor is the last history week seen, or -1 when none has been recorded. For
        // example, after a page ending in week 12, the next request passes 12.
        pendingRequestId = BTEngine.singleton().getParentAstMgr().refreshCompleteTasks(bid, lastWeek == 0 ? -1 : lastWeek);
    }

    private void close(){
        finish();
    }

    @Override
    public void onDetail(int position ,int taskId) {
        // The position comes from the row view (set in getView) and indexes mItems directly. The
        // first task with a matching id opens its detail link.
        if(adapter != null && adapter.getItem(position) != null){
            BaseItem baseItem = (BaseItem)adapter.getItem(position);
            if(baseItem.itemType == 0){
                ParentTaskCompletedUIItem uiItem = (ParentTaskCompletedUIItem)baseItem;
                if(uiItem.list != null) {
                    for (ParentTask task : uiItem.list) {
                        if(task != null && task.getTaskId() != null && task.getTaskId().intValue() == taskId) {
                            openDetailLink(task.getDetails());
                            break;
                        }
                    }
                }
            }
        }
    }

    // Opens the library content described by the task's JSON details
    private void openDetailLink(String data){
        // Nothing happens for empty details, JSON that does not parse, a missing type, or a type
        // other than 0, 1, 2 and 5. Parse exceptions are swallowed.
        if(!TextUtils.isEmpty(data)) {
            Gson gson = GsonUtil.createGson();
            LibBaseItem item = null;
            try {
                // The JSON is parsed twice: first as LibBaseItem only to read its type, then again
                // as the concrete class for that type.
                item = gson.fromJson(data, LibBaseItem.class);
            }catch (Exception e){
            }
            if(item != null && item.getType() != null){
                int type = item.getType();
                if(type == 0){
                    LibArticle article = null;
                    try {
                        article = gson.fromJson(data, LibArticle.class);
                    }catch (Exception e){
                    }
                    if(article != null){
                        // Articles (type 0) and recipes (type 2) both open their URL through
                        // onQbb6Click with the same second argument.
                        onQbb6Click(article.getUrl(), 76);
                    }
                }else if(type == 2){
                    LibRecipe recipe = null;
                    try {
                        recipe = gson.fromJson(data, LibRecipe.class);
                    }catch (Exception e){
                    }
                    if(recipe != null){
                        onQbb6Click(recipe.getUrl(), 76);
                    }
                }else if(type == 5){
                    LibAlbum album = null;
                    try {
                        album = gson.fromJson(data, LibAlbum.class);
                    }catch (Exception e){
                    }
                    if(album != null){
                        // An album (type 5) opens the album page with its fields copied into
                        // extras. Null counts and ids fall back to 0, and a null liked flag falls
                        // back to false.
                        Intent intent = new Intent(this, TreasuryAlbumActivity.class);
                        intent.putExtra("treasury_album_pic", album.getPicture());
                        intent.putExtra("treasury_album_source", album.getSource());
                        intent.putExtra("treasury_album_title", album.getTitle());
                        intent.putExtra("treasury_album_des", album.getDes());
                        intent.putExtra("treasury_album_innerUrl", album.getInnerUrl());
                        intent.putExtra("logTrackInfo", album.getLogTrackInfo());
                        intent.putExtra("treasury_album_fav_count", album.getLikeNum() != null ? album.getLikeNum().intValue() : 0);
                        intent.putExtra("treasury_album_is_fav", album.getLiked() != null ? album.getLiked().booleanValue() : false);
                        intent.putExtra("treasury_album_id", album.getId() != null ? album.getId().intValue() : 0);
                        intent.putExtra("treasury_album_play_num", album.getPlayNum() != null ? album.getPlayNum().intValue() : 0);
                        startActivity(intent);
                    }
                }else if(type == 1){
                    LibAudio audio = null;
                    try {
                        audio = gson.fromJson(data, LibAudio.class);
                    }catch (Exception e){
                    }
                    if(audio != null){
                        // For audio (type 1) a null album id becomes -1. The built
                        // TreasuryAudioItem is stored on the parent-assist manager before the
                        // player activity is started.
                        int albumId = audio.getAlbumId() != null ? audio.getAlbumId().intValue() : -1;
                        TreasuryAudioItem treasuryAudioItem = new TreasuryAudioItem(audio, audio.getPicture(), albumId, audio.getAlbumName(), 0);
                        BTEngine.singleton().getParentAstMgr().setTreasuryAudioItem(treasuryAudioItem);
                        Intent intent = new Intent(this, TreasuryAudioPlayActivity.class);
                        intent.putExtra("treasury_audio_pic", audio.getPicture());
                        intent.putExtra("treasury_audio_log_track_info", "");
                        intent.putExtra("treasury_audio_id", audio.getId() != null ? audio.getId().intValue() : 0);
                        intent.putExtra("treasury_audio_title", audio.getTitle());
                        boolean isFav = audio.getLiked() != null ? audio.getLiked().booleanValue() : false;
                        intent.putExtra("treasury_audio_source", audio.getSource());
                        intent.putExtra("treasury_audio_is_fav", isFav);
                        intent.putExtra("treasury_audio_url", audio.getUrl());
                        intent.putExtra("treasury_album_id", -1);
                        intent.putExtra("treasury_album_title", audio.getAlbumName());
                        intent.putExtra("treasury_audio_duration", audio.getDuration() != null ? audio.getDuration().intValue() : 0);
                        intent.putExtra("lrc_url", audio.getLrc());
                        intent.putExtra("secret", audio.getSecret());
                        intent.putExtra("from_parent_ast", true);
                        intent.putExtra("treasury_music_play", true);
                        startActivityForResult(intent, 79);
                    }
                }
            }
        }
    }

    @Override
    public void onSelected(int position, int taskId) {
        // Only rows of type 0 react here. getView attaches this listener to recent rows only, so
        // history tasks never reach this method.
        if(adapter != null && position >= 0 && position < adapter.getCount()){
            BaseItem baseItem = (BaseItem)adapter.getItem(position);
            if(baseItem != null && baseItem.itemType == 0){
                ParentTaskCompletedUIItem uiItem = (ParentTaskCompletedUIItem)baseItem;
                if(uiItem.list != null) {
                    for (ParentTask task : uiItem.list) {
                        if(task == null){
                            continue;
                        }
                        long week = uiItem.week;
                        if(task.getTaskId() != null && task.getTaskId().intValue() == taskId) {
                            // A click is logged for the matching task before its status is
                            // checked, even when the toggle is then skipped.
                            AliAnalytics.logParentingV3(getPageName(), "Click", task.getLogTrackInfo());
                            // A null status counts as 0, so such a task is marked complete.
                            int status = task.getStatus() != null ? task.getStatus().intValue() : 0;
                            Map<String, String> paramMap = new HashMap<String, String>();
                            // Status 1 flips to 0 with a reset request, and any other status flips
                            // to 1 with a complete request. Each toggle redraws the row first, and
                            // the status handler restores the old value if the request fails.
                            // While a request of the same kind is in flight, the tap changes
                            // nothing.
                            if (status == 1) {
                                if(uncompleteRequestId == 0) {
                                    task.setStatus(0);
                                    if(adapter != null){
                                        adapter.notifyDataSetChanged();
                                    }
                                    uncompleteRequestId = BTEngine.singleton().getParentAstMgr().refreshAddUnCompleteTask(bid, taskId, week);
                                    paramMap.put("Type", "uncomplete");
                                }
                            } else {
                                if(completeRequestId == 0) {
                                    task.setStatus(1);
                                    if(adapter != null){
                                        adapter.notifyDataSetChanged();
                                    }
                                    completeRequestId = BTEngine.singleton().getParentAstMgr().refreshAddCompleteTask(bid, taskId, week);
                                    paramMap.put("Type", "complete");
                                }
                            }
                            // The event is logged on every matching tap; when the toggle was
                            // skipped, the map is empty.
                            Flurry.logEvent("Select Parent Assist Task", paramMap);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    @Override
    protected void onBTMore() {
        // Called by the base class for the load-more row. getBTItemMoreType reports type 1, which
        // matches moreItem.
        loadMore();
    }

    @Override
    protected int getBTItemMoreType() {
        return 1;
    }

    @Override
    public String getPageName() {
        return "Parent_Complete_Task_List";
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base class handling runs first, then row-view logging.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScroll(view, firstVisibleItem, visibleItemCount);
    }

    // Logs view events for rows that newly come into sight while scrolling
    private void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount){
        // The first call after creation or onResume logs all visible rows at once. With no visible
        // rows it returns before clearing the flag or saving positions, so the first call that
        // sees rows does the full pass.
        if(needsInitialScroll){
            if(visibleItemCount <= 0) return;
            needsInitialScroll = false;
            int headerCount = getHeaderCount();
            // List positions include header views, so each is shifted by headerCount to index
            // mItems, and header positions are skipped. Example: one header, first visible 0 and 3
            // visible log mItems rows 0 and 1.
            for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if(i < headerCount){
                    noop();
                } else {
                    logTaskViews(i - headerCount);
                }
            }
        } else {
            // Direction comes from the first visible position when it changed, else from the first
            // child's top offset. A lower position or a larger top sets scrollingDown, and equal
            // values keep the previous direction.
            View topChild = view.getChildAt(0);
            int top = topChild == null ? 0 : topChild.getTop();
            if(firstVisibleItem == lastFirstVisible) {
                if(top > lastTop){
                    scrollingDown = true;
                } else if(top < lastTop){
                    scrollingDown = false;
                }
            } else if(firstVisibleItem < lastFirstVisible){
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            int headerCount = getHeaderCount();
            // With scrollingDown set, the new row is the first one, logged only when the first
            // position changed. For example, the first visible going from 4 to 3 with no header
            // logs mItems row 3.
            if(scrollingDown){
                if(firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        noop();
                    } else {
                        logTaskViews(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Otherwise the last visible row is logged whenever the visible end moved. For
                // example, first 5 with 4 visible gives end 9; if the previous end was 8, row 9 -
                // headerCount - 1 is logged.
                int bottom = firstVisibleItem + visibleItemCount;
                if(bottom != lastVisibleEnd){
                    logTaskViews(bottom - headerCount - 1);
                }
            }
            // lastTop is refreshed only on this path, so the first comparison after the initial
            // pass uses the older saved value.
            lastTop = top;
        }
        // Both saved positions are updated on every call that gets past the empty check, including
        // the initial pass.
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    private void logTaskViews(int position){
        // Positions outside mItems and non-week rows are ignored. For a week row, every non-null
        // task is reported as a View event, so one row can produce several events.
        if(mItems != null && position >= 0 && position < mItems.size()){
            BaseItem item = mItems.get(position);
            if(item != null && item.itemType == 0){
                ParentTaskCompletedUIItem uiItem = (ParentTaskCompletedUIItem)item;
                if(uiItem.list != null && !uiItem.list.isEmpty()){
                    for(int i = 0; i < uiItem.list.size(); i++){
                        ParentTask task = uiItem.list.get(i);
                        if(task != null){
                            AliAnalytics.logParentingV3(getPageName(), "View", task.getLogTrackInfo());
                        }
                    }
                }
            }
        }
    }

    private int getHeaderCount(){
        if(mListView != null && mListView.getHeaderViewsCount() > 0){
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    // Header rows have nothing to log
    private void noop(){

    }

    /**
     * Adapter over the activity's mItems with no list of its own, so every change to mItems must
     * be followed by notifyDataSetChanged, as the activity's methods do.
     */
    class CompleteListAdapter extends BaseAdapter {
        private Context context;

        public CompleteListAdapter(Context ctx){
            context = ctx;
        }
        @Override
        public int getViewTypeCount() {
            // Four view types match item types 0 to 3. getItemViewType returns itemType directly,
            // so any other type value would fall outside the range the list accepts.
            return 4;
        }

        @Override
        public int getItemViewType(int i) {
            BaseItem baseItem = (BaseItem)getItem(i);
            return baseItem.itemType;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            if(mItems != null && i >= 0 && i < mItems.size()){
                return mItems.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            BaseItem item = (BaseItem)getItem(position);
            if(item == null){
                return null;
            }
            // Views are built only when none is recycled. Recycling is per item type, so a reused
            // view already has the layout for its type.
            if(view == null){
                if(item.itemType == 0){
                    view = LayoutInflater.from(context).inflate(R.layout.parent_ast_complete_list_item, viewGroup, false);
                }else if(item.itemType == 2){
                    view = LayoutInflater.from(context).inflate(R.layout.parent_ast_complete_history_title, viewGroup, false);
                }else if(item.itemType == 3){
                    // The spacer is a transparent ImageView, full width, with its height taken
                    // from the divider-height dimension.
                    view = new ImageView(ParentAstCompleteListActivity.this);
                    ((ImageView)view).setImageDrawable(new ColorDrawable(0));
                    ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ((ImageView)view).setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.parent_ast_complete_div_height)));
                }else{
                    // Any other type, which is the load-more row, inflates the more layout and
                    // keeps its progress bar in a holder tag.
                    view = LayoutInflater.from(context).inflate(R.layout.list_more, viewGroup, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }
            if(item.itemType == 0){
                // Row views are cast to ParentAstCompleteListItemView; a ClassCastException leaves
                // the view unbound instead of crashing.
                try{
                    ParentTaskCompletedUIItem uiItem = (ParentTaskCompletedUIItem)item;
                    ((ParentAstCompleteListItemView)view).setPosition(position);
                    ((ParentAstCompleteListItemView)view).setDetailListener(ParentAstCompleteListActivity.this);
                    // History rows clear the listener so that a recycled view cannot keep one from
                    // an earlier recent-row binding.
                    if(uiItem.isRecent) {
                        ((ParentAstCompleteListItemView) view).setSelectedListener(ParentAstCompleteListActivity.this);
                    }else{
                        ((ParentAstCompleteListItemView) view).setSelectedListener(null);
                    }
                    ((ParentAstCompleteListItemView)view).setInfo(uiItem);
                }catch (ClassCastException e){
                }
            } else if(item.itemType != 2 && item.itemType != 3){
                Common.MoreItemHolder holder = (Common.MoreItemHolder)view.getTag();
                if(holder != null) {
                    // The progress bar shows while mIsGetMore is set and is hidden otherwise.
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
}
