/*
 * Shows one baby's parenting tasks: today's tasks first, then completed history grouped by day, in
 * a paged RecyclerView with a pull-down picker for switching babies. loadTaskList first shows
 * whatever lists the engine's parenting manager already holds, then asks it for the first page.
 * Replies arrive on the "/parenting/task/pro/item/list/get" message: a reply to a load-more
 * request is appended, and any other reply rebuilds the list from the manager's lists. The
 * inherited mState gates requests, so only one request starts at a time. The paging cursor fields
 * and the requestId/staleRequestId pair are shared between the scroll listener, the baby picker
 * and that receiver.
 */
package com.dw.btime.parentingtaskpro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parenting.ParentingBabyData;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItem;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItemListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parenting.view.ParentingBabyListView;
import com.dw.btime.parentingtaskpro.view.ParentingTaskProHolder;
import com.dw.btime.parentingtaskpro.view.ParentingTaskProListItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * mItems, mState, mEmpty, mUpdateBar and mProgress are not declared here and come from the base
 * activity; mItems is the same list the adapter draws from, so every change to it must be followed
 * by an adapter notify.
 */
public class ParentingTaskProListActivity extends BTUrlBaseActivity {

    private ParentingBabyData baby;
    private long babyId;
    private TitleBarV1 titleBar;
    private MonitorTextView titleText;
    private RecyclerListView list;
    /**
     * startId, startIndex, section and listId form the paging cursor: each list reply overwrites
     * whichever of them it carries, and the next load-more request sends them back; a baby switch
     * resets all four to 0.
     */
    private long startId;
    private int startIndex, section;
    private long listId;
    /**
     * Id returned by the last load-more request; a reply carrying this id is appended instead of
     * rebuilding the list, and 0 means no load-more is pending.
     */
    private int requestId = 0;
    /**
     * Id of a load-more request that was still pending when the user picked another baby; its
     * reply is ignored so old history is not appended under the new baby.
     */
    private int staleRequestId = 0;
    private TaskProAdapter adapter;
    private ImageView bgImage;
    private ParentingBabyListView babyList;
    /**
     * Position of the current baby in the picker list, used to scroll the picker to it when it
     * opens.
     */
    private int babyIndex;

