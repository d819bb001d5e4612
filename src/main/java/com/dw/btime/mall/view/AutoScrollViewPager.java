/*
 * Makes a ViewPager advance one page at a time on a timer and slows its page animations. A
 * ScrollHandler message triggers each step, and each step schedules the next. A DurationScroller
 * is put into ViewPager's private scroller by reflection and multiplies every scroll duration by
 * its current factor: scrollFactor while an automatic step starts, idleFactor the rest of the
 * time. When stopScrollWhenTouch is set, a touch-down pauses the timer and the matching up or
 * cancel restarts it. dispatchTouchEvent also tracks finger travel, both to keep horizontal swipes
 * from the parent and to detect taps, which onTouchEvent turns into clicks. Nothing scrolls until
 * startAutoScroll is called.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Pause in milliseconds between automatic steps; the handler adds the latest scroll duration
     * on top of it.
     */
    private long interval = 2000;
    private int direction = RIGHT;
    private boolean autoScroll = false;
    private boolean stopScrollWhenTouch = true;
    /**
     * Duration multiplier used only while an automatic step starts; idleFactor is restored right
     * after, so swipes and other page changes use idleFactor, 1.0 by default.
     */
    private double scrollFactor = 2.0;
    private double idleFactor = 1.0;
    /**
     * Set only when a down event paused auto-scrolling, so a touch made while auto-scroll is off
     * does not switch it on at the up.
     */
    private boolean stopByTouch = false;

    private DurationScroller scroller = null;

    /**
     * Holds the pager weakly, so a pending delayed message does not keep a discarded pager
     * reachable; once it is collected the message does nothing and no further step is queued.
     */
    static class ScrollHandler extends Handler {
        private final WeakReference<AutoScrollViewPager> pagerRef;
        public ScrollHandler(AutoScrollViewPager pager) {
            pagerRef = new WeakReference<AutoScrollViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AutoScrollViewPager pager = pagerRef.get();
                if (pager != null) {
                    // The factor is raised before scrollOnce because DurationScroller reads it at
                    // the moment startScroll is called; restoring idleFactor afterwards leaves
                    // later scrolls untouched.
                    pager.scroller.setFactor(pager.scrollFactor);
                    pager.scrollOnce();
                    pager.scroller.setFactor(pager.idleFactor);
                    // The next step waits the interval plus the scroller's latest duration, e.g.
                    // 2000 + 500 = 2500 ms for a 250 ms scroll doubled by scrollFactor 2.0.
                    pager.scheduleNext(pager.interval + pager.scroller.getDuration());
                }
            }
        }
    }
    private Handler handler;
    //滑动时当前的位置
    private float lastX;
    private float lastY;
    //初始按下时的位置
    private float downX;
    private float downY;
    //当前位置与初始位置比较,横向和竖向移动的距离
    private float horizontalMoved;
    private float verticalMoved;

    private OnEventUpListener eventUpListener;

    public void setOnEventUpListener(OnEventUpListener listener){
        eventUpListener=listener;
    }

    public interface OnEventUpListener{
        public void onUp();
    }


    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    private void init() {
        handler = new ScrollHandler(this);
        replaceScroller();
    }

    public void startAutoScroll() {
        // A second call while running returns early, so the pending step is not pushed back.
        if (autoScroll == true) {
            return ;
        }
        autoScroll = true;
        // Converts the scroller's latest duration back to idle speed before adding it: with
        // interval 2000, duration 500, scrollFactor 2.0 and idleFactor 1.0 the wait is 2000 + 500
        // / 2 × 1 = 2250 ms.
        scheduleNext((long)(this.interval + (scroller.getDuration() / scrollFactor) * idleFactor));
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeMessages(0);
    }

    /**
     * Unlike the no-argument form, this always reschedules, replacing any pending step with one
     * after delayInterval ms.
     */
    public void startAutoScroll(int delayInterval) {
        autoScroll = true;
        scheduleNext(delayInterval);
    }

    private void scheduleNext(long delay) {
        // Removing any pending message first keeps at most one step queued, so repeated starts
        // cannot make the pager advance twice per interval.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Moves one page in the current direction and wraps around. With 3 pages, RIGHT from page 2
     * goes to 0 and LEFT from page 0 goes to 2. With no adapter or fewer than two pages it does
     * nothing.
     */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        int totalCount;
        if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
            return;
        }

        // Any direction value other than LEFT moves forward, matching what getDirection reports.
        if (direction == LEFT) {
            currentItem--;
        } else {
            currentItem++;
        }

        if (currentItem >= totalCount) {
            currentItem = 0;
        } else if (currentItem < 0) {
            currentItem = totalCount - 1;
        }
        this.setCurrentItem(currentItem, true);
    }

    public boolean isStopScrollWhenTouch() {
        return stopScrollWhenTouch;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        // Changes only the flag and neither schedules nor cancels a step. The flag still decides
        // whether a touch-down pauses scrolling and whether startAutoScroll() returns early.
        this.autoScroll = autoScroll;
    }

    public boolean isStopByTouch() {
        return stopByTouch;
    }

    public void setStopByTouch(boolean stopByTouch) {
        this.stopByTouch = stopByTouch;
    }

    public int getDirection() {
        // Normalises the stored value, so an unknown direction reads back as RIGHT.
        return (direction == LEFT)? LEFT : RIGHT;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Swaps ViewPager's private scroller field for a DurationScroller built with ViewPager's own
     * interpolator, so the scroll curve stays the same and only durations change. Any reflection
     * failure is caught and printed.
     */
    private void replaceScroller() {
        try {
            Class viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            this.scroller = new DurationScroller(getContext(), (Interpolator)interpolator.get(this));
            scroller.set(this, this.scroller);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // stopByTouch is cleared by the up or cancel that resumes auto-scrolling, so only the
        // touch that paused it restarts it.
        int action = MotionEventCompat.getActionMasked(ev);
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stopByTouch = true;
                stopAutoScroll();
            } else if (action == MotionEvent.ACTION_UP && stopByTouch) {
                stopByTouch = false;
                startAutoScroll();
            } else if (action == MotionEvent.ACTION_CANCEL && stopByTouch) {
                stopByTouch = false;
                startAutoScroll();
            }
        }
        // Uses the unmasked action, so pointer-down and pointer-up events from extra fingers match
        // none of these cases.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clicked=false;
                lastX=ev.getX();
                lastY=ev.getY();
                //初始数据设置为0
                horizontalMoved=0;
                verticalMoved=0;

                downX=lastX;
                downY=lastY;
                break;
            case MotionEvent.ACTION_MOVE :
                float currentX=ev.getX();
                float currentY=ev.getY();
                //下面四行代码除了在里面,放在case外面也可以
                horizontalMoved += Math.abs((currentX - lastX));
                verticalMoved += Math.abs((currentY - lastY));
                lastX = currentX;
                lastY = currentY;

                // Once summed horizontal travel exceeds vertical travel, the parent is asked not
                // to intercept, letting the pager keep a sideways swipe; disableTouchScroll()
                // turns this request off.
                if (horizontalMoved > verticalMoved) {
                    if(touchScrollEnabled){
                        //当前是水平滑动控件，请求父及以上，不拦截事件
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(eventUpListener!=null){
                    eventUpListener.onUp();
                }
                float upX=ev.getX();
                float upY=ev.getY();
                // A release within 15 px of the down point on both axes counts as a click, e.g.
                // down at (100, 200) and up at (110, 190). The flag is set before super dispatches
                // the same up, so onTouchEvent sees it.
                if(Math.abs(downY-upY)<=15&&Math.abs(downX-upX)<=15) clicked=true;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set by dispatchTouchEvent on an up and cleared on the next down; only onTouchEvent reads it.
     */
    private boolean clicked=false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //自动滚动时，点击事件无效，下面代码功能，让点击事件有效
        if(clicked&&event.getAction()==MotionEvent.ACTION_UP){
            // The click is performed explicitly and super still receives the up so ViewPager
            // finishes its drag handling. The posted call then animates the pager back onto the
            // current page after that handling.
            performClick();
            super.onTouchEvent(event);
            post(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(getCurrentItem(),true);
                }
            });
            return true;
        }
        return super.onTouchEvent(event);
    }

    //是否允许触摸水平滑动
    private boolean touchScrollEnabled=true;
    /**
     * Controls only whether horizontal travel asks the parent not to intercept; ViewPager's own
     * paging stays on.
     */
    public void enableTouchScroll(){
        touchScrollEnabled=true;
    }
    public void disableTouchScroll(){
        touchScrollEnabled=false;
    }

    class DurationScroller extends Scroller {

        /**
         * Multiplier for every duration passed to startScroll, 2.0 until the pager sets it, e.g. a
         * 300 ms request becomes 600 ms.
         */
        private double factor = 2.0;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setFactor(double factor) {
            this.factor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The cast truncates: 333 ms × 1.5 = 499.5 becomes 499 ms.
            super.startScroll(startX, startY, dx, dy, (int)(duration * factor));
        }
    }
}
