/*
 * Shows one baby's parenting tasks in a list: today's tasks first, then completed history tasks
 * marked by completion day, then a load-more row while more pages may exist. onCreate reads the
 * baby id and a paging cursor from the intent, and loadTaskList shows the manager's cached lists
 * at once before asking for a fresh first page. Replies on the task-list channel either append a
 * page, when they answer the last load-more request, or rebuild everything from the cache. Picking
 * another baby in the slide-down panel resets the cursor and reloads, and task done/reset messages
 * flip one row's completion state.
 */
package com.dw.btime.parenting;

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

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parenting.ParentingBabyData;
import com.dw.btime.dto.parenting.ParentingTask;
import com.bravero.webser.parenting.api.ParentingTaskListRes;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.parenting.view.ParentTaskItem;
import com.dw.btime.parenting.view.ParentTaskListItemView;
import com.dw.btime.parenting.view.ParentingBabyListView;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParentTaskListActivity extends BTListBaseActivity{
    private ParentingBabyListView babyListView;
    private TitleBar titleBar;
    private ImageView ivBabyBg;
    private long babyBid;
    private ParentingBabyData parentingBaby;
    private int babyIndex;
    /**
     * Id returned by the latest load-more request, 0 when none was sent; a reply carrying this id
     * is appended rather than rebuilt.
     */
    private long pendingRequestId = 0;
    /**
     * Id of a load-more request sent for a baby that is no longer shown; its reply is ignored.
     */
    private long staleRequestId = 0;
    /**
     * startIndex, startId, listId and section form the paging cursor: each list reply overwrites
     * whichever of them it carries, and onBTMore sends them back unchanged.
     */
    private int startIndex;
    private long startId;
    private long listId;
    private int section;
    /**
     * While true, the next scroll callback with visible rows logs every visible task instead of
     * only the newly revealed one.
     */
    private boolean pendingInitialScroll = true;
    /**
     * lastFirstVisible, lastLastVisible and lastChildTop hold the previous scroll position so
     * handleListScroll can tell direction and which edge row is new.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastChildTop = 0;
    private boolean scrollingDown = false;
    private TaskAdapter taskAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing bid arrives as 0, which refreshBabySelection replaces with the last used or
        // first listed baby.
        babyBid = intent.getLongExtra("bid", 0);
        parentingBaby = BTEngine.singleton().getParentAstMgr().getParentingBaby(babyBid);
        // The start index arrives as a long extra and is narrowed to int here.
        startIndex = (int) intent.getLongExtra("start_index", 0);
        startId = intent.getLongExtra("start_id", 0);
        listId = intent.getLongExtra("list_id", 0);
        
        setContentView(R.layout.parenting_task_list_view);
        // Views must exist before loadTaskList, because it sets the title bar text and the adapter
        // on the list view.
        initViews();
        loadTaskList();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        if (taskAdapter != null) {
            taskAdapter = null;
        }
    }
    
    @Override
    public void onDoRefresh(RefreshableView view) {
        // The refresh asks for the first page with an all-zero cursor; its returned id is not
        // stored, so the reply takes the rebuild path rather than the append path.
        if(mState == 0){
            setState(2, false, false, true);
            BTEngine.singleton().getParentAstMgr().requestParentTaskList(babyBid, 0, 0, 0, 0,
                    true, true);
        }
    }
    
    @Override
    protected void onBTMore() {
        if (mState == 0) {
            setState(3, false, false, true);
            // Storing the id lets the list reply recognise this request and append its history
            // page to the rows already shown.
            pendingRequestId = BTEngine.singleton().getParentAstMgr().requestParentTaskList(babyBid,
                    listId, startId, startIndex, section, false, true);
        }
    }
    
    private void loadTaskList() {
        // Resolves babyBid first, since the cached lists and the request below are keyed by it.
        refreshBabySelection();
        
        List<ParentingTask> todayTaskList = BTEngine.singleton().getParentAstMgr().getTodayTaskList(babyBid); 
        List<ParentingTask> historyTaskList = BTEngine.singleton().getParentAstMgr().getHistoryTaskList(babyBid);
        // Cached rows are shown right away when either list has entries; otherwise state 1 is set
        // until the reply arrives.
        if ((todayTaskList != null && !todayTaskList.isEmpty()) || (historyTaskList != null && !historyTaskList.isEmpty())) {
            setState(0, false, false, true);
            updateList(todayTaskList, historyTaskList);
        } else {
            setState(1, false, false, true);
        }
        
        // Always fetches a fresh first page, even when the cache was shown; the reply rebuilds the
        // list.
        BTEngine.singleton().getParentAstMgr().requestParentTaskList(babyBid, 0, 0, 0, 0, true, true);
    }
    
    /**
     * Sets parentingBaby, babyIndex and the title for the current babyBid, choosing a baby when
     * babyBid is 0, then enables the title switch only when there is more than one baby to pick
     * from.
     */
    private void refreshBabySelection() {
        List<ParentingBabyData> parentingBabyList = BTEngine.singleton().getParentAstMgr().getParentingBabyList();
        if (parentingBabyList != null && !parentingBabyList.isEmpty()) {
            if (babyBid != 0) {
                for(int index = 0; index < parentingBabyList.size(); index++) {
                    ParentingBabyData parentingBaby = parentingBabyList.get(index);
                    // getBID() is a boxed Long, but comparing it with the primitive babyBid
                    // unboxes it, so this is a numeric comparison.
                    if (parentingBaby != null && parentingBaby.getBabyData() != null
                            && parentingBaby.getBabyData().getBID() != null
                            && parentingBaby.getBabyData().getBID() == babyBid) {
                        this.parentingBaby = parentingBaby;
                        //set the currentbaby name
                        BabyData bbData = parentingBaby.getBabyData();
                        if (bbData != null) {
                            if (!TextUtils.isEmpty(bbData.getNickName()) && titleBar != null) {
                                titleBar.setTitle(bbData.getNickName());
                            }
                        }
                        this.babyIndex = index;
                        break;
                    }
                }
            } else {
                // With no bid given, the manager's last used baby is taken; if that is also 0 the
                // first listed baby is used and saved as the last used one.
                babyBid = BTEngine.singleton().getParentAstMgr().getLastParentAstBabyId();
                this.parentingBaby = BTEngine.singleton().getParentAstMgr().getParentingBaby(babyBid);
                if (babyBid == 0) {
                    ParentingBabyData parentingBaby = parentingBabyList.get(0);
                    this.babyIndex = 0;
                    BabyData bbData = parentingBaby.getBabyData();
                    if (bbData != null) {
                        if (!TextUtils.isEmpty(bbData.getNickName()) && titleBar != null) {
                            titleBar.setTitle(bbData.getNickName());
                        }
                        if (bbData.getBID() != null) {
                            babyBid = bbData.getBID();
                            this.parentingBaby = BTEngine.singleton().getParentAstMgr().getParentingBaby(babyBid);
                            BTEngine.singleton().getParentAstMgr().setLastParentAstBabyId(babyBid);
                        } else {
                            // The first listed baby has no bid, so babyBid stays 0 and only a
                            // prompt is shown.
                            showBidMissingDialog();
                        }
                    } else {
                        showBidMissingDialog();
                    }
                } else {
                    // Here the title comes from the baby manager rather than from the list entry,
                    // while the loop only locates the panel index.
                    for (int index = 0; index < parentingBabyList.size(); index++) {
                        ParentingBabyData data = parentingBabyList.get(index);
                        if (data != null && data.getBabyData() != null
                                && data.getBabyData().getBID() != null
                                && data.getBabyData().getBID() == babyBid) {
                            this.babyIndex = index;
                            break;
                        }
                    }
                    BabyData bbData = BTEngine.singleton().getBabyMgr().getBaby(babyBid);
                    if (bbData != null) {
                        if (!TextUtils.isEmpty(bbData.getNickName()) && titleBar != null) {
                            titleBar.setTitle(bbData.getNickName());
                        }
                    }
                }
            }
            // One baby or fewer: the title switch indicator is turned off and title taps do
            // nothing, so the panel cannot be opened from the title.
            if (parentingBabyList.size() <= 1) {
                if (titleBar != null) {
                    titleBar.setTitleRightSwitchChange(false, false);
                    titleBar.setTitleClickable(false);
                }
            } else {
                if (titleBar != null) {
                    titleBar.setTitleRightSwitchChange(true, false);
                    titleBar.setTitleClickable(true);
                }
            }
        } else {
            // With no parenting baby list at all, only the title is set, from the general baby
            // manager.
            BabyData bbData = BTEngine.singleton().getBabyMgr().getBaby(babyBid);
            if (bbData != null) {
                if (!TextUtils.isEmpty(bbData.getNickName()) && titleBar != null) {
                    titleBar.setTitle(bbData.getNickName());
                }
            }
        }
    }
    
    /**
     * Builds a fresh row list from the two task lists and swaps it into mItems. Task rows already
     * shown are reused by task id and updated in place, so their view state carries over across
     * refreshes.
     */
    public void updateList(List<ParentingTask> todayTaskList, List<ParentingTask> historyTaskList){
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (todayTaskList != null && !todayTaskList.isEmpty()) {
            for (int index = 0; index < todayTaskList.size(); index++) {
                ParentingTask task = todayTaskList.get(index);
                if (task == null) {
                    continue;
                }
                // A null task id maps to 0, so such tasks all match each other when looking for a
                // row to reuse.
                long taskId = task.getTaskId() == null ? 0 : task.getTaskId();
                ParentTaskItem item = null;
                if (mItems != null) {
                    for (int k = 0; k < mItems.size(); k++) {
                        if(mItems.get(k)==null)
                            continue;
                        if(mItems.get(k).itemType== 0){
                            item = (ParentTaskItem)mItems.get(k);
                            if(item.taskId==taskId){
                                item.update(task, true);
                                // The matched row is removed from the old list so a later task
                                // with the same id cannot claim it again.
                                mItems.remove(k);
                                break;
                            }else
                                item = null;
                        }
                    }
                }
                if(item==null){
                    item = new ParentTaskItem(0, task, true);
                }
                // Every today row is flagged as same-day, so none of them starts a new day group.
                item.isSameDay = true;
                item.isToday = true;
                items.add(item);
            }
        }
        
        boolean hasMore = false;
        if (historyTaskList != null && !historyTaskList.isEmpty()) {
            // More pages are assumed only when the history holds over 20 entries; a list of
            // exactly 20 gets no load-more row here.
            hasMore = historyTaskList.size() > 20;
            // Completion time of the previous history row; starting at 0 means the first row is
            // normally marked as a new day.
            long dateBigMS = 0;
            for (int index = 0; index < historyTaskList.size(); index++) {
                ParentingTask task = historyTaskList.get(index);
                if (task == null){
                    continue;
                }
                // History tasks with no completed time are left out of the list entirely.
                if (task.getCompletedTime() != null) {
                    long taskId = task.getTaskId() == null ? 0 : task.getTaskId();
                    ParentTaskItem item = null;
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if(mItems.get(i)==null)
                                continue;
                            if(mItems.get(i).itemType== 0){
                                item = (ParentTaskItem)mItems.get(i);
                                if(item.taskId==taskId){
                                    item.update(task, false);
                                    mItems.remove(i);
                                    break;
                                }else
                                    item = null;
                            }
                        }
                    }
                    if (item == null) {
                        item = new ParentTaskItem(0, task, true);
                    }
                    long dateMS = task.getCompletedTime().getTime();
                    // For completion days A, A, B the rows get isSameDay false, true, false, so
                    // only the first row of each day is marked as a new day.
                    if(BTDateUtils.isTheSameDay(dateMS, dateBigMS)){
                        item.isSameDay = true;
                    }else{
                        item.isSameDay = false;
                    }
                    item.isToday = false;
                    items.add(item);
                    dateBigMS = dateMS;
                }
            }
        }
        
        if(items.size() > 0 && hasMore){
            // A load-more row is never added to an empty list, even when hasMore is set.
            items.add(new BaseItem(1));
        }
        mItems = items;
        
        // The adapter is created once and attached on the first build; later builds only notify
        // it, since it reads mItems directly.
        if(taskAdapter == null){
            taskAdapter = new TaskAdapter();
            mListView.setAdapter(taskAdapter);
        }else{
            taskAdapter.notifyDataSetChanged();
        }
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The panel is told the current baby so its selection follows a change made here.
        babyListView.setCurrentBabyBid(babyBid);
        babyListView.setPageName(getPageName());
    }
    
    /**
     * Adds one page of history rows after the existing rows, first dropping the current load-more
     * row and re-adding it only when the page is full.
     */
    private void appendHistoryTasks(List<ParentingTask> historyTaskList){
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        if (mItems.size() > 0) {
            // Searches from the end and removes only the last load-more row found.
            for(int index = mItems.size() - 1; index >= 0; index--){
                BaseItem item = mItems.get(index);
                if(item.itemType == 1){
                    mItems.remove(item);
                    break;
                }
            }
        }
        long dateBigMS = 0;
        // Seeds the day comparison with the last shown task row, so a first appended task from the
        // same day as that row does not start a new day.
        if (!mItems.isEmpty()) {
            BaseItem item = mItems.get(mItems.size() - 1);
            if (item != null && item.itemType == 0) {
                dateBigMS = ((ParentTaskItem) item).completedTime;
            }
        }
        if (historyTaskList != null && !historyTaskList.isEmpty()) {
            // keeps the previous task's time when a task has no completed time
            long dateMS = 0;
            for(int index = 0; index < historyTaskList.size(); index++){
                ParentingTask task =historyTaskList.get(index);
                if (task == null) {
                    continue;
                }
                // Appended rows are always new objects; unlike updateList, no existing row is
                // reused by task id.
                ParentTaskItem item = new ParentTaskItem(0, task, true);
                if (task.getCompletedTime() != null) {
                    dateMS = task.getCompletedTime().getTime();
                }
                if(BTDateUtils.isTheSameDay(dateMS, dateBigMS)){
                    item.isSameDay = true;
                }else{
                    item.isSameDay = false;
                }
                item.isToday = false;
                mItems.add(item);
                dateBigMS = dateMS;
            }
        }
        // A page of 20 or more entries keeps the load-more row; a failed reply leaves
        // historyTaskList null, so the row removed above is not restored.
        if (historyTaskList != null && historyTaskList.size() >= 20) {
            mItems.add(new BaseItem(1));
        }
        if (taskAdapter == null) {
            taskAdapter = new TaskAdapter();
            mListView.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }
    }
    
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setTitleSize(16);
        // The title bar uses the left tool variant 1, 16-size text and an orange title color.
        titleBar.setTitleColor(Color.parseColor("#FFA42F"));
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closePage();
            }
        });
        // Tapping the title opens or closes the baby panel; refreshBabySelection disables this
        // when there is only one baby.
        titleBar.setOnClickTitleTextListener(new TitleBar.OnClickTitleTextListener() {
            
            @Override
            public void onClickTitle(View v) {
                toggleBabyPanel();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            
            @Override
            public void onDoubleClickTitle(View v) {
                // A double tap on the title scrolls the task list back to the top.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView)findViewById(R.id.list);
        // The int 0xffffff has zero alpha, so the pressed-row highlight is fully transparent.
        mListView.setSelector(new ColorDrawable(0xffffff));
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The raw position still includes any list headers; openTaskDetail removes them.
                openTaskDetail(position);
            }
        });
        
        ivBabyBg = (ImageView)findViewById(R.id.iv_baby_bg);
        // The backdrop behind the open panel closes the panel when tapped.
        ivBabyBg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                toggleBabyPanel();
            }
        });
        babyListView = (ParentingBabyListView) findViewById(R.id.child_list);
        // Image loading in the baby panel pauses while it scrolls.
        babyListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader
                .with(this), true, null));
        babyListView.setOnChildClick(new ParentingBabyListView.OnBabyItemClick() {
            
            @Override
            public void onBabyClick(long bid, String name, int index) {
                // The index is saved before toggling, so the panel reopens on the chosen baby.
                babyIndex = index;
                toggleBabyPanel();
                if (babyBid != bid) {
                    // Any load-more still in flight belongs to the old baby, so its id is marked
                    // stale and its reply will be dropped.
                    staleRequestId = pendingRequestId;
                    pendingRequestId = 0;
                    // The paging cursor is zeroed so the next load-more starts from the new baby's
                    // first history page.
                    startId = 0;
                    startIndex = 0;
                    listId = 0;
                    section = 0;
                    babyBid = bid;
                    parentingBaby = BTEngine.singleton().getParentAstMgr().getParentingBaby(babyBid);
                    if (titleBar != null) {
                        titleBar.setTitle(name);
                    }
                    BTEngine.singleton().getParentAstMgr().setLastParentAstBabyId(babyBid);
                    // Re-arms the initial scroll logging so the new baby's visible tasks are
                    // reported as viewed.
                    pendingInitialScroll = true;
                    loadTaskList();
                }
            }
        });
    }
    
    /**
     * Both button handlers are empty: the dialog only tells the user the baby has no bid and
     * changes nothing.
     */
    private void showBidMissingDialog() {
        BTDialog.showCommonDialog(ParentTaskListActivity.this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_parent_ast_task_tip_bid),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), null,
                new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }
    
    /**
     * Slides the baby panel out of or into view over 300 ms and keeps the backdrop and title
     * switch indicator in step with it.
     */
    private void toggleBabyPanel () {
        if (babyListView != null) {
            if (babyListView.getVisibility() == View.VISIBLE) {
                // Moves the panel from its place up by its own full height.
                TranslateAnimation outAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
                outAnim.setDuration(300);
                outAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The panel is hidden only when the slide ends, so it stays drawn while it
                        // moves out.
                        BTViewUtils.setViewGone(babyListView);
                    }
                });
                babyListView.startAnimation(outAnim);
                // The backdrop disappears at once, without waiting for the panel animation.
                BTViewUtils.setViewGone(ivBabyBg);
                if (titleBar != null) {
                    titleBar.setTitleRightSwitchChange(true, false);
                }
            } else {
                BTViewUtils.setViewVisible(babyListView);
                // The panel list is refreshed each time it opens, before it slides in.
                babyListView.updateList();
                TranslateAnimation inAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                inAnim.setDuration(300);
                babyListView.startAnimation(inAnim);
                BTViewUtils.setViewVisible(ivBabyBg);
                // Scrolls the panel to the current baby's row.
                babyListView.setSelection(babyIndex);
                if (titleBar != null) {
                    titleBar.setTitleRightSwitchChange(true, true);
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Every task-list reply lands here: replies to the latest load-more append a page, all
        // others rebuild the list from the manager's cache.
        registerMessageReceiver("/parenting/task/list/get", new BTMessageLooper.OnMessageListener() {
            
            @Override
            public void onMessage(Message msg) {
                // A load-more reply for a baby that is no longer shown is dropped unread.
                if (staleRequestId != 0 && msg.getData().getInt("requestId", 0) == staleRequestId) {
                    return;
                }
                // Otherwise the state goes back to 0 first, whatever the outcome. onBTMore
                // and onDoRefresh act only in state 0, so skipping this would block every later
                // request.
                setState(0, false, false, true);
                Bundle b = msg.getData();
                int requestId = b.getInt("requestId", 0);
                // A matching nonzero id marks a reply to the load-more sent by onBTMore; replies
                // to first-page requests do not match, because their ids are never stored.
                boolean isCurrentRequest = (pendingRequestId != 0 && pendingRequestId == requestId);
                List<ParentingTask> historyTaskList = null;
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingTaskListRes taskListRes = (ParentingTaskListRes) msg.obj;
                    if(taskListRes != null){
                        // Only fields present in the reply overwrite the cursor; absent ones keep
                        // their last values.
                        if (taskListRes.getStartId() != null) {
                            startId = taskListRes.getStartId();
                        }
                        if (taskListRes.getStartIndex() != null) {
                            startIndex = taskListRes.getStartIndex();
                        }
                        if (taskListRes.getListId() != null) {
                            listId = taskListRes.getListId();
                        }
                        if (taskListRes.getSection() != null) {
                            section = taskListRes.getSection();
                        }
                        // On a failed reply historyTaskList stays null, so an append adds no rows
                        // and leaves no load-more row.
                        historyTaskList = taskListRes.getHistoryList();
                    }
                }
                if(isCurrentRequest){
                    appendHistoryTasks(historyTaskList);
                } else {
                    // Re-runs the baby selection before rebuilding, since babyBid may have been 0
                    // or the baby list may have changed.
                    refreshBabySelection();
                    List<ParentingTask> todayTaskList = BTEngine.singleton().getParentAstMgr().getTodayTaskList(babyBid); 
                    List<ParentingTask> historyList = BTEngine.singleton().getParentAstMgr().getHistoryTaskList(babyBid);
                    updateList(todayTaskList, historyList);
                }
            }
        });
        // A task was completed elsewhere; only a message for the baby now shown updates a row.
        registerMessageReceiver("/parenting/task/done", new BTMessageLooper.OnMessageListener() {
            
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle b = msg.getData();
                    long bid = b.getLong("bid", 0);
                    if (bid == babyBid) {
                        long taskId = b.getLong("task_id", 0);
                        markTaskCompleted(taskId);
                    }
                }
            }
        });
        // A task's completion was undone; handled like the done message but sets the row back to
        // incomplete.
        registerMessageReceiver("/parenting/task/reset", new BTMessageLooper.OnMessageListener() {
            
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle b = msg.getData();
                    long bid = b.getLong("bid", 0);
                    if (bid == babyBid) {
                        long taskId = b.getLong("task_id", 0);
                        markTaskIncomplete(taskId);
                    }
                }
            }
        });
    }
    
    /**
     * Finds the first task row with this id, marks it completed and redraws; nothing happens when
     * no row matches.
     */
    private void markTaskCompleted(long taskId) {
        if (mItems != null && !mItems.isEmpty()) {
            for(int index = 0; index < mItems.size(); index++) {
                BaseItem item = mItems.get(index);
                if (item != null && item.itemType == 0) {
                    ParentTaskItem taskItem = (ParentTaskItem)item;
                    if (taskItem.taskId == taskId) {
                        taskItem.updateItemCompleteStatus(true);
                        if (taskAdapter != null) {
                            taskAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Same lookup as markTaskCompleted, but clears the completed state of the matching row.
     */
    private void markTaskIncomplete(long taskId) {
        if (mItems != null && !mItems.isEmpty()) {
            for(int index = 0; index < mItems.size(); index++) {
                BaseItem item = mItems.get(index);
                if (item != null && item.itemType == 0) {
                    ParentTaskItem taskItem = (ParentTaskItem)item;
                    if (taskItem.taskId == taskId) {
                        taskItem.updateItemCompleteStatus(false);
                        if (taskAdapter != null) {
                            taskAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }
    
    private void closePage() {
        finish();
    }
    
    /**
     * Serves mItems to the list with two view types matching itemType: 0 for task rows and 1 for
     * the load-more row.
     */
    class TaskAdapter extends BaseAdapter{
        @Override
        public int getViewTypeCount(){
            // Must cover both item types so recycled views are only reused for rows of the same
            // layout.
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            if(item != null){
                return item.itemType;
            }
            // Out-of-range or null positions report type 0.
            return 0;
        }

        @Override
        public int getCount(){
            return mItems == null ? 0 : mItems.size();
        }
        
        @Override
        public Object getItem(int index){
            if(mItems != null && index >= 0 && index < mItems.size()){
                return mItems.get(index);
            }
            return null;
        }

        @Override
        public long getItemId(int index){
            // The position doubles as the item id, so ids change when rows are inserted or
            // removed.
            return index;
        }

        @Override
        public View getView(int index, View v, ViewGroup p) {
            BaseItem item = (BaseItem) getItem(index);
            // A view is inflated only when none is recycled; because recycling is keyed by view
            // type, a reused view already has the layout for this row.
            if(v == null){
                switch(item.itemType){
                case 0:
                    v = LayoutInflater.from(ParentTaskListActivity.this).inflate(R.layout.parenting_task_list_item, p, false);
                    break;
                case 1:
                    v = LayoutInflater.from(ParentTaskListActivity.this).inflate(R.layout.list_load_more, p, false);
                    v.setBackgroundColor(0);
                    break;
                }
            }
            if(item.itemType == 0){
                ParentTaskItem taskItem = (ParentTaskItem) item;
                Date birthday = null;
                if (parentingBaby != null && parentingBaby.getBabyData() != null) {
                    birthday = parentingBaby.getBabyData().getBirthday();
                }
                // The cast relies on the task item layout's root being a ParentTaskListItemView.
                ParentTaskListItemView itemView = (ParentTaskListItemView)v;
                itemView.setInfo(taskItem, birthday);
                // Both divider calls run for every task row, so a single row that is first and
                // last gets both of its edge flags set.
                if (index == 0) {
                    itemView.setDividerVisible(true);//whether the item have divider
                    itemView.setDividerBackGround(true, true); //item first or last
                } else {
                    itemView.setDividerBackGround(false, true);
                }
                if (index == getCount() - 1) {
                     itemView.setDividerBackGround(true, false);
                } else {
                    itemView.setDividerBackGround(false, false);
                }
            }
            return v;
        }
    }
    
    @Override
    protected int getBTItemMoreType() {
        // Reports 1 as the load-more type, matching the BaseItem(1) rows added by updateList and
        // appendHistoryTasks.
        return 1;
    }
    
    private void openTaskDetail(int index) {
        // The null check uses the raw position, and the row is looked up again after the header
        // count is removed.
        if (taskAdapter != null && taskAdapter.getItem(index) != null) {
            index -= mListView.getHeaderViewsCount();
            BaseItem item=(BaseItem)taskAdapter.getItem(index);
            if(item != null && item.itemType == 0){
                ParentTaskItem taskItem = (ParentTaskItem)item;
                logTrackEvent("Click", taskItem.logTrackInfo, null);
                // The detail page gets the baby id, task id, today flag and completed time of the
                // tapped row.
                Intent intent = new Intent(ParentTaskListActivity.this, ParentingTaskPageActivity.class);
                intent.putExtra("bid", babyBid);
                intent.putExtra("task_id", taskItem.taskId);
                intent.putExtra("task_is_today", taskItem.isToday);
                intent.putExtra("task_complete_time", taskItem.completedTime);
                startActivity(intent);
            }
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Runs the base class scroll handling first, then the view tracking below.
        handleListScroll(view, firstVisibleItem, visibleItemCount);
    }
    
    /**
     * Logs a "View" event for task rows as they come on screen: all visible rows once after a
     * reset, then only the row revealed at the leading edge of each scroll step.
     */
    private void handleListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (pendingInitialScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            // The flag is cleared only once rows are visible, so an empty first callback does not
            // use up the initial logging.
            pendingInitialScroll = false;
            int headerCount = getHeaderViewCount();
            for (int index = firstVisibleItem; index < firstVisibleItem + visibleItemCount; index++) {
                if (index < headerCount) {
                    noOp();
                } else {
                    logTaskViewed(index - headerCount);
                }
            }
        } else {
            View topChild = view.getChildAt(0);
            int topChildTop = topChild == null ? 0 : topChild.getTop();
            // With the same first row, direction comes from its top offset: a larger top means the
            // content moved down, which counts as scrollingDown.
            if (firstVisibleItem == lastFirstVisible) {
                if (topChildTop > lastChildTop) {
                    scrollingDown = true;
                } else if (topChildTop < lastChildTop) {
                    scrollingDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            int headerCount = getHeaderViewCount();
            if (scrollingDown) {
                // Moving toward earlier rows, only a change of first row reveals a new row, which
                // is the one logged.
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        noOp();
                    } else {
                        logTaskViewed(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Otherwise the newly revealed bottom row is logged; first 3 with 5 visible gives
                // lastItem 8 and logs row 7 minus the headers.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem != lastLastVisible) {
                    logTaskViewed(lastItem - headerCount - 1);
                }
            }
            // lastChildTop is updated only here, so after an initial pass the next callback
            // compares against the older offset.
            lastChildTop = topChildTop;
        }
        lastFirstVisible = firstVisibleItem;
        // Both edges are saved in every case, including the initial pass, so the next call
        // compares against this position.
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }
    
    /**
     * Header rows are counted out of positions before they index mItems; with no list view this
     * returns 0.
     */
    private int getHeaderViewCount() {
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }
    
    /**
     * Ignores positions outside mItems, null entries and the load-more row, so only task rows are
     * logged.
     */
    private void logTaskViewed(int index) {
        if (mItems != null && index >= 0 && index < mItems.size()) {
            BaseItem item = mItems.get(index);
            if (item == null) {
                return;
            }
            if (item.itemType == 0) {
                ParentTaskItem taskItem = (ParentTaskItem)item;
                logTrackEvent("View", taskItem.logTrackInfo, null);
            }
        }
    }

    @Override
    public String getPageName() {
        // Serves as the analytics page name for every event from this screen and is also handed to
        // the baby panel.
        return "Parent_Assist_Complete_Task_List";
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Re-arms the initial pass and replays it at once, so the rows visible on every resume
            // are logged as viewed again.
            pendingInitialScroll = true;
            // The child count stands in for the visible item count here.
            handleListScroll(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }
    
    private void noOp() {
    }

    /**
     * Sends a parenting event under this screen's page name with the row's tracking info.
     */
    private void logTrackEvent(String eventType, String logTrackInfo, HashMap<String, String> properties) {
        AliAnalytics.logParentingV3(getPageName(), eventType, logTrackInfo, properties);
    }
}
