/*
 * Shows one parent-assistant task as a swipeable pager with one page per task item, and lets the
 * user mark items done. onCreate reads the task's identifiers from the intent, then either binds a
 * cached task from ParentAstMgr or requests it by id; the by-id reply then calls bindTask. Each
 * page reports completion through onComplete, which keeps at most one done request in flight,
 * tracked by pendingRequestId. The matching reply updates the current page and can show a
 * completion overlay that fades out after a delay or on tap. The fields completeHandled and
 * fadingOut coordinate that overlay between the click handler, the delayed hideRunnable and the
 * fade animation.
 */
package com.dw.btime.parentassist;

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

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.OnQbbUrlJumpListener;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.parentassist.AssistantTask;
import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.dw.btime.dto.parentassist.AssistantTaskRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.parentassist.view.ParentTaskPageItemView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.TaskPageTransformer;

import java.util.List;

public class ParentTaskPageActivity extends BTUrlBaseActivity implements OnQbbUrlJumpListener,
        ParentTaskPageItemView.OnCompleteListener {
    private ViewPager viewPager;
    private Indicator indicator;

    /**
     * bizId and taskId identify the task; onTaskItemDone also uses them to drop done replies that
     * belong to another task.
     */
    private long bizId;
    private long taskId;
    /**
     * Passed to findTask for the cache lookup; it is -1 when the intent carries no status.
     */
    private int status;
    /**
     * Id of the page to open first; 0 or less keeps the pager where it is. It is read from an int
     * extra and widened to long.
     */
    private long itemId;
    private TaskPagerAdapter adapter;
    /**
     * Shared by the adapter, the indicator count and view logging; every bindTask replaces it with
     * the new task's list.
     */
    private List<AssistantTaskItem> items;
    private boolean isModuleSkip;
    private View completeView;
    private ImageView contentImage;
    /**
     * Set while the fade animation runs so a second tap or the delayed runnable cannot start
     * another fade; the fade's end listener clears it.
     */
    private boolean fadingOut = false;
    /**
     * Set once a tap has dismissed the overlay so repeat taps do nothing; showCompleteOverlay
     * resets it so the next overlay can be dismissed.
     */
    private boolean completeHandled = false;
    /**
     * Id returned by requestTaskItemDone, or 0 when no done request is in flight. onComplete
     * ignores calls while it is non-zero, and the done-reply handler clears it.
     */
    private int pendingRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bizId = getIntent().getLongExtra("bid", 0L);
        taskId = getIntent().getLongExtra("task_id", 0L);
        itemId = getIntent().getIntExtra("itemId", 0);
        isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        status = getIntent().getIntExtra("status", -1);

        setContentView(R.layout.parent_task_page);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        TitleBar mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBackgroundColor(Color.WHITE);
        mTitleBar.setLeftTool(1);
        mTitleBar.setBtLineVisible(false);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);
        mTitleBar.setTitle(R.string.str_parent_new_task_title);

        completeView = findViewById(R.id.complete_view);
        contentImage = findViewById(R.id.image_content);
        // Tapping the overlay cancels the scheduled auto-hide and fades out at once; only the
        // first tap after each overlay takes effect.
        View.OnClickListener btnListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!completeHandled) {
                    MyApplication.mHandler.removeCallbacks(hideRunnable);
                    fadeOutCompleteOverlay();
                    completeHandled = true;
                }
            }
        });

        completeView.setOnClickListener(btnListener);
        viewPager = findViewById(R.id.viewpager);
        // Keeps up to two pages on each side attached, so the current page's view is normally
        // among the pager's children when findCurrentPageView searches them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new TaskPageTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Moves the indicator's focused dot and logs a View event for the item just
                // selected.
                indicator.setCurrentPage(i, R.drawable.task_page_indicator_focused, R.drawable.task_page_indicator_unfocused);
                logItemView(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        indicator = findViewById(R.id.indicator_bar);
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        // With the module skip flag the cache is bypassed and the task is always requested; the
        // result arrives through the by-id receiver registered in onRegisterMessageReceiver.
        if (isModuleSkip) {
           setState(1, false, false, false);
           mgr.requestTaskById(bizId, taskId);
        } else {
            // A cache miss falls back to the same network request; a hit binds immediately without
            // waiting for a reply.
            AssistantTask task = mgr.findTask(bizId, taskId, status);
            if (task == null) {
                setState(1, false, false, false);
                mgr.requestTaskById(bizId, taskId);
            } else {
                setState(0, false, false, false);
                bindTask(task);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // hideRunnable is posted on the application-wide handler, which can outlive this activity,
        // so a pending run is removed here.
        if (hideRunnable != null) {
            MyApplication.mHandler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * A null task or a null or empty item list shows the empty view. Otherwise the indicator is
     * sized to the item count and the pager is attached or refreshed, then moved to the requested
     * item.
     */
    private void bindTask(AssistantTask task) {
        if (task != null) {
            items = task.getItems();
            if (items == null || items.isEmpty()) {
                setEmptyVisible(true, false, null);
            } else {
                setEmptyVisible(false, false, null);
                int count = items.size();
                // With a single page the indicator is made invisible; INVISIBLE still keeps its
                // layout space, unlike GONE.
                if (count == 1) {
                    indicator.setVisibility(View.INVISIBLE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
                int margin = getResources().getDimensionPixelSize(R.dimen.parent_task_indicator_left_margin);
                indicator.setPageCount(count, R.drawable.task_page_indicator_focused, R.drawable.task_page_indicator_unfocused, margin);
                // The adapter is created on the first bind only; later binds, such as a by-id
                // reply arriving after a cached bind, call notifyDataSetChanged instead.
                if (adapter == null) {
                    adapter = new TaskPagerAdapter();
                    viewPager.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                setCurrentItemById();
            }
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Finds the page whose item id equals itemId and jumps to it without animation. For example,
     * with item ids 5, 7 and 9 and itemId 9, the loop stops at i = 2. ViewPager fires
     * onPageSelected only when the page changes, so page 0 is logged here explicitly.
     */
    private void setCurrentItemById() {
        if (itemId <= 0) {
            if (viewPager.getCurrentItem() == 0) {
                logItemView(0);
            }
            return;
        }
        int i = 0;
        boolean found = false;
        if (items != null) {
            for (; i < items.size(); i++) {
                AssistantTaskItem item = items.get(i);
                if (item != null) {
                    // The item id is boxed and may be null, so it is checked before the comparison
                    // to avoid an unboxing exception.
                    if (item.getItemId() != null && item.getItemId() == itemId) {
                        found = true;
                        break;
                    }
                }
            }
        }
        // Fall back to the first page when the requested item is not present
        if (!found) {
            // Without this reset, i would equal items.size() after an unsuccessful search.
            i = 0;
        }
        viewPager.setCurrentItem(i, false);
        if (i == 0) {
            logItemView(0);
        }
    }

    /**
     * Shows the overlay and plays a scale animation on its image. When that animation ends,
     * hideRunnable is rescheduled to run 1000 ms later. Removing the runnable first leaves only
     * one pending run.
     */
    private void showCompleteOverlay() {
        if ((completeView != null) && (contentImage != null)) {
            completeView.setVisibility(View.VISIBLE);
            final Animation scaleAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.parent_task_complete_scale_out);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    MyApplication.mHandler.removeCallbacks(hideRunnable);
                    MyApplication.mHandler.postDelayed(hideRunnable, 1000);
                }
            });
            contentImage.clearAnimation();
            contentImage.startAnimation(scaleAnimation);
            contentImage.setVisibility(View.VISIBLE);
            completeHandled = false;
        }
    }

    /**
     * Fades the overlay only while both views are still visible; after a tap has already hidden
     * them, the delayed run does nothing.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if ((completeView != null) && (contentImage != null)) {
                if ((completeView.getVisibility() == View.VISIBLE)
                        && (contentImage.getVisibility() == View.VISIBLE)) {
                    fadeOutCompleteOverlay();
                }
            }
        }
    };


    /**
     * A single fade animation object drives both views. Its end listener hides both views and
     * clears fadingOut so a later overlay can fade again.
     */
    private void fadeOutCompleteOverlay() {
        if ((completeView != null) && (contentImage != null) && !fadingOut) {
            fadingOut = true;
            Animation fadeAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.parent_task_complete_alpha_out);
            Animation.AnimationListener l = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentImage.setVisibility(View.GONE);
                    completeView.setVisibility(View.GONE);
                    fadingOut = false;
                }
            };
            fadeAnimation.setAnimationListener(l);
            completeView.clearAnimation();
            contentImage.clearAnimation();
            completeView.startAnimation(fadeAnimation);
            contentImage.startAnimation(fadeAnimation);
        }
    }

    @Override
    public void onJump(String url) {
        // Empty or null urls are ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Urls that BTUrl.parser recognises are handled in-app with this page's name; any other
        // url opens in the Help activity as a web page.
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
      // The by-id reply ends the loading state whatever the outcome. Success binds the task, and a
      // null response leaves the current content unchanged. Failure shows the server's error text
      // unless the failure is a network error, then shows the empty view.
      registerMessageReceiver("/parent/assistant/task/get/by/id", new BTMessageLooper.OnMessageListener() {
          @Override
          public void onMessage(Message msg) {
              setState(0, false, false, false);
              if (isMessageOK(msg)) {
                  AssistantTaskRes res = (AssistantTaskRes) msg.obj;
                  if (res != null) {
                      bindTask(res.getTask());
                  }
              } else {
                  if (!BTNetWorkUtils.isNetworkError(msg.arg1)) {
                      CommonUI.showError(ParentTaskPageActivity.this, getErrorInfo(msg));
                  }
                  setEmptyVisible(true, true, null);
              }
          }
      });
      // A done reply is handled only when its non-zero requestId equals pendingRequestId, so
      // replies to other requests are ignored. Network errors are shown by their code, other
      // errors by the server's error info. Either way the pending id is cleared, so onComplete
      // accepts a new request.
      registerMessageReceiver("/parent/assistant/task/item/done", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    Bundle data = msg.getData();
                    int requestId = data.getInt("requestId", 0);
                    if (requestId != 0 && pendingRequestId == requestId) {
                        if (isMessageOK(msg)) {
                            onTaskItemDone(data);
                        } else {
                            if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(ParentTaskPageActivity.this, msg.arg1);
                            } else {
                                CommonUI.showError(ParentTaskPageActivity.this, getErrorInfo(msg));
                            }
                        }
                        pendingRequestId = 0;
                    }
        }
      });
    }

    /**
     * Taps made while a request is in flight are dropped, not queued. The done flag sent is 0 when
     * cancelAck is true and 1 otherwise.
     */
    @Override
    public void onComplete(int id, boolean cancelAck) {
        if (pendingRequestId == 0) {
            ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
            pendingRequestId = mgr.requestTaskItemDone(bizId, taskId, id, cancelAck ? 0 : 1);
        }
    }

    /**
     * Pager children are not kept in position order, so the child is found by matching the
     * position tag set in instantiateItem against getCurrentItem. Returns null when no child
     * matches or when any exception is thrown while searching.
     */
    private ParentTaskPageItemView findCurrentPageView() {
        try {
            int position = viewPager.getCurrentItem();
            int count = viewPager.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View child = viewPager.getChildAt(i);
                    if (child != null) {
                        Integer p = (Integer)child.getTag();
                        if (p != null && p == position && child instanceof ParentTaskPageItemView) {
                            ParentTaskPageItemView childItem = (ParentTaskPageItemView) child;

                            return childItem;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ignores replies for a different business or task. A reply status of 0 shows the overlay and
     * marks the current page complete; any other status marks it not complete.
     */
    private void onTaskItemDone(Bundle data) {
        long bizId = data.getLong("bid", 0);
        long taskId = data.getLong("task_id", 0);
        if (bizId != this.bizId || taskId != this.taskId) {
            return;
        }
        int status = data.getInt("status", 0);
        if (status == 0) {
            showCompleteOverlay();
        }
        int itemId = data.getInt("itemId", 0);
        // The update goes to the page currently on screen; if that view is not attached, nothing
        // is updated.
        ParentTaskPageItemView view = findCurrentPageView();
        if (view == null) {
            return;
        }
        view.updateCompleteStatus(status == 0);
    }

    @Override
    public String getPageName() {
        return "Parent_Assist_Task_Detail";
    }

    private void logItemView(int index) {
        // Out-of-range indexes, a null list and null items log nothing.
        if (items != null && index >= 0 && index < items.size()) {
            AssistantTaskItem item = items.get(index);
            if (item != null) {
                logEvent("View", item.getLogTrackInfo());
            }
        }
    }

    private void logEvent(String key, String value) {
        AliAnalytics.logParentingV3(getPageName(), key, value);
    }

    /**
     * Reads the activity's items field on every call, so after bindTask replaces the list,
     * notifyDataSetChanged picks up the new count.
     */
    class TaskPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public AssistantTaskItem getItem(int position) {
            if (items != null && (position >= 0) && (position < items.size())) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            // A null item produces no view, and null is returned as the page object.
            AssistantTaskItem item = getItem(position);
            if (item == null) {
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(ParentTaskPageActivity.this);
            ParentTaskPageItemView view = (ParentTaskPageItemView) inflater.inflate(R.layout.parent_task_page_item, parent, false);
            view.setListener(ParentTaskPageActivity.this);
            view.setJumpListener(ParentTaskPageActivity.this);
            view.setInfo(item);
            // Read back by findCurrentPageView to find the current page's view.
            view.setTag(position);
            parent.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so the position tags
            // read by findCurrentPageView stay in step with a rebound item list.
            return POSITION_NONE;
        }

        /**
         * Each page object is its own view, so the match is by identity.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
