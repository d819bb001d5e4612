/*
 * Shows one baby's parenting tasks as swipeable pages. In normal mode it reads them from
 * ParentAstMgr's today list or its history list; when launched with is_module_skip it fetches one
 * task by id. Selecting a page moves the indicator, makes that page's task the current taskId and
 * logs a view. Each item view sends link taps to onJump and complete/reset actions to onComplete,
 * which allows one request at a time through pendingRequestId. Message receivers match replies by
 * request id and task, then update the visible page, which is found by its position tag. A
 * completion overlay fades out on tap or when hideCompleteRunnable runs.
 */
package com.dw.btime.parenting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dw.btime.dto.parenting.ParentingTask;
import com.bravero.webser.parenting.api.ParentingTaskDoneRes;
import com.bravero.webser.parenting.api.ParentingTaskRes;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.OnQbbUrlJumpListener;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.parenting.view.ParentingTaskPageItemView;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.TaskPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class ParentingTaskPageActivity extends BTUrlBaseActivity implements OnQbbUrlJumpListener,
        ParentingTaskPageItemView.OnCompleteListener {
    private View completeView;
    private ImageView contentImage;
    private ViewPager viewPager;
    private Indicator indicator;
    private TaskPagerAdapter adapter;
    private List<ParentingTask> tasks;
    private long babyId;
    /**
     * Starts as the task the screen was opened for, and trackPage overwrites it with the selected
     * page's task. Done, reset and emotion replies are therefore only applied when they concern
     * the page being shown.
     */
    private long taskId;
    private boolean taskIsToday;
    /**
     * Used only in history mode: a history task is kept only if it was completed on the same
     * calendar day as this timestamp.
     */
    private long taskCompleteTime;
    // the first onResume after onCreate does not log a page view
    private boolean skipNextResume;
    /**
     * Zero means no request is in flight. onComplete starts a request only while this is zero, and
     * the done and reset receivers set it back to zero after handling their matching reply, so at
     * most one request is outstanding.
     */
    private int pendingRequestId = 0;
    private boolean moduleSkip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0 or false, so a missing task_id makes selectTaskPage open
        // on the first page.
        babyId = getIntent().getLongExtra("bid", 0);
        taskId = getIntent().getLongExtra("task_id", 0);
        taskIsToday = getIntent().getBooleanExtra("task_is_today", false);
        taskCompleteTime = getIntent().getLongExtra("task_complete_time", 0);
        moduleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        skipNextResume = true;

        setContentView(R.layout.parent_task_page);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Makes the empty view consume touches so they do not reach the pager underneath it.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setLeftTool(1);
        titleBar.setBtLineVisible(false);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closePage();
            }
        });
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitle(R.string.str_parent_new_task_title);

        completeView = findViewById(R.id.complete_view);
        contentImage = (ImageView) findViewById(R.id.image_content);
        // Only the first tap acts. It removes the pending timed fade so the timer and the tap do
        // not both start the animation.
        View.OnClickListener completeListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!completeClicked) {
                    MyApplication.mHandler.removeCallbacks(hideCompleteRunnable);
                    playCompleteAnimation();
                    completeClicked = true;
                }
            }
        });
        completeView.setOnClickListener(completeListener);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to two pages on each side attached. findCurrentItemView searches only these
        // attached children.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new TaskPageTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                indicator.setCurrentPage(i, R.drawable.task_page_indicator_focused,
                        R.drawable.task_page_indicator_unfocused);
                trackPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator = (Indicator) findViewById(R.id.indicator_bar);

        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        // In module-skip mode the progress state is shown and the pager stays empty until the
        // /parenting/task/get/by/id reply fills tasks and calls refreshPages.
        if (moduleSkip) {
            setState(1, false, false, false);
            parentAstMgr.requestParentingTask(babyId, taskId);
        } else {
            if (taskIsToday) {
                tasks = parentAstMgr.getTodayTaskList(babyId);
            } else {
                // For example, a task completed at 09:00 and another at 21:00 on the day of
                // taskCompleteTime are both kept, while tasks with no completed time are dropped.
                // If the history list is null or empty, tasks stays null and the empty view is
                // shown.
                List<ParentingTask> historyTasks = parentAstMgr.getHistoryTaskList(babyId);
                if (historyTasks != null && !historyTasks.isEmpty()) {
                    tasks = new ArrayList<>();
                    for (int i = 0; i < historyTasks.size(); i++) {
                        ParentingTask task = historyTasks.get(i);
                        if (task != null && task.getCompletedTime() != null
                                && BTDateUtils.isTheSameDay(task.getCompletedTime().getTime(), taskCompleteTime)) {
                            tasks.add(task);
                        }
                    }
                }
            }
            refreshPages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because selectTaskPage or onPageSelected has already logged
        // the opening page. Later resumes, such as returning from the confirm screen, log the
        // current page again.
        if (skipNextResume) {
            skipNextResume = false;
        } else if (viewPager != null) {
            trackPage(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending fade so it cannot run after the screen is destroyed.
        if (hideCompleteRunnable != null) {
            MyApplication.mHandler.removeCallbacks(hideCompleteRunnable);
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
    }

    /**
     * Shows the pages, or the empty view when tasks is null or empty. With exactly one task the
     * indicator is made INVISIBLE rather than GONE. The adapter is created once; later calls use
     * notifyDataSetChanged, which rebuilds every page because getItemPosition returns
     * POSITION_NONE.
     */
    private void refreshPages() {
        if (tasks != null && !tasks.isEmpty()) {
            setEmptyVisible(false, false, null);
            if (tasks.size() == 1) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                int indicatorMargin = getResources().getDimensionPixelSize(R.dimen.parent_task_indicator_left_margin);
                indicator.setPageCount(tasks.size(), R.drawable.task_page_indicator_focused,
                        R.drawable.task_page_indicator_unfocused, indicatorMargin);
            }
            if (adapter == null) {
                adapter = new TaskPagerAdapter();
                viewPager.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            selectTaskPage();
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Opens on the page whose task id equals taskId, or on page 0 if no task matches. For example,
     * with task ids [5, 8, 9] and taskId 8, index is 1, and onPageSelected logs that page.
     */
    private void selectTaskPage() {
        int index = 0;
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                ParentingTask task = tasks.get(i);
                if (task != null && task.getTaskId() != null && task.getTaskId() == taskId) {
                    index = i;
                    break;
                }
            }
        }
        viewPager.setCurrentItem(index, false);
        // setCurrentItem(0) on a fresh pager fires no page selection, so log it here
        if (index == 0) {
            trackPage(index);
        }
    }

    /**
     * animating stops a second fade from starting while one is running. completeClicked stays true
     * once set, so later taps do nothing.
     */
    private boolean animating = false;
    private boolean completeClicked = false;
    /**
     * Fades only while both views are still visible, so it does nothing once a tap has already
     * hidden them.
     */
    private Runnable hideCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            if (completeView == null || contentImage == null) {
                return;
            }
            if (completeView.getVisibility() == View.VISIBLE && contentImage.getVisibility() == View.VISIBLE) {
                playCompleteAnimation();
            }
        }
    };

    /**
     * Both views run the same Animation object. Its end callback hides both views and clears
     * animating. Any earlier animation on the views is cleared first.
     */
    private void playCompleteAnimation() {
        if (completeView == null || contentImage == null || animating) {
            return;
        }
        animating = true;
        Animation outAnim = AnimationUtils.loadAnimation(ParentingTaskPageActivity.this, R.anim.parent_task_complete_alpha_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentImage.setVisibility(View.GONE);
                completeView.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        completeView.clearAnimation();
        contentImage.clearAnimation();
        completeView.startAnimation(outAnim);
        contentImage.startAnimation(outAnim);
    }

    private void closePage() {
        finish();
    }

    /**
     * Empty urls are ignored. A url that BTUrl can parse is routed inside the app; any other url
     * opens in the Help web view.
     */
    @Override
    public void onJump(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            loadBTUrl(btUrl, null, 0, getPageName());
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Replies whose requestId is 0 or differs from pendingRequestId are ignored, so replies to
        // requests sent elsewhere leave this screen unchanged. On success the visible page is
        // marked done and the response is passed to ParentTaskConfirmActivity. A network error is
        // shown from its arg1 code; any other failure shows the server's error info.
        registerMessageReceiver("/parenting/task/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int id = data.getInt("requestId", 0);
                if (id == 0 || pendingRequestId != id) {
                    return;
                }
                if (isMessageOK(msg)) {
                    onTaskDone(data);
                    ParentingTaskDoneRes res = (ParentingTaskDoneRes) msg.obj;
                    if (res != null) {
                        Intent intent = new Intent(ParentingTaskPageActivity.this, ParentTaskConfirmActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("parent_task_done_res", res);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(ParentingTaskPageActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(ParentingTaskPageActivity.this, getErrorInfo(msg));
                    }
                }
                // Clearing the id lets the next onComplete call send a new request.
                pendingRequestId = 0;
            }
        });

        registerMessageReceiver("/parenting/task/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int id = data.getInt("requestId", 0);
                if (id == 0 || pendingRequestId != id) {
                    return;
                }
                if (isMessageOK(msg)) {
                    onTaskReset(data);
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(ParentingTaskPageActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(ParentingTaskPageActivity.this, getErrorInfo(msg));
                    }
                }
                pendingRequestId = 0;
            }
        });

        // This receiver has no request-id check. Only the baby and task check in onEmotionUpdated
        // filters its replies.
        registerMessageReceiver("/parenting/task/update/done/emotion", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                if (isMessageOK(msg)) {
                    onEmotionUpdated(data);
                }
            }
        });

        // The progress state is cleared first. On success refreshPages runs even if the reply held
        // no task, and then it shows the empty view.
        registerMessageReceiver("/parenting/task/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    ParentingTaskRes res = (ParentingTaskRes) msg.obj;
                    if (res != null) {
                        ParentingTask task = res.getTask();
                        if (task != null) {
                            if (tasks == null) {
                                tasks = new ArrayList<>();
                            }
                            tasks.add(task);
                        }
                    }
                    refreshPages();
                } else {
                    setEmptyVisible(true, true, null);
                }
            }
        });
    }

    @Override
    public void onComplete(long taskId, int emotion, boolean done) {
        if (pendingRequestId == 0) {
            if (done) {
                pendingRequestId = BTEngine.singleton().getParentAstMgr().refreshTaskDone(babyId, taskId, emotion, true, taskIsToday);
            } else {
                pendingRequestId = BTEngine.singleton().getParentAstMgr().refreshTaskReset(babyId, taskId, true, taskIsToday);
            }
        }
    }

    /**
     * Pager children are not kept in page order, so the current page is found through the position
     * tag set in instantiateItem. If nothing matches, or an exception is thrown while scanning, it
     * returns null.
     */
    private ParentingTaskPageItemView findCurrentItemView() {
        try {
            int curItem = viewPager.getCurrentItem();
            int childCount = viewPager.getChildCount();
            if (childCount <= 0) {
                return null;
            }
            for (int i = 0; i < childCount; i++) {
                View v = viewPager.getChildAt(i);
                if (v == null) {
                    continue;
                }
                Object tag = v.getTag();
                if (tag == null) {
                    continue;
                }
                int position = (int) tag;
                if (position == curItem && v instanceof ParentingTaskPageItemView) {
                    return (ParentingTaskPageItemView) v;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Acts only if the reply's bid and task_id match this baby and the selected task. If the user
     * has swiped to another page, no page is updated.
     */
    private void onTaskDone(Bundle data) {
        long bid = data.getLong("bid", 0);
        long taskId = data.getLong("task_id", 0);
        if (bid != babyId || taskId != this.taskId) {
            return;
        }
        ParentingTaskPageItemView pageItemView = findCurrentItemView();
        if (pageItemView != null) {
            pageItemView.updateCompleteStatus(true);
        }
    }

    private void onTaskReset(Bundle data) {
        long bid = data.getLong("bid", 0);
        long taskId = data.getLong("task_id", 0);
        if (bid != babyId || taskId != this.taskId) {
            return;
        }
        ParentingTaskPageItemView pageItemView = findCurrentItemView();
        if (pageItemView != null) {
            pageItemView.updateCompleteStatus(false);
        }
    }

    /**
     * Uses the same baby and task check as onTaskDone, then passes the emotion value from the
     * reply to the visible page.
     */
    private void onEmotionUpdated(Bundle data) {
        long bid = data.getLong("bid", 0);
        long taskId = data.getLong("task_id", 0);
        int emotion = data.getInt("task_emotion_value");
        if (bid != babyId || taskId != this.taskId) {
            return;
        }
        ParentingTaskPageItemView pageItemView = findCurrentItemView();
        if (pageItemView != null) {
            pageItemView.updateEmotionStatus(emotion);
        }
    }

    /**
     * Positions outside the list are ignored. Besides logging, it sets the field taskId that the
     * reply handlers compare against; a task with a null id sets it to 0.
     */
    private void trackPage(int position) {
        if (tasks == null || position < 0 || position >= tasks.size()) {
            return;
        }
        ParentingTask task = tasks.get(position);
        if (task != null) {
            this.taskId = task.getTaskId() == null ? 0 : task.getTaskId();
            logParenting("View", task.getLogTrackInfo());
        }
    }

    private void logParenting(String action, String label) {
        AliAnalytics.logParentingV3(getPageName(), action, label);
    }

    /**
     * Reads the activity's tasks list directly, so the list must be changed before refreshPages
     * calls notifyDataSetChanged.
     */
    class TaskPagerAdapter extends PagerAdapter {

        private TaskPagerAdapter() {
        }

        @Override
        public int getCount() {
            return tasks == null ? 0 : tasks.size();
        }

        /**
         * POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
         * so appended or changed tasks always show.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public ParentingTask getTask(int position) {
            if (tasks == null || position < 0 || position >= tasks.size()) {
                return null;
            }
            return tasks.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ParentingTask task = getTask(position);
            if (task == null) {
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(ParentingTaskPageActivity.this);
            ParentingTaskPageItemView pageItemView = (ParentingTaskPageItemView) inflater.inflate(R.layout.parenting_task_page_item,
                    container, false);
            pageItemView.setListener(ParentingTaskPageActivity.this);
            pageItemView.setJumpListener(ParentingTaskPageActivity.this);
            pageItemView.setInfo(ParentingTaskPageActivity.this, task);
            pageItemView.setTag(position);
            container.addView(pageItemView);
            return pageItemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is its view, so a view belongs to the object only if they are
            // the same instance.
            return view == object;
        }
    }

    @Override
    public String getPageName() {
        return "Parent_Assist_Task_Detail";
    }

}
