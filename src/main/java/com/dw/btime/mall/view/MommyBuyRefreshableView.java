/*
 * A vertical layout that adds a pull-to-refresh header as its first child, hidden above the top by
 * a negative top margin, and expects the scrolling content, a ListView or ScrollView, as its
 * second child. Touch handling moves the header by changing that margin through onPullMove,
 * flipping an arrow and swapping tip texts when the release threshold is crossed. Releasing past
 * the threshold calls refresh, which notifies the RefreshListener, and finishRefresh hides the
 * header again. Margin animations run through a Scroller that computeScroll applies on each frame,
 * and every path shares refreshing, dragging, state and pullOffset.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.dw.btime.R;

public class MommyBuyRefreshableView extends LinearLayout {
    private boolean refreshEnabled;
    private int lastY;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;
    private View headerView;
    private View progressView;
    private View arrowView;
    private TextView tipView;
    private Scroller scroller;
    private MommyBuyRefreshableView.RefreshListener refreshListener;
    private MommyBuyRefreshableView.PullListener pullListener;
    private String pullText;
    private String releaseText;
    private String refreshingText;
    /**
     * Header top margin when fully hidden: the negative of the header height, set in init.
     */
    private int minMargin;
    /**
     * Stored as a negative value; the release threshold is minMargin - flipOffset, so minMargin
     * -60 and flipOffset -40 give a threshold of -20.
     */
    private int flipOffset;
    private int touchSlop;
    private boolean dragging;
    private boolean refreshing;
    /**
     * Set to 1 at rest or after a reset, 3 once a pull passes the release threshold, 2 when it
     * drops back below from 3, and 4 when a refresh starts. Only the steps into and out of 3 start
     * the arrow animations.
     */
    private int state = 1;
    /**
     * Float running value of the top margin, so that half-distance steps from odd pixel moves add
     * up across moves.
     */
    private float pullOffset;
    /**
     * When true, interception returns false for moves during a refresh unless a drag is already
     * under way, so the content keeps the gesture.
     */
    private boolean notPullWhenRefresh;
    private boolean pageControl = false;

    private String pageControlText;
    private String pageControlReleaseText;

    public MommyBuyRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public boolean isRefreshing() {
        return this.refreshing;
    }

    public void setNotPullWhenRefresh(boolean notPullWhenRefresh) {
        this.notPullWhenRefresh = notPullWhenRefresh;
    }

    /**
     * Decides whether to take a gesture from the content; actions 0, 1, 2 and 3 are down, up, move
     * and cancel. When idle, a downward move longer than the touch slop while the content is at
     * its top starts a drag and takes the event. Later moves are then taken at once by the
     * dragging check.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!this.refreshEnabled) {
            return false;
        } else {
            int action = event.getAction();
            if(action == 2 && this.dragging) {
                return true;
            } else {
                int y = (int)event.getRawY();
                switch(action) {
                    case 0:
                        this.lastY = y;
                        break;
                    case 1:
                    case 3:
                        break;
                    case 2:
                        // During a refresh, moves past the slop are taken without setting
                        // dragging. Downward moves are taken while the content is at its top,
                        // though the header moves only while its margin is below 0. Upward moves
                        // are taken while the header still shows above minMargin.
                        if (refreshing) {
                            if (!notPullWhenRefresh) {
                                int distance = y - this.lastY;
                                int slop = this.touchSlop;
                                if (Math.abs(distance) > slop) {
                                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                                            this.headerView.getLayoutParams();
                                    this.lastY = y;
                                    if (distance > 0) {
                                        if (this.canPull()) {
                                            if (lp.topMargin < 0) {
                                                this.onPullMove(distance);
                                            }

                                            return true;
                                        }

                                        return false;
                                    }

                                    if (lp.topMargin > this.minMargin) {
                                        this.onPullMove(distance);
                                        return true;
                                    }

                                    return false;
                                }
                                break;
                            } else {
                                return false;
                            }
                        } else {
                            int distance = y - this.lastY;
                            int slop = this.touchSlop;

                            if (distance > slop && this.canPull()) {
                                this.lastY = y;
                                this.dragging = true;
                                this.onPullMove(distance);
                                return true;
                            }

                            break;
                        }
                }

                // Reached for down, up, cancel or a short move, so a drag already in progress
                // keeps receiving the events.
                return this.dragging;
            }
        }
    }

    /**
     * Handles events the content did not consume. lastY is updated after each step so that
     * onPullMove always gets the distance since the previous event. Up or cancel ends a drag
     * through handleRelease, which chooses between a refresh and a spring back.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int)event.getRawY();
        switch(event.getAction()) {
            case 0:
                this.lastY = y;
                break;
            case 1:
            case 3:
                if(this.dragging) {
                    this.handleRelease();
                    this.dragging = false;
                }
                break;
            case 2:
                int distance = y - this.lastY;
                if(!this.refreshing) {
                    if (this.dragging) {
                        this.onPullMove(distance);
                        this.lastY = y;
                    } else if (distance > this.touchSlop && this.canPull()) {
                        this.lastY = y;
                        this.dragging = true;
                        this.onPullMove(distance);
                    }
                } else {
                    // During a refresh, downward moves stop moving the header once it reaches the
                    // release threshold, and upward moves push it back until minMargin. Returning
                    // false drops the rest of the gesture for this view.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.headerView.getLayoutParams();
                    this.lastY = y;
                    if (distance > 0) {
                        if (this.canPull()) {
                            if (lp.topMargin < this.minMargin - this.flipOffset) {
                                this.onPullMove(distance);
                            }

                            return true;
                        }

                        return false;
                    }

                    if (lp.topMargin > this.minMargin) {
                        this.onPullMove(distance);
                        return true;
                    }

                    return false;
                }
        }
        return true;
    }

    /**
     * True when the content child sits at its very top. For a ListView that means first visible
     * position 0 and the first row within 3 px of the list's top padding; an empty ListView also
     * counts. For a ScrollView it means a scroll offset of 0. False when there is no content child
     * or it is another type.
     */
    private boolean canPull() {
        if(getChildCount() > 1) {
            View view = this.getChildAt(1);
            if (view instanceof ListView) {
                return ((ListView)view).getChildCount() > 0 ? Math.abs(((ListView)view).getChildAt(0).getTop() - ((ListView)view).getListPaddingTop()) < 3 && ((ListView)view).getFirstVisiblePosition() == 0 : true;
            }

            if (view instanceof ScrollView) {
                return ((ScrollView)view).getScrollY() == 0;
            }
        }

        return false;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /**
     * Switches the idle tip text between the page-control text and the pull text; onPullMove uses
     * the same flag to choose the release text.
     */
    public void setIsPageControl(boolean isPageControl) {
        this.pageControl = isPageControl;
        if(pageControl){
            this.tipView.setText(pageControlText);
        } else {
            this.tipView.setText(this.pullText);
        }
    }

    public void setPullListener(MommyBuyRefreshableView.PullListener l) {
        this.pullListener = l;
    }

    public void setRefreshListener(MommyBuyRefreshableView.RefreshListener l) {
        this.refreshListener = l;
    }

    public void setRefreshViewVisible(boolean visible) {
        if(this.headerView != null) {
            if(visible) {
                this.headerView.setVisibility(VISIBLE);
            } else {
                this.headerView.setVisibility(GONE);
            }
        }

    }

    /**
     * The non-animated form only sets the refreshing look and flag. The header stays at its
     * current margin and no listener is called.
     */
    public void startRefresh(boolean animated) {
        if(animated) {
            this.startRefresh();
        } else {
            this.progressView.setVisibility(VISIBLE);
            this.arrowView.setVisibility(View.GONE);
            this.state = 4;
            this.arrowView.clearAnimation();
            this.tipView.setText(this.refreshingText);
            this.refreshing = true;
        }
    }

    /**
     * Scrolls the content to its top, then animates the header from its current margin to 0, fully
     * open. It marks the refresh as started without calling the listener.
     */
    public void startRefresh() {
        if(this.getChildCount() > 1) {
            View lp = this.getChildAt(1);
            if(lp instanceof ListView) {
                if(((ListView)lp).getChildCount() > 0) {
                    ((ListView)lp).setSelection(0);
                }
            } else if(lp instanceof ScrollView) {
                ((ScrollView)lp).scrollTo(0, 0);
            }
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.headerView.getLayoutParams();
        int topMargin = params.topMargin;
        this.progressView.setVisibility(VISIBLE);
        this.arrowView.setVisibility(View.GONE);
        this.state = 4;
        this.arrowView.clearAnimation();
        this.tipView.setText(this.refreshingText);
        this.scroller.startScroll(0, topMargin, 0, 0 - topMargin);
        this.invalidate();
        this.refreshing = true;
    }

    /**
     * Animates the header back to minMargin and clears refreshing, showing the arrow again for the
     * next pull.
     */
    public void finishRefresh() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.headerView.getLayoutParams();
        int topMargin = lp.topMargin;
        this.progressView.setVisibility(View.GONE);
        this.arrowView.setVisibility(VISIBLE);
        this.state = 1;
        this.arrowView.clearAnimation();
        this.scroller.startScroll(0, topMargin, 0, this.minMargin - topMargin);
        this.invalidate();
        this.refreshing = false;
    }

    /**
     * Runs on each redraw while the Scroller is animating and copies its current value into the
     * header margin, never going below minMargin. pullOffset is kept in step so a following drag
     * starts from the shown position, and postInvalidate keeps frames coming until the Scroller
     * finishes.
     */
    public void computeScroll() {
        if(this.scroller.computeScrollOffset()) {
            int curY = this.scroller.getCurrY();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.headerView.getLayoutParams();
            lp.topMargin = Math.max(curY, this.minMargin);
            this.pullOffset = (float)lp.topMargin;
            this.headerView.setLayoutParams(lp);
            this.postInvalidate();
        }

    }

    private void init() {
        Context context = this.getContext();
        // The flip turns the arrow 180 degrees about its own centre (pivot type 1 with 0.5 means
        // relative to itself) and holds the end pose; the reverse animation turns it back.
        this.flipAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
        this.flipAnimation.setInterpolator(new LinearInterpolator());
        this.flipAnimation.setDuration(250L);
        this.flipAnimation.setFillAfter(true);
        this.reverseFlipAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        this.reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        this.reverseFlipAnimation.setDuration(250L);
        this.reverseFlipAnimation.setFillAfter(true);
        this.refreshEnabled = true;
        this.dragging = false;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.pullText = context.getString(2131296646);
        this.releaseText = context.getString(2131296647);
        this.refreshingText = context.getString(2131296648);

        this.pageControlText = context.getString(2131297541);
        this.pageControlReleaseText = context.getString(2131297542);

        // The first dimension is the header height, and the margin starts at its negative so that
        // the header sits just above the visible area.
        int padding = this.getResources().getDimensionPixelSize(2131165186);
        this.flipOffset = -this.getResources().getDimensionPixelSize(2131165185);
        this.minMargin = -padding;
        this.scroller = new Scroller(context);
        this.headerView = LayoutInflater.from(context).inflate(2130903304, null);
        this.progressView = this.headerView.findViewById(R.id.progress);
        this.arrowView = this.headerView.findViewById(R.id.arrow);
        this.tipView = (TextView)this.headerView.findViewById(R.id.tip);
        this.tipView.setText(this.pullText);
        // Width -1 fills the parent and gravity 17 centres the header. Adding the header here
        // makes it child 0, which is why canPull and startRefresh look at child 1 for the content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -this.minMargin);
        lp.topMargin = this.minMargin;
        this.pullOffset = (float)lp.topMargin;
        lp.gravity = 17;
        this.addView(this.headerView, lp);
    }

    /**
     * Animates the header back to minMargin after a release short of the threshold and resets
     * state to 1. It leaves the tip text and refreshing unchanged.
     */
    private void springBack() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.headerView.getLayoutParams();
        int topMargin = lp.topMargin;
        this.state = 1;
        this.arrowView.clearAnimation();
        this.scroller.startScroll(0, topMargin, 0, this.minMargin - topMargin);
        this.invalidate();
    }

    public void refresh() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.headerView.getLayoutParams();
        int topMargin = lp.topMargin;
        this.progressView.setVisibility(VISIBLE);
        this.arrowView.setVisibility(View.GONE);
        this.state = 4;
        this.arrowView.clearAnimation();
        this.tipView.setText(this.refreshingText);
        // Parks the header at the release threshold instead of fully open. refreshing is set only
        // when a listener exists, before it is called, so a listener that finishes at once clears
        // it. Without one, state is 4 while refreshing stays false.
        this.scroller.startScroll(0, topMargin, 0, this.minMargin - this.flipOffset - topMargin);
        this.invalidate();
        if(this.refreshListener != null) {
            this.refreshing = true;
            this.refreshListener.onDoRefresh(this);
        }

    }

    /**
     * A hidden header ignores releases, so neither a refresh nor a spring back runs. Otherwise a
     * margin past the threshold starts a refresh, and any other margin springs back. With
     * minMargin -60 and threshold -20, a margin of -10 refreshes and -20 springs back.
     */
    private void handleRelease() {
        if(this.headerView != null && this.headerView.getVisibility() == VISIBLE) {
            boolean pullOut = false;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.headerView.getLayoutParams();
            if(lp.topMargin > this.minMargin - this.flipOffset) {
                pullOut = true;
            }

            if(pullOut) {
                this.refresh();
            } else {
                this.springBack();
            }

        }
    }

    /**
     * Converts a finger move into a header margin at half speed, so a 30 px move adds 15 px. While
     * refreshing, the margin is kept between minMargin and 0; otherwise only the lower bound
     * applies. The pull listener receives the raw distance before the margin changes.
     */
    private void onPullMove(int distance) {
        if(this.pullListener != null) {
            this.pullListener.onPull(this, distance);
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.headerView.getLayoutParams();
        this.pullOffset += 0.5F * (float)distance;
        int value = (int)this.pullOffset;
        int oldTopMargin = lp.topMargin;
        if(this.refreshing) {
            value = Math.min(0, value);
            lp.topMargin = Math.max(this.minMargin, value);
        } else {
            lp.topMargin = Math.max(this.minMargin, value);
        }

        if(oldTopMargin != lp.topMargin) {
            this.headerView.setLayoutParams(lp);
            // Reaching the fully hidden position ends the drag and resets pullOffset. Without the
            // reset, further upward moves would build a negative offset that a later downward move
            // would first have to undo.
            if(lp.topMargin == this.minMargin) {
                this.dragging = false;
                this.pullOffset = (float)lp.topMargin;
            }
        }

        if(this.refreshing) {
            this.tipView.setText(this.refreshingText);
        } else {
            // Crossing the threshold upward plays the flip once, guarded by state 3, and dropping
            // back plays the reverse once. The tip text is set again on every move.
            if(lp.topMargin > this.minMargin - this.flipOffset) {
                if(this.state != 3) {
                    this.state = 3;
                    this.arrowView.clearAnimation();
                    this.arrowView.startAnimation(this.flipAnimation);
                }
                if(this.pageControl){
                    this.tipView.setText(this.pageControlReleaseText);
                } else {
                    this.tipView.setText(this.releaseText);
                }

            } else {
                if(this.state == 3) {
                    this.state = 2;
                    this.arrowView.clearAnimation();
                    this.arrowView.startAnimation(this.reverseFlipAnimation);
                }
                if(this.pageControl){
                    this.tipView.setText(this.pageControlText);
                } else {
                    this.tipView.setText(this.pullText);
                }
            }
        }
    }

    public interface PullListener {

        public void onPull(MommyBuyRefreshableView view, int distance);

        public void onReset(MommyBuyRefreshableView view);
    }

    public interface RefreshListener {
        /**
         * Called from refresh() after release past the threshold. refreshing is already true when
         * this is called.
         */
        public void onDoRefresh(MommyBuyRefreshableView view);
    }
}
