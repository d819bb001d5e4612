/*
 * Pull-to-refresh container: a LinearLayout that puts a header above its content, hidden by a
 * negative top margin equal to the header's height, and moves that margin as the user drags down
 * over a scrollable child that is already at its top. onInterceptTouchEvent decides when to take a
 * gesture from the child, and onTouchEvent with handlePull moves the header at half the finger
 * distance and switches its arrow and label. handleRelease then either starts a refresh or
 * animates the header back. All header animations run through one Scroller, whose offsets
 * computeScroll writes into the top margin. An optional cover view is stretched while pulling and
 * reset when the gesture ends.
 */
package com.dw.btime.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class RefreshableView extends LinearLayout {
    /**
     * Elapsed-realtime stamp of the last refresh started by the cover in parenting mode;
     * isRefreshTimeout compares against it, and its starting value of 0 makes the first check
     * pass.
     */
    private long lastRefreshTime;
    /**
     * Duration in milliseconds of every Scroller animation that moves the header: refresh,
     * startRefresh, scrollBackToTop and finishRefresh.
     */
    private int scrollTime = 250;
    private boolean isPageControl = false;
    private boolean needRefreshTop = true;
    private boolean parenting = false;
    private boolean refreshing;
    private boolean notResetWhenRefresh;
    private boolean notPullWhenRefresh;
    private boolean needSlogan;
    private boolean refreshEnabled;
    private boolean dragging;
    /**
     * Header phase: 1 after a reset, 2 after dragging back below the release line, 3 while the
     * margin is above 0, and 4 while refreshing; only the 2/3 switch decides which arrow rotation
     * runs.
     */
    private int state = 1;
    /**
     * Negative header height. The header's top margin is never set below it, and at this value the
     * header is fully hidden.
     */
    private int minTopMargin;
    private int lastTouchY;
    private int touchSlop;
    private int coverDefaultHeight = 0;
    /**
     * In parenting mode this is the cover's fixed width and height. In the other mode it is the
     * height at which the cover stops growing, with coverDefaultHeight as the resting height that
     * resetCover restores.
     */
    private int coverSize = 0;
    /**
     * Resting top margin of the cover in parenting mode. Pulling moves the margin from here toward
     * -10, and resetCover puts it back.
     */
    private int coverTopMargin;
    /**
     * Float copy of the header margin, so half-pixel steps from handlePull add up instead of being
     * lost to int truncation; two 1 px moves give 0.5 + 0.5 = 1 px. computeScroll and the clamp in
     * handlePull keep it in step with the real margin.
     */
    private float currentTopMargin;
    private String pullDownText;
    private String pullUpText;
    private String refreshingText;
    private String pageUpDownText;
    private String pageReleaseText;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView arrowView;
    private View refreshView;
    private View coverView;
    private RotateAnimation rotateUpAnim;
    private RotateAnimation rotateDownAnim;
    private Scroller scroller;
    private PullListener pullListener;
    private NormalPullListener normalPullListener;
    private RefreshListener refreshListener;
    private PullProgressListener pullProgressListener;
    private RefreshProgressView refreshProgressView;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setNeedRefreshTop(boolean needRefreshTop) {
        this.needRefreshTop = needRefreshTop;
    }

    private void initViews() {
        Context context = this.getContext();
        // The two 250 ms rotations flip the arrow between its down and up poses; setFillAfter
        // keeps the end pose until clearAnimation is called.
        rotateUpAnim = new RotateAnimation(0.0F, -180.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateUpAnim.setInterpolator(new LinearInterpolator());
        rotateUpAnim.setDuration(250);
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim = new RotateAnimation(-180.0F, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateDownAnim.setInterpolator(new LinearInterpolator());
        rotateDownAnim.setDuration(250);
        rotateDownAnim.setFillAfter(true);
        refreshEnabled = true;
        dragging = false;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDownText = context.getString(R.string.str_timeline_refresh_down);
        pullUpText = context.getString(R.string.str_timeline_refresh_up);
        refreshingText = context.getString(R.string.str_timeline_refresh_doing);
        pageUpDownText = context.getString(R.string.str_forum_page_up_down);
        pageReleaseText = context.getString(R.string.str_forum_page_up_release);
        // The header is added with this height and an equal negative top margin, so it starts just
        // above the visible area.
        minTopMargin = -getResources().getDimensionPixelSize(R.dimen.update_bar_height);
        scroller = new Scroller(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        refreshView = inflater.inflate(R.layout.item_refresh, null);
        progressBar = (ProgressBar) refreshView.findViewById(R.id.update_bar_progress);
        arrowView = (ImageView) refreshView.findViewById(R.id.update_bar_refresh_image);
        titleView = (TextView) refreshView.findViewById(R.id.update_title);
        titleView.setText(pullDownText);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, -minTopMargin);
        layoutParams.topMargin = minTopMargin;
        currentTopMargin = layoutParams.topMargin;
        layoutParams.gravity = Gravity.CENTER;
        // Added from the constructor, before a layout inflater adds any XML children, so the
        // header is always child 0; isChildAtTop and startRefresh rely on this.
        addView(refreshView, layoutParams);
    }

    public void updateTitleColor(int colorId) {
        if (titleView != null) {
            titleView.setTextColor(colorId);
        }
    }

    public void updateArrow(int id) {
        if (arrowView != null) {
            arrowView.setImageResource(id);
        }
    }

    public void updateProgressBarDrawable(int id) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(getResources().getDrawable(id));
        }
    }

    public void setPullProgressListener(PullProgressListener pullProgressListener) {
        this.pullProgressListener = pullProgressListener;
    }

    public void setScrollTime(int time) {
        this.scrollTime = time;
    }

    public void setRefreshProViewHeight(int height) {
        if (refreshProgressView != null) {
            // The cast assumes the progress view's parent is a FrameLayout. When the view has no
            // params yet, a new full-width set is created.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) refreshProgressView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            } else {
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = height;
            }
            refreshProgressView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Redefines the header height and hides the header at once at the new negative margin, without
     * animation; for example, a size of 80 gives a height of 80 and a margin of -80.
     * currentTopMargin is reset to match.
     */
    public void setRefreshViewHeight(int size) {
        minTopMargin = -size;
        LayoutParams layoutParams =
                (LayoutParams) refreshView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, -minTopMargin);
            layoutParams.topMargin = minTopMargin;
            currentTopMargin = layoutParams.topMargin;
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = -minTopMargin;
            layoutParams.topMargin = minTopMargin;
            currentTopMargin = layoutParams.topMargin;
            layoutParams.gravity = Gravity.CENTER;
        }
        refreshView.setLayoutParams(layoutParams);
    }

    public void setRefreshProgressView(RefreshProgressView refreshProgressView) {
        this.refreshProgressView = refreshProgressView;
    }

    private void setRefreshProViewVisible(boolean show) {
        if (refreshProgressView != null) {
            if (show) {
                BTViewUtils.setViewVisible(refreshProgressView);
            } else {
                BTViewUtils.setViewGone(refreshProgressView);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Steals the gesture from the child only for a vertical pull that the header should
        // follow. Otherwise it returns the dragging flag, so a drag already under way keeps
        // routing events to onTouchEvent.
        if (!refreshEnabled) {
            return false;
        }
        // In parenting mode, interception is off for 500 ms after a cover-triggered refresh, so
        // the next gesture goes straight to the child.
        if (parenting && !isRefreshTimeout()) {
            return false;
        }
        int action = event.getAction();
        // Once a drag has started, every move belongs to this view without checking the slop or
        // the child's position again.
        if (action == MotionEvent.ACTION_MOVE && dragging) {
            return true;
        }
        try {
            int y;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While refreshing, the header may be dragged both ways: down only when the
                    // child is at its top, and up only while some of the header still shows.
                    if (refreshing) {
                        if (notPullWhenRefresh) {
                            return false;
                        }
                        y = (int) event.getRawY();
                        int disY = y - lastTouchY;
                        // Moves within touchSlop are ignored and leave lastTouchY alone, so small
                        // moves add up until one of them passes the slop.
                        if (Math.abs(disY) <= touchSlop) {
                            break;
                        }
                        LayoutParams layoutParams =
                                (LayoutParams) refreshView.getLayoutParams();
                        lastTouchY = y;
                        if (disY > 0) {
                            if (isChildAtTop()) {
                                if (layoutParams.topMargin < 0) {
                                    handlePull(disY);
                                }
                                // Returned even when the margin is already 0, so a downward drag
                                // at the top is consumed instead of reaching the child.
                                return true;
                            } else {
                                return false;
                            }
                        } else if (layoutParams.topMargin > minTopMargin) {
                            handlePull(disY);
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        // Idle case: only a downward move larger than touchSlop, with the child at
                        // its top, starts a drag. Upward moves, and moves over a scrolled child,
                        // stay with the child.
                        y = (int) event.getRawY();
                        int dy = y - lastTouchY;
                        if (dy > touchSlop) {
                            if (isChildAtTop()) {
                                lastTouchY = y;
                                dragging = true;
                                handlePull(dy);
                                return true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dragging;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }

    /**
     * Only these four view types count as scrollable content; isChildAtTop skips every other
     * child.
     */
    private boolean isScrollableView(View view) {
        if (view == null) {
            return false;
        }
        return view instanceof ListView || view instanceof ScrollView
                || view instanceof WebViewEx || view instanceof RecyclerView;
    }

    private boolean isChildAtTop() {
        // Needs at least two children because child 0 is the header. It checks the first visible
        // scrollable child and returns false when there is none, so no pull can start.
        int count = this.getChildCount();
        if (count > 1) {
            View child = null;
            for (int i = 0; i < count; i++) {
                View view = this.getChildAt(i);
                if (view != null && isScrollableView(view) && view.getVisibility() == VISIBLE) {
                    child = view;
                    break;
                }
            }
            if (child == null) {
                return false;
            }
            boolean result;
            if (child instanceof ListView) {
                ListView listView = (ListView) child;
                // A ListView is at its top when position 0 is first visible and the first row's
                // top is within 3 px of the list padding; for example, a top of 12 with padding 10
                // differs by 2, which counts. An empty list also counts as at the top.
                if (listView.getChildCount() > 0) {
                    result = (Math.abs(listView.getChildAt(0).getTop()
                        - listView.getListPaddingTop()) < 3)
                            && (listView.getFirstVisiblePosition() == 0);
                } else {
                    return true;
                }
            } else if (child instanceof ScrollView) {
                result = ((ScrollView) child).getScrollY() == 0;
            } else if (child instanceof WebViewEx) {
                result = ((WebViewEx) child).getScrollY() == 0;
            } else if (child instanceof RecyclerView) {
                // canScrollVertically(-1) is false only when the RecyclerView cannot move any
                // further up.
                result = !((RecyclerView) child).canScrollVertically(-1);
            } else {
                return false;
            }
            return result;
        } else {
            return false;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isRefreshViewShown() {
        if (refreshView != null) {
            LayoutParams layoutParams =
                    (LayoutParams) refreshView.getLayoutParams();
            // True whenever any part of the header is below its hidden position, including while
            // it animates back.
            return layoutParams.topMargin > minTopMargin;
        }
        return false;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isDragging() {
        return dragging;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view keeps the rest of a gesture once it has it.
        try {
            int y;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    y = (int) event.getRawY();
                    int disY = y - lastTouchY;
                    // The same direction rules as in onInterceptTouchEvent apply here, but without
                    // the touchSlop check.
                    if (refreshing) {
                        LayoutParams layoutParams =
                                (LayoutParams) refreshView.getLayoutParams();
                        lastTouchY = y;
                        if (disY > 0) {
                            if (isChildAtTop()) {
                                if (layoutParams.topMargin < 0) {
                                    handlePull(disY);
                                }
                                return true;
                            } else {
                                return false;
                            }
                        } else if (layoutParams.topMargin > minTopMargin) {
                            handlePull(disY);
                            return true;
                        } else {
                            return false;
                        }
                    } else if (dragging) {
                        handlePull(disY);
                        lastTouchY = y;
                    } else {
                        if (disY > touchSlop) {
                            if (isChildAtTop()) {
                                lastTouchY = y;
                                dragging = true;
                                handlePull(disY);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A finished drag is settled by handleRelease. A gesture that never dragged
                    // only hides the progress view, and only when no refresh is running.
                    if (dragging) {
                        handleRelease();
                        dragging = false;
                    } else if (!refreshing) {
                        updateRefreshProVisibility(false);
                    }

                    // With notResetWhenRefresh set, the cover stays stretched while a refresh
                    // runs; otherwise it is reset at every up or cancel.
                    if (notResetWhenRefresh) {
                        if (!refreshing) {
                            resetCover();
                        }
                    } else {
                        resetCover();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setNotResetWhenRefresh(boolean notResetWhenRefresh) {
        this.notResetWhenRefresh = notResetWhenRefresh;
    }

    /**
     * 刷新时是否允许上拉
     *
     * @param notPullWhenRefresh
     */
    public void setNotPullWhenRefresh(boolean notPullWhenRefresh) {
        this.notPullWhenRefresh = notPullWhenRefresh;
    }

    // true once more than 500 ms have passed since the last cover-triggered refresh
    private boolean isRefreshTimeout() {
        long now = SystemClock.elapsedRealtime();
        return now - lastRefreshTime > 500;
    }

    private void handleRelease() {
        // The header decides first: the release refreshes only if the header was pulled past fully
        // open (margin above 0). For example, with a minTopMargin of -60, a 130 px finger move
        // moves the margin 65 px, to 5, so a refresh starts.
        if (refreshView != null && refreshView.getVisibility() == VISIBLE) {
            LayoutParams layoutParams =
                    (LayoutParams) refreshView.getLayoutParams();
            if (layoutParams.topMargin > 0) {
                refresh();
            } else {
                scrollBackToTop();
            }
        } else if (coverView != null) {
            // With the header gone, the cover's pull decides. In parenting mode, the margin must
            // have moved more than a quarter of |coverTopMargin|; for example, -200 gives a
            // threshold of 50, and a margin of -140 (moved 60) triggers a refresh.
            if (parenting) {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) coverView.getLayoutParams();
                if (params != null) {
                    int defaultHeight = params.topMargin;
                    if (Math.abs(defaultHeight - coverTopMargin) > Math.abs(coverTopMargin) / 4
                            && !refreshing) {
                        refresh();
                        lastRefreshTime = SystemClock.elapsedRealtime();
                    }
                }
            } else {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                // In the other mode, the cover must be taller than a third of the way from its
                // resting height to coverSize; for example, 300 and 600 give a threshold of 400.
                if (params.height > coverDefaultHeight + (coverSize - coverDefaultHeight) / 3
                        && !refreshing) {
                    refresh();
                }
            }
        }
    }

    /**
     * The parameter shadows the refreshing field, and only the argument is read; the slogan is
     * shown only when needSlogan is set.
     */
    private void updateRefreshProVisibility(boolean refreshing) {
        if (refreshing) {
            setRefreshProViewVisible(true);
            if (needSlogan) {
                setSloganVisible(true);
            } else {
                setSloganVisible(false);
            }
        } else {
            setRefreshProViewVisible(false);
        }
    }

    /**
     * Animates from the current margin down to minTopMargin over scrollTime; invalidate makes
     * computeScroll apply the frames. The label is left as it was.
     */
    private void scrollBackToTop() {
        LayoutParams layoutParams =
                (LayoutParams) refreshView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        state = 1;
        arrowView.clearAnimation();
        scroller.startScroll(0, topMargin, 0,
                minTopMargin - topMargin, scrollTime);
        invalidate();
        updateRefreshProVisibility(false);
    }

    public void refresh() {
        // Opens the header and notifies listeners. The refreshing flag and the progress animation
        // are set only when a RefreshListener is registered.
        LayoutParams layoutParams =
                (LayoutParams) refreshView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        state = 4;
        arrowView.clearAnimation();
        titleView.setText(refreshingText);
        if (needRefreshTop) {
            progressBar.setVisibility(VISIBLE);
            arrowView.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
            arrowView.setVisibility(GONE);
            titleView.setVisibility(GONE);
        }
        // The scroll always ends at margin 0, fully open: from 5 the delta is -5, and from -60 it
        // is +60.
        scroller.startScroll(0, topMargin, 0, 0 - topMargin, scrollTime);
        invalidate();
        if (refreshListener != null) {
            refreshListener.onDoRefresh(this);
            updateProgressState(1);
            refreshing = true;
        }
        if (pullProgressListener != null) {
            pullProgressListener.onRefreshing();
        }
    }

    private void updateProgressState(int state) {
        switch (state) {
            //刷新中
            case 1:
                if (refreshProgressView != null) {
                    refreshProgressView.setDownProgressVisible(false);
                    refreshProgressView.setProgressVisible(true);
                    refreshProgressView.startProgress();
                }
                break;
            //拉动中
            case 2:
                if (refreshProgressView != null) {
                    // Maps header travel onto 0..21 as (currentTopMargin + |min|) * 21 / |min|;
                    // with min -60 and margin -30, this is 30 * 21 / 60 = 10.5, truncated to 10. A
                    // margin of 0 gives 21, and pulling past 0 gives more.
                    int progress = (int) ((currentTopMargin + Math.abs(minTopMargin)) * 21.0F / -minTopMargin);
                    refreshProgressView.setLevel(progress);
                }
                break;
            //恢复
            case 3:
                if (refreshProgressView != null) {
                    refreshProgressView.setDownProgressVisible(true);
                    refreshProgressView.setProgressVisible(false);
                    refreshProgressView.stopProgress();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. While the Scroller runs, its current Y becomes
        // the header margin, clamped at minTopMargin, and postInvalidate requests the next frame
        // until the scroll ends.
        if (scroller.computeScrollOffset()) {
            int currentY = scroller.getCurrY();
            LayoutParams layoutParams =
                    (LayoutParams) refreshView.getLayoutParams();
            layoutParams.topMargin = Math.max(currentY, minTopMargin);
            currentTopMargin = layoutParams.topMargin;
            refreshView.setLayoutParams(layoutParams);
            postInvalidate();
        }
    }

    @SuppressWarnings("unused")
    public float getRefreshViewTopMargin() {
        return currentTopMargin;
    }

    public void setRefreshViewBg(int resId) {
        if (refreshView != null) {
            refreshView.setBackgroundColor(resId);
        }
    }

    private void handlePull(int diff) {
        // Listeners and the progress level see the margin from before this move, because
        // currentTopMargin changes only after them. The progress value passed is the pixels the
        // header has moved from hidden.
        updateRefreshProVisibility(true);
        updateCover(diff);
        if (pullListener != null) {
            pullListener.onPull(this, diff, currentTopMargin + Math.abs(minTopMargin));
        }
        if (normalPullListener != null) {
            normalPullListener.onPull(this, diff, currentTopMargin + Math.abs(minTopMargin));
        }
        updateProgressState(2);
        LayoutParams layoutParams =
                (LayoutParams) refreshView.getLayoutParams();
        // The header moves half the finger distance: a diff of 40 adds 20 px.
        currentTopMargin += 0.5f * diff;
        int newTopMargin = (int) currentTopMargin;
        int beforeTopMargin = layoutParams.topMargin;
        // While refreshing, the header cannot go past fully open (0). When idle it can be pulled
        // beyond 0 without limit.
        if (refreshing) {
            newTopMargin = Math.min(0, newTopMargin);
            layoutParams.topMargin = Math.max(minTopMargin, newTopMargin);
        } else {
            layoutParams.topMargin = Math.max(minTopMargin, newTopMargin);
        }
        if (beforeTopMargin != layoutParams.topMargin) {
            refreshView.setLayoutParams(layoutParams);
            // Once pushed all the way back, the drag ends and the float copy is resynced to the
            // int margin.
            if (layoutParams.topMargin == minTopMargin) {
                dragging = false;
                currentTopMargin = layoutParams.topMargin;
            }
        }
        if (refreshing) {
            titleView.setText(refreshingText);
            if (needRefreshTop) {
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
        } else if (layoutParams.topMargin > 0) {
            if (state != 3) {
                state = 3;
                if (needRefreshTop) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnim);
                }
            }
            if (isPageControl) {
                titleView.setText(pageReleaseText);
            } else {
                titleView.setText(pullUpText);
            }
            if (needRefreshTop) {
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
        } else {
            // Moving back below 0 from state 3 starts the down rotation once.
            if (state == 3) {
                state = 2;
                if (needRefreshTop) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateDownAnim);
                }
            }
            if (isPageControl) {
                titleView.setText(pageUpDownText);
            } else {
                titleView.setText(pullDownText);
            }
            if (needRefreshTop) {
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Swaps between the page and pull label sets at once; handlePull keeps using the chosen set.
     */
    public void setIsPageControl(boolean isPageControl) {
        this.isPageControl = isPageControl;
        if (this.isPageControl) {
            titleView.setText(pageUpDownText);
        } else {
            titleView.setText(pullDownText);
        }
        if (needRefreshTop) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    public void setNormalPullListener(NormalPullListener normalPullListener) {
        this.normalPullListener = normalPullListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setParenting(boolean parenting) {
        this.parenting = parenting;
    }

    /**
     * Cover geometry for parenting mode; updateCover and resetCover read both values.
     */
    public void setMarginTopAndHeight(int marginTop, int height) {
        this.coverTopMargin = marginTop;
        this.coverSize = height;
    }

    public void setCoverView(View view) {
        this.coverView = view;
    }

    public void setRefreshViewVisible(boolean visible) {
        if (refreshView != null) {
            if (visible) {
                refreshView.setVisibility(VISIBLE);
            } else {
                refreshView.setVisibility(GONE);
            }
        }
    }

    public void setSloganVisible(boolean visible) {
        if (refreshProgressView != null) {
            refreshProgressView.setSloganVisible(visible);
        }
    }

    public void setNeedSlogan(boolean needSlogan) {
        this.needSlogan = needSlogan;
    }

    /**
     * Stores the width in coverSize and the height in coverDefaultHeight. The non-parenting mode
     * reads them as the growth limit and the resting height.
     */
    public void setCoverWAndH(int width, int height) {
        this.coverSize = width;
        this.coverDefaultHeight = height;
    }

    public void updateCover(int diff) {
        // Does nothing without a cover view. In parenting mode the size is forced to coverSize,
        // and the margin follows the finger at 0.3 times the move.
        if (coverView == null) {
            return;
        }
        if (parenting) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) coverView.getLayoutParams();
            if (params != null) {
                params.height = params.width = coverSize;
            } else {
                return;
            }
            int defaultHeight = params.topMargin;
            // Once the margin reaches -10 it stays there, and no more progress is reported until
            // resetCover.
            if (defaultHeight < -10) {
                defaultHeight = (int) (defaultHeight + 0.3f * diff);
                if (defaultHeight > -10) {
                    defaultHeight = -10;
                }
                if (defaultHeight < coverTopMargin) {
                    defaultHeight = coverTopMargin;
                }
                params.topMargin = defaultHeight;
                if (pullProgressListener != null) {
                    int progress;
                    try {
                        // Progress is twice the share of |coverTopMargin| moved, as a percentage
                        // clamped to 0..100; with -200 and a margin of -150, this is 50 / 200 *
                        // 200 = 50.
                        float h =  Math.abs(defaultHeight - coverTopMargin) / (float)Math.abs(coverTopMargin);
                        progress = (int)(h * 2f * 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress = 0;
                    }
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 100) {
                        progress = 100;
                    }
                    pullProgressListener.onHeight(Math.abs(defaultHeight - coverTopMargin));
                    pullProgressListener.onProgress(progress);
                }
            }
            coverView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            // Height changes by 0.3 times the move while it is below coverSize. Only the old
            // height is checked, so one step can pass coverSize.
            if (params.height < coverSize) {
                params.height = (int) (params.height + 0.3f * diff);
            }
            coverView.setLayoutParams(params);
        }
    }

    public void resetCover() {
        // Without a cover view nothing happens, including the NormalPullListener reset.
        if (coverView == null) {
            return;
        }
        if (parenting) {
            if (pullProgressListener != null) {
                pullProgressListener.onReset();
            }
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) coverView.getLayoutParams();
            if (params != null) {
                params.height = params.width = coverSize;
                params.topMargin = coverTopMargin;
                coverView.setLayoutParams(params);
            }
        } else {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            params.height = coverDefaultHeight;
            coverView.setLayoutParams(params);
        }
        if (normalPullListener != null) {
            normalPullListener.onReset(this);
        }
    }

    /**
     * True runs the full startRefresh(). False only switches the label, visibility, state and
     * refreshing flag, without moving the header. Neither path calls RefreshListener.
     */
    public void startRefresh(boolean noCallback) {
        if (noCallback) {
            startRefresh();
        } else {
            titleView.setText(refreshingText);
            if (needRefreshTop) {
                progressBar.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
                titleView.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
                arrowView.setVisibility(GONE);
                titleView.setVisibility(GONE);
            }
            state = 4;
            arrowView.clearAnimation();
            refreshing = true;
        }
    }


    /**
     * Acts only when both flags are true: it shows the progress view, starts its progress and runs
     * startRefresh(). Any other combination does nothing.
     */
    public void startRefresh(boolean showProgView, boolean noCallBack) {
        if (showProgView && noCallBack) {
            updateRefreshProVisibility(true);
            updateProgressState(1);
            startRefresh(showProgView);
        }
    }

    /**
     * Scrolls child 1 to its top (a ListView only if it has rows), then opens the header and sets
     * refreshing without notifying any listener.
     */
    public void startRefresh() {
        if (getChildCount() > 1) {
            View view = this.getChildAt(1);
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                if (listView.getChildCount() > 0) {
                    listView.setSelection(0);
                }
            } else if (view instanceof ScrollView) {
                view.scrollTo(0, 0);
            } else if (view instanceof WebViewEx) {
                view.scrollTo(0, 0);
            }
        }
        LayoutParams layoutParams =
                (LayoutParams)refreshView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        state = 4;
        arrowView.clearAnimation();
        titleView.setText(refreshingText);
        if (needRefreshTop) {
            progressBar.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            arrowView.setVisibility(GONE);
        } else {
            progressBar.setVisibility(GONE);
            titleView.setVisibility(GONE);
            arrowView.setVisibility(GONE);
        }
        scroller.startScroll(0, topMargin, 0, 0 - topMargin, scrollTime);
        invalidate();
        refreshing = true;
    }

    /**
     * Closes the header over scrollTime, clears refreshing, stops the progress view and hides it.
     * The label is not reset here; handlePull sets it on the next pull.
     */
    public void finishRefresh() {
        LayoutParams layoutParams =
                (LayoutParams) refreshView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        if (needRefreshTop) {
            progressBar.setVisibility(GONE);
            arrowView.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
            arrowView.setVisibility(GONE);
        }
        state = 1;
        arrowView.clearAnimation();
        scroller.startScroll(0, topMargin, 0, minTopMargin - topMargin, scrollTime);
        invalidate();
        refreshing = false;
        if (pullListener != null) {
            pullListener.onReset(this);
        }
        updateProgressState(3);
        updateRefreshProVisibility(false);
    }

    /**
     * refresh() calls onDoRefresh, both on a release past the threshold and on direct calls. The
     * header stays open until finishRefresh runs.
     */
    public interface RefreshListener {
        void onDoRefresh(RefreshableView view);
    }

    /**
     * onPull receives the finger delta and the header travel from hidden in pixels, before the
     * move is applied. onReset is called only from finishRefresh.
     */
    public interface PullListener {
        void onPull(RefreshableView view, int diff, float progress);

        void onReset(RefreshableView view);
    }

    /**
     * onPull gets the same values as PullListener. onReset comes from resetCover, so it fires at
     * the end of each gesture when a cover view is set.
     */
    public interface NormalPullListener {
        void onPull(RefreshableView view, int diff, float progress);

        void onReset(RefreshableView view);
    }

    /**
     * onRefreshing comes from refresh(). onProgress and onHeight come from cover pulls in
     * parenting mode, and onReset comes from resetCover in that mode.
     */
    public interface PullProgressListener {
        void onRefreshing();

        void onProgress(int progress);

        void onReset();

        void onHeight(int height);
    }
}