    /**
     * Launches the screen for baby bid; passing 0 lets resolveCurrentBaby pick the last used or
     * first baby.
     */
    public static void start(Context context, long bid) {
        Intent intent = new Intent(context, ParentingTaskProListActivity.class);
        intent.putExtra("bid", bid);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // A missing extra gives 0, which resolveCurrentBaby later turns into the last used or
        // first baby.
        babyId = intent.getLongExtra("bid", 0);
        // May give null for an unknown id; resolveCurrentBaby later replaces it once the baby list
        // is available.
        baby = BTEngine.singleton().getParentAstMgr().getParentingBaby(babyId);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_parenting_task_pro_list;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleText = (MonitorTextView) titleBar.findViewById(R.id.title_bar_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closeTaskList();
            }
        });
        // The title only reacts while updateTitleArrow has left it clickable, which is not the
        // case when there is at most one baby.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBabyPicker();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {

            }
        });
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.progress);
        list = (RecyclerListView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Fired when the list scrolls to its bottom; this is the only place that sends a non-zero
        // cursor.
        list.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Moving to state 3 before sending means later bottom-scrolls start no second
                // request until the reply sets state 0 again.
                if (mState == 0) {
                    setState(3, false, false, true);
                    // Keeping the returned id is what lets the reply receiver tell this page apart
                    // from a refresh.
                    requestId = BTEngine.singleton().getParentAstMgr().requestParentTaskProList(babyId,
                            listId, startId, startIndex, section, false, true);
                }
            }

            @Override
            public void onUpMore() {
            }
        });
        // The dimmed background is only visible while the picker is open, so tapping it closes the
        // picker.
        bgImage = (ImageView) findViewById(R.id.iv_baby_bg);
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBabyPicker();
            }
        });
        babyList = (ParentingBabyListView) findViewById(R.id.child_list);
        // Image loading pauses while the baby picker is being scrolled.
        babyList.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, null));

        babyList.setOnChildClick(new ParentingBabyListView.OnBabyItemClick() {
            @Override
            public void onBabyClick(long bid, String nickName, int position) {
                babyIndex = position;
                toggleBabyPicker();
                // Choosing the baby already shown only closes the picker and keeps the list and
                // cursor.
                if (babyId != bid) {
                    // Any pending load-more belongs to the old baby: its id moves to
                    // staleRequestId, and requestId becomes 0 so no later reply is taken for an
                    // append.
                    staleRequestId = requestId;
                    requestId = 0;
                    startId = 0;
                    startIndex = 0;
                    listId = 0;
                    section = 0;
                    babyId = bid;
                    baby = BTEngine.singleton().getParentAstMgr().getParentingBaby(babyId);
                    if (titleText != null) {
                        titleText.setBTText(nickName);
                    }
                    // Stored so that a later launch with no bid opens this baby.
                    BTEngine.singleton().getParentAstMgr().setLastParentAstBabyId(babyId);
                    loadTaskList();
                }
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Runs after initViewsV1, so titleText and list already exist when resolveCurrentBaby and
        // updateList use them.
        loadTaskList();
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/task/pro/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A load-more reply for a baby that is no longer shown is dropped unread.
                Bundle data = msg.getData();
                if (data != null && staleRequestId != 0 && data.getInt("requestId", 0) == staleRequestId) {
                    return;
                }
                // Otherwise go back to state 0 first, even on a failed reply, because
                // load-more and pull-to-refresh only start a request from state 0.
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                int reqId = 0;
                if (bundle != null) {
                    reqId = bundle.getInt("requestId", 0);
                }
                // a matching request id means this reply is for a load-more request
                boolean isMore = false;
                // Example: after onBTMore stores id 7, a reply with requestId 7 is appended; a
                // reply with 0 or any other id, such as one from a refresh, rebuilds the list.
                if (requestId != 0 && requestId == reqId) {
                    isMore = true;
                }
                List<ParentingTaskProItem> list = null;
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingTaskProItemListRes res = (ParentingTaskProItemListRes) msg.obj;
                    if (res != null) {
                        // Each cursor field is taken only when present in the reply, so a missing
                        // field keeps its previous value.
                        if (res.getStartId() != null) {
                            startId = res.getStartId();
                        }
                        if (res.getStartIndex() != null) {
                            startIndex = res.getStartIndex();
                        }
                        if (res.getListId() != null) {
                            listId = res.getListId();
                        }
                        if (res.getSection() != null) {
                            section = res.getSection();
                        }
                        // On a failed reply list stays null: an append then adds no rows and no
                        // footer, which ends paging.
                        list = res.getHistoryList();
                    }
                }
                if (isMore) {
                    appendHistoryItems(list);
                } else {
                    // The rebuild does not read res; it takes the manager's today and history
                    // lists for the current babyId, after resolveCurrentBaby has settled which
                    // baby that is.
                    resolveCurrentBaby();
                    List<ParentingTaskProItem> todayList = BTEngine.singleton().getParentAstMgr().getTodayTaskProList(babyId);
                    List<ParentingTaskProItem> historyList = BTEngine.singleton().getParentAstMgr().getHistoryTaskProList(babyId);
                    updateList(todayList, historyList);
                }
            }
        });
        // Marks a task as done when the completion concerns the baby on screen; messages for other
        // babies or with no bid (read as 0) are dropped when babyId is non-zero.
        registerMessageReceiver("/parenting/task/pro/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long bid = 0;
                if (msg.getData() != null) {
                    bid = msg.getData().getLong("bid", 0);
                }
                if (bid != babyId) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    long taskId = msg.getData().getLong("task_id", 0);
                    markTaskCompleted(taskId);
                }
            }
        });
    }

    /**
     * Linear search over task rows (itemType 0) for taskId; only the first match is changed and
     * the whole list is redrawn. An id that matches no row changes nothing.
     */
    private void markTaskCompleted(long taskId) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ParentingTaskProListItem listItem = (ParentingTaskProListItem) item;
                    if (listItem.taskId == taskId) {
                        listItem.updateItemCompleteStatus(true);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds mItems from scratch: today's tasks first, then history, then a load-more footer
     * when history looks like a full page. Existing row objects whose taskId matches are updated
     * and reused, and new ones are created for the rest.
     */
    public void updateList(List<ParentingTaskProItem> todayList, List<ParentingTaskProItem> historyList) {
        boolean hasMore = false;
        List<BaseItem> infos = new ArrayList<>();
        if (todayList != null && !todayList.isEmpty()) {
            for (int i = 0; i < todayList.size(); i++) {
                ParentingTaskProItem item = todayList.get(i);
                if (item == null) continue;
                long taskId = item.getTaskId() == null ? 0 : item.getTaskId();
                ParentingTaskProListItem parentingTaskListItem = null;
                // Searches the current rows for the same taskId so that the existing row object is
                // updated instead of a new one being built.
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) == null || mItems.get(j).itemType != 0) {
                            continue;
                        }
                        ParentingTaskProListItem deal = (ParentingTaskProListItem) mItems.get(j);
                        if (deal.taskId == taskId) {
                            deal.update(item, true);
                            parentingTaskListItem = deal;
                            // Removing the match means each old row is reused at most once: a
                            // duplicate taskId in the input gets a fresh row. Rows left unmatched
                            // are dropped by the clear below.
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (parentingTaskListItem == null) {
                    parentingTaskListItem = new ParentingTaskProListItem(0, item, true);
                }
                // Every today row is treated as the same day as the one above it, except the
                // first, which starts the today group.
                parentingTaskListItem.isSameDay = true;
                parentingTaskListItem.isToday = true;
                if (i == 0) {
                    parentingTaskListItem.isSameDay = false;
                }
                infos.add(parentingTaskListItem);
            }
        }
        if (historyList != null && !historyList.isEmpty()) {
            // The page size is taken as 20: a history of 20 or more items gets a footer so
            // load-more can fire, while 19 items means no further page.
            if (historyList.size() >= 20) {
                hasMore = true;
            }
            long historyTime = 0;
            for (int i = 0; i < historyList.size(); i++) {
                ParentingTaskProItem item = historyList.get(i);
                // History items without a completion time cannot be placed in a day group and are
                // left out.
                if (item == null || item.getCompletedTime() == null) continue;
                long taskId = item.getTaskId() == null ? 0 : item.getTaskId();
                ParentingTaskProListItem historyListItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) == null || mItems.get(j).itemType != 0) {
                            continue;
                        }
                        ParentingTaskProListItem deal = (ParentingTaskProListItem) mItems.get(j);
                        if (deal.taskId == taskId) {
                            deal.update(item, false);
                            historyListItem = deal;
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (historyListItem == null) {
                    historyListItem = new ParentingTaskProListItem(0, item, true);
                }
                long completedTime = item.getCompletedTime().getTime();
                // historyTime is the completion time of the previous kept history item, so
                // consecutive tasks completed on the same calendar day share one group; it starts
                // at 0 for the first history row.
                if (BTDateUtils.isTheSameDay(completedTime, historyTime)) {
                    historyListItem.isSameDay = true;
                } else {
                    historyListItem.isSameDay = false;
                }
                historyListItem.isToday = false;
                infos.add(historyListItem);
                historyTime = completedTime;
            }
        }
        // No footer is added to an empty list, even when hasMore is set.
        if (infos.size() > 0) {
            if (hasMore) {
                BaseItem item = new BaseItem(1);
                infos.add(item);
            }
        }

        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // The same list object is cleared and refilled, not replaced, because the adapter was
        // given this reference.
        mItems.clear();
        mItems.addAll(infos);
        flagFirstRowAndSetBirthday();
        // The adapter is created on the first fill and only notified afterwards.
        if (adapter == null) {
            adapter = new TaskProAdapter(list);
            adapter.setItems(mItems);
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        // Keeps the picker's highlighted baby in step with the list that was just built.
        babyList.setCurrentBabyBid(babyId);
        babyList.setPageName(getPageName());
    }

    /**
     * Runs after every rebuild or append because row positions change; it also copies the current
     * baby's birthday into every task row.
     */
    private void flagFirstRowAndSetBirthday() {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 0) {
                    ParentingTaskProListItem item = (ParentingTaskProListItem) baseItem;
                    // Only a task row at position 0 is flagged; if the first row is a footer, no
                    // row is flagged.
                    item.isForFirst = i == 0 ? true : false;
                    if (baby != null && baby.getBabyData() != null) {
                        item.mBirth = baby.getBabyData().getBirthday();
                    }
                }
            }
        }
    }

    /**
     * Adds one page of history after the current rows. Rows are always created new here, with no
     * reuse by taskId, and the grouping by day continues from the last row already shown.
     */
    private void appendHistoryItems(List<ParentingTaskProItem> historyList) {
        long historyTime = 0;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // drop the old load-more footer before appending
        if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 1) {
                    mItems.remove(item);
                    break;
                }
            }
        }
        // Starting from the last existing task's completion time lets the first new item join that
        // day's group when it was completed on the same day.
        if (!mItems.isEmpty()) {
            BaseItem dateItem = mItems.get(mItems.size() - 1);
            if (dateItem != null && dateItem.itemType == 0) {
                historyTime = ((ParentingTaskProListItem) dateItem).completedTime;
            }
        }
        if (historyList != null && !historyList.isEmpty()) {
            long completedTime = 0;
            for (int i = 0; i < historyList.size(); i++) {
                ParentingTaskProItem item = historyList.get(i);
                if (item == null) {
                    continue;
                }
                ParentingTaskProListItem historyListItem = new ParentingTaskProListItem(0, item, true);
                // completedTime is kept across the loop, so an item without a completion time
                // takes the previous item's time (0 for the first) and is grouped with it.
                if (item.getCompletedTime() != null) {
                    completedTime = item.getCompletedTime().getTime();
                }
                if (BTDateUtils.isTheSameDay(completedTime, historyTime)) {
                    historyListItem.isSameDay = true;
                } else {
                    historyListItem.isSameDay = false;
                }
                historyListItem.isToday = false;
                mItems.add(historyListItem);
                historyTime = completedTime;
            }
        }

        // Same 20-item rule as in updateList: a full page adds a new footer, a shorter one ends
        // paging.
        if (historyList != null) {
            if (historyList.size() >= 20) {
                BaseItem item = new BaseItem(1);
                mItems.add(item);
            }
        }
        flagFirstRowAndSetBirthday();
        if (adapter == null) {
            adapter = new TaskProAdapter(list);
            adapter.setItems(mItems);
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void closeTaskList() {
        finish();
    }

    @Override
    public String getPageName() {
        return "Parenting_Task_Pro_Item_List";
    }

    /**
     * Pull-to-refresh asks for the first page with a zero cursor, but only from state 0; state 2
     * blocks load-more until the reply arrives.
     */
    @Override
    public void onDoRefresh(RefreshableView v) {
        super.onDoRefresh(v);
        if (mState == 0) {
            setState(2, false, false, true);
            // The returned id is not put into requestId, so the reply is handled as a full
            // rebuild.
            BTEngine.singleton().getParentAstMgr().requestParentTaskProList(babyId, 0, 0, 0, 0, true, true);
        }
    }

    /**
     * Shown when the first baby has no id; both buttons only close the dialog.
     */
    private void showNoBabyIdPrompt() {
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_parent_ast_task_tip_bid),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                null,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPositiveClick() {

                    }
                });
    }

    /**
     * Opens or closes the baby picker, flipping the title arrow to match.
     */
    private void toggleBabyPicker() {
        if (babyList != null) {
            if (babyList.getVisibility() == View.VISIBLE) {
                // Slides the picker up by its own height over 300 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,   //X轴
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    // The picker is hidden only when the slide ends; hiding it at once would cut
                    // the animation short.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BTViewUtils.setViewGone(babyList);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                babyList.startAnimation(translateAnimation);

                // The background disappears at once, while the picker is still sliding away.
                BTViewUtils.setViewGone(bgImage);
                updateTitleArrow(false, false);
            } else {
                // The picker must be visible and refreshed before its slide down from one height
                // above can show.
                BTViewUtils.setViewVisible(babyList);
                babyList.updateList();
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,   //X轴
                        Animation.RELATIVE_TO_SELF, -1,
                        Animation.RELATIVE_TO_SELF, 0
                );
                translateAnimation.setDuration(300);
                babyList.startAnimation(translateAnimation);

                BTViewUtils.setViewVisible(bgImage);
                // Scrolls the picker to the baby chosen last, or the one resolveCurrentBaby found.
                babyList.setSelection(babyIndex);
                updateTitleArrow(true, false);
            }
        }
    }

    /**
     * Shows cached data right away and always follows with a first-page request, so the cache is
     * replaced when the reply arrives.
     */
    private void loadTaskList() {
        resolveCurrentBaby();
        List<ParentingTaskProItem> todayList = BTEngine.singleton().getParentAstMgr().getTodayTaskProList(babyId);
        List<ParentingTaskProItem> historyList = BTEngine.singleton().getParentAstMgr().getHistoryTaskProList(babyId);
        // With anything cached, state 0 shows it as it is; with nothing cached, state 1 is set
        // while waiting for the reply.
        if ((todayList != null && !todayList.isEmpty()) || (historyList != null && !historyList.isEmpty())) {
            setState(0, false, false, true);
            updateList(todayList, historyList);
        } else {
            setState(1, false, false, true);
        }
        // As with a refresh, the id is not stored, so the reply rebuilds the list.
        BTEngine.singleton().getParentAstMgr().requestParentTaskProList(babyId, 0, 0, 0, 0, true, true);
    }

    /**
     * Settles babyId, baby, babyIndex and the title text from the manager's baby list, then shows
     * or hides the title arrow depending on how many babies there are.
     */
    private void resolveCurrentBaby() {
        List<ParentingBabyData> list = BTEngine.singleton().getParentAstMgr().getParentingBabyList();
        if (list != null && !list.isEmpty()) {
            // A known id is looked up in the list; if it is not there, baby, title and babyIndex
            // stay unchanged.
            if (babyId != 0) {
                for (int i = 0; i < list.size(); i++) {
                    ParentingBabyData pbd = list.get(i);
                    if (pbd == null || pbd.getBabyData() == null || pbd.getBabyData().getBID() == null) {
                        continue;
                    }
                    if (pbd.getBabyData().getBID() == babyId) {
                        baby = pbd;
                        BabyData babyData = pbd.getBabyData();
                        if (babyData != null && !TextUtils.isEmpty(babyData.getNickName())) {
                            if (titleText != null) {
                                titleText.setBTText(babyData.getNickName());
                            }
                        }
                        babyIndex = i;
                        break;
                    }
                }
            } else {
                // With no id, the last used baby is tried first.
                babyId = BTEngine.singleton().getParentAstMgr().getLastParentAstBabyId();
                baby = BTEngine.singleton().getParentAstMgr().getParentingBaby(babyId);
                // No last used baby either: the first baby in the list is taken and saved as the
                // last used one; without an id the prompt is shown and babyId stays 0.
                if (babyId == 0) {
                    ParentingBabyData pbd = list.get(0);
                    babyIndex = 0;
                    BabyData babyData = pbd.getBabyData();
                    if (babyData != null) {
                        if (!TextUtils.isEmpty(babyData.getNickName())) {
                            if (titleText != null) {
                                titleText.setBTText(babyData.getNickName());
                            }
                        }

                        if (babyData.getBID() != null) {
                            babyId = babyData.getBID();
                            baby = BTEngine.singleton().getParentAstMgr().getParentingBaby(babyId);
                            BTEngine.singleton().getParentAstMgr().setLastParentAstBabyId(babyId);
                        } else {
                            showNoBabyIdPrompt();
                        }
                    } else {
                        showNoBabyIdPrompt();
                    }
                } else {
                    // The last used baby's name comes from the general baby manager; babyIndex is
                    // not updated on this path.
                    BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                    if (babyData != null && !TextUtils.isEmpty(babyData.getNickName())) {
                        if (titleText != null) {
                            titleText.setBTText(babyData.getNickName());
                        }
                    }
                }
            }

            // With a single baby there is nothing to switch to, so the arrow is hidden and the
            // title stops being clickable.
            if (list.size() <= 1) {
                updateTitleArrow(false, true);
            } else {
                updateTitleArrow(false, false);
            }
        } else {
            // No parenting baby list at all: the title falls back to the baby manager's name, and
            // the arrow is hidden only when that name is found.
            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (babyData != null && !TextUtils.isEmpty(babyData.getNickName())) {
                if (titleText != null) {
                    titleText.setBTText(babyData.getNickName());
                }
                updateTitleArrow(false, true);
            }
        }
    }

    /**
     * hide wins over up: a hidden arrow also makes the title unclickable, otherwise the up or down
     * arrow is drawn at its right with 4 dp of padding.
     */
    private void updateTitleArrow(boolean up, boolean hide) {
        if (titleText == null) {
            return;
        }
        if (hide) {
            titleText.setCompoundDrawablePadding(0);
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            titleText.setClickable(false);
        } else {
            titleText.setCompoundDrawablePadding(ScreenUtils.dp2px(this, 4));
            Drawable drawable;
            if (up) {
                drawable = getResources().getDrawable(R.drawable.ic_parenting_task_arrow_up);
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_parenting_task_arrow_down);
            }
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            titleText.setClickable(true);
        }
    }

    /**
     * Logs a view event for task rows already on screen when the screen comes back, since attach
     * events do not fire again then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.callBottomMore();
        }
    }

    /**
     * Draws mItems: itemType 0 is a task row and itemType 1 is the load-more footer.
     */
    class TaskProAdapter extends BaseRecyclerAdapter {
        public TaskProAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                View v = inflater.inflate(R.layout.parenting_task_pro_list_item, parent, false);
                return new ParentingTaskProHolder(v);
            } else if (viewType == 1) {
                View v = inflater.inflate(R.layout.list_load_more, parent, false);
                // The footer is made transparent and full width, with its height set by its
                // content.
                v.setBackgroundColor(0);
                v.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerMoreHolder(v);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int type = holder.getItemViewType();
            if (type == 0) {
                ParentingTaskProHolder sh = (ParentingTaskProHolder) holder;
                sh.setInfo(mItems.get(position));
                // Tapping a task's content opens its url through the base activity's URL handling
                // and logs a click; an empty url does nothing.
                sh.setClickContentListener(new ParentingTaskProHolder.OnClickContentListener() {
                    @Override
                    public void clickTaskContent(String url, String trackInfo) {
                        if (!TextUtils.isEmpty(url)) {
                            onQbb6Click(url);
                            AliAnalytics.logParentingV3(getPageName(), "Click", trackInfo, null);
                        }
                    }
                });
            }
        }

        /**
         * Walks the visible positions; positions outside mItems, including the -1 given by an
         * empty list, are skipped.
         */
        public void callBottomMore() {
            if (recyclerView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    for (int i = first; i <= last; i++) {
                        if (mItems != null && i >= 0 && i < mItems.size()) {
                            RecyclerView.ViewHolder viewHolder =
                                    recyclerView.findViewHolderForAdapterPosition(i);
                            if (viewHolder instanceof ParentingTaskProHolder) {
                                logHolderView((ParentingTaskProHolder) viewHolder);
                            }
                        }
                    }
                }
            }
        }

        private void logHolderView(BaseRecyclerHolder holder) {
            if (holder == null)
                return;
            if (holder instanceof ParentingTaskProHolder) {
                AliAnalytics.logParentingV3(getPageName(), "View",
                        holder.logTrackInfo, null);
            }
        }

        /**
         * Logs a view event each time a task row is attached, so scrolling a row back into view
         * logs it again.
         */
        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof ParentingTaskProHolder) {
                logHolderView(holder);
            }
        }
    }
}
