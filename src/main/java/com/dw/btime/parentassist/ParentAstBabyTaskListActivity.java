/*
 * Shows one baby's parenting-assistant tasks, recent ones first and then completed ones, as a list
 * of task items grouped by day. It first fills the list from tasks cached in ParentAstMgr, then
 * asks the manager for the completed list and handles the reply in a message receiver keyed by
 * mRequestId. Paging uses a cursor (startIndex, startId, listId) that each reply overwrites. A
 * slide-down baby picker in the title switches babies and reloads. Row clicks open the task page,
 * and scroll tracking logs item exposure to analytics.
 */
package com.dw.btime.parentassist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parentassist.AssistantTask;
import com.dw.btime.dto.parentassist.AssistantTaskCompletedListRes;
import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.dw.btime.dto.parentassist.AssistantTimeline;
import com.dw.btime.dto.parentassist.ParentBabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.parentassist.view.ParentAstBabyTaskItem;
import com.dw.btime.parentassist.view.ParentAstBabyTaskListItemView;
import com.dw.btime.parentassist.view.ParentAstTaskListView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends the shared list base activity, whose mItems, mListView, mUpdateBar, mEmpty and mProgress
 * fields this class fills in initViews and rebuilds on each load.
 */
public class ParentAstBabyTaskListActivity extends BTListBaseActivity {
    /**
     * Id of the one list request in flight, or 0 when none; refresh and load-more do nothing while
     * it is non-zero, and replies with any other id are ignored.
     */
    private int mRequestId = 0;
    private TitleBar mTitleBar;
    private TaskListAdapter mAdapter;
    /**
     * Set by loadTasks from the size of the cached completed list; updateList reads it to decide
     * whether to add a trailing load-more row.
     */
    private boolean mHasMore = false;
    private long mBabyId;
    /**
     * Paging cursor: seeded from the intent, replaced by the values in each list reply that
     * carries them, and sent back by onBTMore for the next page.
     */
    private int startIndex;
    private long startId;
    private long listId;
    /**
     * Position of the current baby in the manager's parent baby list, used to scroll the picker to
     * that baby when it opens.
     */
    private int selectedBabyIndex;
    private ImageView mIvBabyBg;
    private ParentAstTaskListView mChildList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // 0 means no baby was passed; updateBabyInfo then picks the last used baby or the first
        // one.
        mBabyId = intent.getLongExtra("bid", 0);
        // The start index arrives as a long extra and is narrowed to int here.
        startIndex = (int) intent.getLongExtra("start_index", 0);
        startId = intent.getLongExtra("start_id", 0);
        listId = intent.getLongExtra("list_id", 0);
        setContentView(R.layout.parent_ast_task_list_view);
        // Views must exist before loadData, which sets the title and fills the list and picker.
        initViews();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request and clearing the id keeps a late reply from being matched
        // after the activity is gone.
        stopFileLoad();
        if (mRequestId != 0) {
            BTEngine.singleton().getParentAstMgr().cancelRequest(mRequestId);
            mRequestId = 0;
        }
    }

    @Override
    public void onDoRefresh(RefreshableView v) {
        // Pull-to-refresh restarts from the first page by passing a zero cursor, unlike onBTMore,
        // which passes the stored one.
        if (mRequestId == 0) {
            setState(2, false, false, true);
            mRequestId = BTEngine.singleton().getParentAstMgr().requestCompleteTaskList(
                    mBabyId, 0, 0, 0, true);
        }
    }

    @Override
    public void onBTMore() {
        // Load-more continues from the cursor saved from the last reply; the reply is appended by
        // appendCompletedTasks.
        if (mRequestId == 0) {
            setState(3, false, false, true);
            mRequestId = BTEngine.singleton().getParentAstMgr().requestCompleteTaskList(
                    mBabyId, startIndex, startId, listId, false);
        }
    }

    /**
     * Shows cached tasks at once, then always asks for fresh data; when called again after a baby
     * switch, a newer request id replaces any pending one, so the older reply is ignored.
     */
    private void loadData() {
        updateBabyInfo();
        List<AssistantTask> items = loadTasks(mBabyId);
        if (items == null || items.isEmpty()) {
            setState(1, false, false, true);
        } else {
            setState(0, false, false, true);
            updateList(items, false);
        }
        mRequestId = BTEngine.singleton().getParentAstMgr().requestCompleteTaskList(
                mBabyId, 0, 0, 0, true);
    }

    /**
     * Resolves mBabyId and the title from the parent baby list. A known id is looked up in the
     * list; a zero id falls back to the manager's last used baby, then to the first baby. It also
     * enables the title switch only when there are two or more babies.
     */
    private void updateBabyInfo() {
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        List<ParentBabyData> babyList = mgr.getParentBabyList();
        if (babyList != null && !babyList.isEmpty()) {
            // Linear search by baby id; if no entry matches, the title and selectedBabyIndex stay
            // as they were.
            if (mBabyId != 0) {
                for (int i = 0; i < babyList.size(); i++) {
                    ParentBabyData parentBabyData = babyList.get(i);
                    if (parentBabyData != null && parentBabyData.getBabyData() != null
                            && parentBabyData.getBabyData().getBID() != null
                            && parentBabyData.getBabyData().getBID()  == mBabyId){
                        BabyData babyData = parentBabyData.getBabyData();
                        if (babyData != null) {
                            if (!TextUtils.isEmpty(babyData.getNickName()) && mTitleBar != null) {
                                mTitleBar.setTitle(babyData.getNickName());
                            }
                        }
                        selectedBabyIndex = i;
                        break;
                    }
                }
            } else {
                // A stored last baby id wins over the first list entry; only when it is also 0 is
                // the first baby taken and saved.
                mBabyId = mgr.getLastParentAstBabyId();
                if (mBabyId == 0) {//取第一个宝宝
                    ParentBabyData parentBabyData0 = babyList.get(0);
                    selectedBabyIndex = 0;
                    BabyData babyData0 = parentBabyData0.getBabyData();
                    if (babyData0 != null) {
                        if (!TextUtils.isEmpty(babyData0.getNickName()) && mTitleBar != null) {
                            mTitleBar.setTitle(babyData0.getNickName());
                        }
                        if (babyData0.getBID() != null) {
                            mBabyId = babyData0.getBID();
                            // Saving the choice makes the next open pick the same baby without a
                            // search.
                            mgr.setLastParentAstBabyId(mBabyId);
                        } else {
                            // A first baby without an id leaves mBabyId at 0, so loadTasks returns
                            // nothing and the dialog explains why.
                            showNoBabyDialog();
                        }
                    } else {
                        showNoBabyDialog();
                    }
                } else {
                    // The title comes from the baby manager here, and selectedBabyIndex is left
                    // unchanged.
                    BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mBabyId);
                    if (baby != null && !TextUtils.isEmpty(baby.getNickName()) &&
                            mTitleBar != null) {
                        mTitleBar.setTitle(baby.getNickName());
                    }
                }
            }
            // With one baby or none there is nothing to switch to, so the title is made
            // non-clickable and the switch arrow is turned off.
            if (babyList.size() <= 1) {
                if (mTitleBar != null) {
                    mTitleBar.setTitleRightSwitchChange(false, false);
                    mTitleBar.setTitleClickable(false);
                }
            } else {
                if (mTitleBar != null) {
                    mTitleBar.setTitleRightSwitchChange(true, false);
                    mTitleBar.setTitleClickable(true);
                }
            }
        } else {
            // Without a parent baby list the title is taken from the baby manager by the current
            // id, and the switch state is left untouched.
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mBabyId);
            if (baby != null && !TextUtils.isEmpty(baby.getNickName()) &&
                    mTitleBar != null) {
                mTitleBar.setTitle(baby.getNickName());
            }
        }
    }

    /**
     * Merges cached recent tasks followed by cached completed tasks into a new list. It returns
     * null when both are missing or empty, and also when bid is not positive, since then neither
     * cache is read.
     */
    private List<AssistantTask> loadTasks(long bid) {
        List<AssistantTask> taskList = null;
        List<AssistantTask> completedTaskList = null;
        List<AssistantTask> recentTaskList = null;
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        if (bid > 0) {
            recentTaskList = mgr.getRecentTask(bid);
            completedTaskList = mgr.getCompletedTask(bid);
        }
        if (completedTaskList != null) {
            // Treats 20 as a full page: 20 cached completed tasks set mHasMore to true, 19 set it
            // to false.
            mHasMore = completedTaskList.size() >= 20;
        } else {
            mHasMore = false;
        }
        if (recentTaskList != null && !recentTaskList.isEmpty()) {
            if (taskList == null) {
                taskList = new ArrayList<>();
            }
            taskList.addAll(recentTaskList);
        }
        if (completedTaskList != null && !completedTaskList.isEmpty()) {
            if (taskList == null) {
                taskList = new ArrayList<>();
            }
            taskList.addAll(completedTaskList);
        }
        return taskList;
    }

    /**
     * Rebuilds mItems as one row per non-null task item. A row already in mItems with the same
     * task id, item id and status is updated and reused; otherwise a new one is made. Each row's
     * isSameDay flag decides whether its day divider is drawn. withAppend also allows a trailing
     * load-more row.
     */
    public void updateList(List<AssistantTask> taskList, boolean withAppend) {
        List<BaseItem> list = new ArrayList<>();
        if (taskList != null && !taskList.isEmpty()) {
            int taskSize = taskList.size();
            // Date of the previous task that had items, compared with each task's first item to
            // decide whether a new day starts.
            int lastYear = 0;
            int lastMonth = 0;
            int lastDay = 0;
            int year, month, day;
            year = month = day = 0;
            for (int i = 0; i < taskSize; i++) {
                AssistantTask assistantTask = taskList.get(i);
                if (assistantTask != null) {
                    // A missing timeline or field keeps the value from the previous task instead
                    // of resetting it to 0.
                    AssistantTimeline timeline = assistantTask.getTimeline();
                    if (timeline != null) {
                        if (timeline.getYear() != null) {
                            year = timeline.getYear();
                        }
                        if (timeline.getMonth() != null) {
                            month = timeline.getMonth();
                        }
                        if (timeline.getDay() != null) {
                            day = timeline.getDay();
                        }
                    }
                    // A null task id or item id counts as 0 when matching rows.
                    long taskId = assistantTask.getTaskId() == null ? 0 : assistantTask.getTaskId().intValue();
                    List<AssistantTaskItem> items = assistantTask.getItems();
                    if (items != null && !items.isEmpty()) {
                        int itemSize = items.size();
                        // counts only the non-null items added for this task
                        int itemCount = 0;
                        for (int j = 0; j < itemSize; j++) {
                            AssistantTaskItem item = items.get(j);
                            if (item != null) {
                                // find item view in mItems
                                ParentAstBabyTaskItem dockItem = null;
                                long itemId = item.getItemId() == null ? 0 : item.getItemId().intValue();
                                int status = item.getStatus() == null ? 0 : item.getStatus();
                                // A matched row is removed from the old mItems, so each old row
                                // can be reused at most once even if the new data repeats a key.
                                if (mItems != null) {
                                    for (int k = 0; k < mItems.size(); k++) {
                                        BaseItem base = mItems.get(k);
                                        if (base instanceof ParentAstBabyTaskItem) {
                                            ParentAstBabyTaskItem dock = (ParentAstBabyTaskItem) base;
                                            if (dock.taskId == taskId
                                                    && dock.itemId == itemId
                                                    && dock.status == status) {
                                                dock.update(item, assistantTask);
                                                dockItem = dock;
                                                mItems.remove(k);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Every item after the first in a task shares its day. The first
                                // item shares it only when year, month and day all equal the
                                // previous task's; for example, two tasks with equal year and
                                // month but days 3 and 4 start a new day with a divider.
                                boolean isSameDay = itemCount != 0;
                                if (itemCount == 0) {
                                    boolean sameYear = year == lastYear;
                                    boolean sameMonth = month == lastMonth;
                                    boolean sameDay = day == lastDay;
                                    if (sameYear && sameMonth && sameDay) {
                                        isSameDay = true;
                                    }
                                }
                                if (dockItem == null) {
                                    dockItem = new ParentAstBabyTaskItem(0, item, assistantTask);
                                }
                                if (isSameDay) {
                                    dockItem.isSameDay = true;
                                } else {
                                    dockItem.isSameDay = false;
                                }
                                list.add(dockItem);
                                itemCount++;
                            }
                        }
                        // Only tasks with items update the previous date, so a task without items
                        // does not affect the next comparison.
                        lastYear = year;
                        lastMonth = month;
                        lastDay = day;
                    }
                }
            }
        }
        // Rows left unmatched in the old mItems are dropped with it.
        mItems = list;
        if (withAppend) {
            if (mHasMore) {
                // Item type 1 is drawn with the load-more layout in the adapter and matches
                // getBTItemMoreType.
                mItems.add(new BaseItem(1));
            }
        }
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created and attached on the first call only; later calls just notify it.
        if (mAdapter == null) {
            mAdapter = new TaskListAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Keeps the picker aware of the current baby and the page name, which can change after a
        // baby switch.
        mChildList.setCurrentBabyBid(mBabyId);
        mChildList.setPageName(getPageName());
    }

    /**
     * Adds one page of completed tasks to the end of the current rows. Existing load-more rows are
     * removed first, new rows are always created, and a new load-more row is added when the page
     * holds 20 or more tasks.
     */
    private void appendCompletedTasks(List<AssistantTask> taskList) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        if (mItems.size() > 0) {
            // Walking backwards lets removals happen without skipping the next element.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 1) {
                    mItems.remove(item);
                }
            }
        }
        if (taskList != null && !taskList.isEmpty()) {
            int taskSize = taskList.size();
            // Date tracking restarts here for each page, so the first task of a page is compared
            // with 0 values, not with the last row already shown.
            int lastYear = 0;
            int lastMonth = 0;
            int lastDay = 0;
            int year, month, day;
            year = month = day = 0;
            for (int i = 0; i < taskSize; i++) {
                AssistantTask assistantTask = taskList.get(i);
                AssistantTimeline timeline = assistantTask.getTimeline();
                if (timeline != null) {
                    if (timeline.getYear() != null) {
                        year = timeline.getYear();
                    }
                    if (timeline.getMonth() != null) {
                        month = timeline.getMonth();
                    }
                    if (timeline.getDay() != null) {
                        day = timeline.getDay();
                    }
                }
                List<AssistantTaskItem> items = assistantTask.getItems();
                if (items != null && !items.isEmpty()) {
                    int itemSize = items.size();
                    for (int j = 0; j < itemSize; j++) {
                        AssistantTaskItem taskItem = items.get(j);
                        if (assistantTask != null) {
                            ParentAstBabyTaskItem item = new ParentAstBabyTaskItem(0, taskItem, assistantTask);
                            // Same day rule as in updateList: later items of a task share its day,
                            // and the first one is compared with the previous task's date.
                            boolean isSameDay = j != 0;
                            if (j == 0) {
                                boolean sameYear = year == lastYear;
                                boolean sameMonth = month == lastMonth;
                                boolean sameDay = day == lastDay;
                                if (sameYear && sameMonth && sameDay) {
                                    isSameDay = true;
                                }
                            }
                            if (isSameDay) {
                                item.isSameDay = true;
                            } else {
                                item.isSameDay = false;
                            }
                            mItems.add(item);
                        }
                    }
                    lastYear = year;
                    lastMonth = month;
                    lastDay = day;
                }
            }
        }
        // The 20 counts tasks on the page, not item rows; a page with 19 tasks ends paging.
        if (taskList != null && taskList.size() >= 20) {
            mItems.add(new BaseItem(1));
        }
        // No adapter yet means updateList has never run; it will show these rows when it creates
        // one.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        // Sets up the title bar: back closes, a single tap opens or closes the baby picker, and a
        // double tap scrolls the list to the top.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setTitleSize(16);
        mTitleBar.setTitleColor(Color.parseColor("#F6B108"));
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closeActivity();
            }
        });
        mTitleBar.setOnClickTitleTextListener(new TitleBar.OnClickTitleTextListener() {
            @Override
            public void onClickTitle(View v) {
                toggleBabyList();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.progress);
        // The activity receives scroll events itself, which drive the exposure logging in
        // handleScrollLoad.
        mListView = (ListView) findViewById(R.id.list);
        mListView.setSelector(new ColorDrawable(0XFFFFFF));
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only task rows react; the load-more row is not a ParentAstBabyTaskItem. The
                // click is logged, then the task page opens with the current baby id and the row's
                // task id, item id and status.
                BaseItem baseItem = (BaseItem) parent.getItemAtPosition(position);
                if (baseItem instanceof ParentAstBabyTaskItem) {
                    ParentAstBabyTaskItem dockItem = (ParentAstBabyTaskItem) baseItem;
                    logEvent("Click", dockItem.logTrackInfo, null);
                    int taskId = dockItem.taskId;
                    int itemId = dockItem.itemId;
                    int status = dockItem.status;
                    long bid = mBabyId;
                    Intent intent = new Intent(ParentAstBabyTaskListActivity.this, ParentTaskPageActivity.class);
                    intent.putExtra("bid", bid);
                    // The task id is sent as a long, the same type the item-done receiver reads
                    // back.
                    intent.putExtra("task_id", (long) taskId);
                    intent.putExtra("itemId", itemId);
                    intent.putExtra("status", status);
                    startActivity(intent);
                }
            }
        });
        // The backdrop behind the open picker closes it when tapped.
        mIvBabyBg = (ImageView) findViewById(R.id.iv_baby_bg);
        mIvBabyBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBabyList();
            }
        });
        mChildList = (ParentAstTaskListView) findViewById(R.id.child_list);
        // A picker tap always records the position and closes the picker, but reloads only when a
        // different baby was chosen; that baby is saved as the last used one.
        mChildList.setOnChildClick(new ParentAstTaskListView.OnBabyItemClick() {
            @Override
            public void onBabyClick(long babyId, String nickName, int position) {
                selectedBabyIndex = position;
                toggleBabyList();
                if (mBabyId != babyId) {
                    mBabyId = babyId;
                    if (mTitleBar != null) {
                        mTitleBar.setTitle(nickName);
                    }
                    BTEngine.singleton().getParentAstMgr().setLastParentAstBabyId(mBabyId);
                    loadData();
                }
            }
        });
    }

    /**
     * Information-only dialog; both button callbacks do nothing, so it just closes.
     */
    private void showNoBabyDialog() {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_parent_ast_task_tip_bid),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), null, new BTDialog.OnDlgClickListener() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
            }
        });
    }

    /**
     * Opens or closes the picker with a 300 ms vertical slide by its own height. Closing sets it
     * gone only when the animation ends, so the slide stays visible. Opening makes it visible and
     * refreshes it before sliding in. The backdrop and the title arrow change at once in both
     * directions.
     */
    private void toggleBabyList() {
        if (mChildList != null) {
            if (mChildList.getVisibility() == View.VISIBLE) {
                TranslateAnimation translateAnimationHiden = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                translateAnimationHiden.setDuration(300);
                translateAnimationHiden.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BTViewUtils.setViewGone(mChildList);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mChildList.startAnimation(translateAnimationHiden);
                BTViewUtils.setViewGone(mIvBabyBg);
                if (mTitleBar != null) {
                    mTitleBar.setTitleRightSwitchChange(true, false);
                }
            } else {
                BTViewUtils.setViewVisible(mChildList);
                mChildList.updateList();
                TranslateAnimation translateAnimationVisiable = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimationVisiable.setDuration(300);
                mChildList.startAnimation(translateAnimationVisiable);
                BTViewUtils.setViewVisible(mIvBabyBg);
                // Scrolls the picker to the current baby so it is in view when opened.
                mChildList.setSelection(selectedBabyIndex);
                if (mTitleBar != null) {
                    mTitleBar.setTitleRightSwitchChange(true, true);
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles list replies. Ids of 0 and replies to other requests are dropped. A matching
        // reply clears mRequestId so refresh and load-more work again, then updates any cursor
        // values present, even when the reply is an error.
        registerMessageReceiver("/parent/assistant/task/complete/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                // This flag chooses between rebuilding the whole list from the cache and appending
                // one page from the reply.
                boolean isNoRefresh = data.getBoolean("state", false);
                if (requestId == mRequestId) {
                    mRequestId = 0;
                    AssistantTaskCompletedListRes res = (AssistantTaskCompletedListRes) msg.obj;
                    if (res != null) {
                        if (res.getStartId() != null) {
                            startId = res.getStartId();
                        }
                        if (res.getStartIndex() != null) {
                            startIndex = res.getStartIndex();
                        }
                        if (res.getListId() != null) {
                            listId = res.getListId();
                        }
                    }
                    setState(0, false, false, true);
                    if (isNoRefresh) {
                        // On success the title and list are rebuilt from the manager's cache, with
                        // the load-more row allowed.
                        if (BaseActivity.isMessageOK(msg)) {
                            updateBabyInfo();
                            List<AssistantTask> items = loadTasks(mBabyId);
                            updateList(items, true);
                        } else {
                            // On failure the cached tasks are still shown, with no load-more row,
                            // and the empty view is shown if there is nothing to list.
                            List<AssistantTask> items = loadTasks(mBabyId);
                            updateList(items, false);
                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    } else {
                        // For the page path, a failure or missing reply appends nothing, which
                        // still removes the load-more row so it does not stay stuck.
                        if (BaseActivity.isMessageOK(msg)) {
                            if (res != null) {
                                appendCompletedTasks(res.getCompletedList());
                            } else {
                                appendCompletedTasks(null);
                            }
                        } else {
                            appendCompletedTasks(null);
                            CommonUI.showError(ParentAstBabyTaskListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Marks an item done in place when its baby is the one on screen, so no reload is needed.
        registerMessageReceiver("/parent/assistant/task/item/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long bid = data.getLong("bid", 0);
                    if (bid == mBabyId) {
                        long taskId = data.getLong("task_id", 0);
                        int itemId = data.getInt("itemId", 0);
                        int status = data.getInt("status", 0);
                        updateItemStatus(taskId, itemId, status);
                    }
                }
            }
        });
    }

    /**
     * Updates the first row with this task id and item id whose status is still 0; rows with
     * another status are skipped.
     */
    private void updateItemStatus(long taskId, int itemId, int status) {
        // find item view in mItems
        if (mItems != null) {
            for (int index = 0; index < mItems.size(); index++) {
                BaseItem base = mItems.get(index);
                if (!(base instanceof ParentAstBabyTaskItem)) {
                    continue;
                }
                ParentAstBabyTaskItem dockItem = (ParentAstBabyTaskItem) base;
                if (dockItem.taskId == taskId
                        && dockItem.itemId == itemId && dockItem.status == 0) {
                    dockItem.updateItemCompleteStatus(itemId, status);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Keeps the base class scroll handling and adds exposure logging.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScrollLoad(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Scroll state from the previous call, used to find the direction and which rows just
     * appeared.
     */
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastChildTop = 0;
    private boolean scrollUp = false;
    /**
     * When true, the next call with visible rows logs every visible row; onResume sets it again.
     */
    private boolean mFirstScrollPending = true;

    /**
     * The first pass logs each visible row. Later passes find the direction and log only the row
     * that just entered: the top row when moving up, the bottom row when moving down.
     */
    private void handleScrollLoad(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (mFirstScrollPending) {
            // The first pass waits until the list has laid out rows, so an empty layout does not
            // use it up.
            if (visibleItemCount <= 0) {
                return;
            }
            mFirstScrollPending = false;
            int headerCount = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    onHeaderVisible();
                } else {
                    logItemExposure(i - headerCount);
                }
            }
        } else {
            int childTop = 0;
            View child = view.getChildAt(0);
            if (child != null) {
                childTop = child.getTop();
            }
            // With the same top row, a larger top offset means the content moved down, which
            // counts as moving up; for example a top of -20 after -40 sets scrollUp. An equal
            // offset keeps the last direction.
            if (firstVisibleItem == lastFirstVisible) {
                if (childTop > lastChildTop) {
                    scrollUp = true;
                } else if (childTop < lastChildTop) {
                    scrollUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollUp = true;
            } else {
                scrollUp = false;
            }
            int headerCount = getHeaderCount();
            if (scrollUp) {
                // 上移
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        onHeaderVisible();
                    } else {
                        logItemExposure(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // 下移
                int curVisibleEnd = firstVisibleItem + visibleItemCount;
                if (curVisibleEnd != lastVisibleEnd) {
                    logItemExposure(curVisibleEnd - headerCount - 1);
                }
            }
            lastChildTop = childTop;
        }
        // Saved on both paths, so the first pass also sets the baseline for later ones.
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    @Override
    public int getBTItemMoreType() {
        return 1;
    }

    private int getHeaderCount() {
        // Header rows come before the adapter rows, so list positions are shifted by this count
        // before indexing mItems.
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    private void onHeaderVisible() {
    }

    /**
     * Logs a view event for task rows only; out of range positions and the load-more row are
     * ignored.
     */
    private void logItemExposure(int position) {
        if (mItems != null && position >= 0
                && position < mItems.size()) {
            BaseItem item = mItems.get(position);
            if (item == null) {
                return;
            }
            switch (item.itemType) {
                case 0:
                    logEvent("View", ((ParentAstBabyTaskItem)item).logTrackInfo,null);
                    break;
            }
        }
    }

    private void logEvent(String event, String trackInfo, HashMap<String, String> args) {
        // All events use this page name plus the row's track info.
        AliAnalytics.logParentingV3(getPageName(), event, trackInfo, args);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Resetting the flag logs every visible row again each time the activity comes back to
            // the front.
            mFirstScrollPending = true;
            handleScrollLoad(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public String getPageName() {
        return "Parent_Assist_Complete_Task_List";
    }

    /**
     * Serves mItems with two view types: task rows use type 0 and the load-more row uses type 1.
     * Returning itemType as the view type means a recycled view always matches its row.
     */
    class TaskListAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                return item.itemType;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >=0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (convertView == null) {
                // Views are inflated only when none is recycled; the load-more view gets a
                // transparent background.
                if (item.itemType == 0) {
                    convertView = LayoutInflater.from(ParentAstBabyTaskListActivity.this).inflate(R.layout.parent_ast_task_list_item, parent, false);
                } else if (item.itemType == 1) {
                    convertView = LayoutInflater.from(ParentAstBabyTaskListActivity.this).inflate(R.layout.list_load_more, parent, false);
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            if (convertView != null) {
                switch (item.itemType) {
                    case 0:
                        // The cast is skipped unless the view really is the task row view.
                        if (!(convertView instanceof ParentAstBabyTaskListItemView)) {
                            break;
                        }
                        ParentAstBabyTaskItem dockItem = (ParentAstBabyTaskItem) item;
                        ParentAstBabyTaskListItemView v = (ParentAstBabyTaskListItemView) convertView;
                        v.setInfo(dockItem);
                        // A divider marks the first row of each day; rows on the same day hide it.
                        if (dockItem.isSameDay) {
                            v.setDividerVisible(false);
                        } else {
                            v.setDividerVisible(true);
                        }
                        // The first row always shows its divider. The two divider background calls
                        // pass true only for the first and the last position respectively, and
                        // false for every other row.
                        if (position == 0) {
                            v.setDividerVisible(true);
                            v.setDividerBackGround(true, true);
                        } else {
                            v.setDividerBackGround(false, true);
                        }
                        if (position == (getCount() - 1)) {
                            v.setDividerBackGround(true, false);
                        } else {
                            v.setDividerBackGround(false, false);
                        }
                        break;
                }
            }
            return convertView;
        }
    }
}
