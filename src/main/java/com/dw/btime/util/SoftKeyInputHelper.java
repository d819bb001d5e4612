/*
 * Watches the activity's content view for layout changes to detect the on-screen keyboard. It
 * resizes that view to the space left visible and tells a listener. The constructor reads the bar
 * heights and registers a global layout listener, while attach and detach only set or clear the
 * callback and the translucent mode. Separate static methods add and remove one shared black
 * overlay window placed from an int array. getSupportSoftInputHeight measures the keyboard height
 * from display metrics.
 */
package com.dw.btime.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;

/**
 * 监听输入法的弹出和收起，并调整内容区域的高度
 */

public class SoftKeyInputHelper {
    /**
     * The first child of android.R.id.content; its layout params are cast to
     * FrameLayout.LayoutParams.
     */
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int fullHeight;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible frame always runs the resize
     * logic.
     */
    private int lastVisibleHeight;
    private SoftKeyInputListener listener;
    private int statusBarHeight;
    private int navBarHeight;
    private boolean firstLayout = true;
    private boolean translucent = false;
    private int lastSoftInputHeight;

    public SoftKeyInputHelper(Activity activity) {
        statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        navBarHeight = ScreenUtils.hasNavigationBar(activity) ? ScreenUtils.getNavBarHeight(activity) : 0;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        // With no content child yet, no listener is registered and contentParams stays null, so
        // the helper does nothing.
        if (contentView == null)
            return;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    fullHeight = contentView.getHeight();
                    firstLayout = false;
                }
                onLayoutChanged();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public void attach(boolean translucent, SoftKeyInputListener listener) {
        // Translucent mode is honoured only on Lollipop and later.
        if (translucent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.translucent = true;
        }
        this.listener = listener;
    }

    private void onLayoutChanged() {
        if (contentParams == null) return;
        int visibleHeight = getVisibleHeight();
        // requestLayout below starts another layout pass; because the visible height is then
        // unchanged, that pass does nothing.
        if (visibleHeight != lastVisibleHeight) {
            refreshNavBarHeight();
            boolean show = false;
            int rootHeight = contentView.getRootView().getHeight();
            // val is the root height hidden outside the visible frame. After removing the nav bar,
            // more than 100px (110 on the devices DeviceInfoUtils names) means the keyboard is
            // shown. With root 2160, visible 1200 and nav bar 126, val is 960 and 834 > 100, so
            // the height is set to 1200.
            int val = rootHeight - visibleHeight;
            int reviseHeight = 100;
            if (DeviceInfoUtils.isXiaomi8() || DeviceInfoUtils.isXiaomi9()) {
                reviseHeight = 110;//小米8、9使用更大的判断阈值
            }
            if (val - navBarHeight > reviseHeight){
                show = true;
                if (translucent) {
                    // Adds the status bar height on top of the visible height.
                    contentParams.height = rootHeight - val + statusBarHeight;
                } else {
                    contentParams.height = rootHeight - val;
                }
            } else{
                // MATCH_PARENT restores the full size when the keyboard is judged hidden.
                contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
            if (listener != null) {
                if (show) {
                    listener.onSoftKeyInputShow(contentParams.height);
                    // Stores the content height sent to the listener, not the keyboard height. It
                    // is updated only while a listener is attached.
                    lastSoftInputHeight = contentParams.height;
                } else {
                    listener.onSoftKeyInputHide();
                }
            }
        }
    }

    private int getVisibleHeight() {
        int h = 0;
        if (contentView != null) {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            h = r.bottom - r.top;
        }
        return h;
    }

    private void refreshNavBarHeight() {
        if (contentView != null) {
            Context context = contentView.getContext();
            if (context != null) {
                context = context.getApplicationContext();
                navBarHeight = ScreenUtils.hasNavigationBar(context) ? ScreenUtils.getNavBarHeight(context) : 0;
            }
        }
    }

    public void detach() {
        // The layout listener stays registered, so resizing continues without callbacks.
        listener = null;
    }

    public interface SoftKeyInputListener {
        //传入输入法弹出后内容区域的高度
        void onSoftKeyInputShow(int height);

        void onSoftKeyInputHide();
    }

    public int getLastHeightForComment() {
        return lastSoftInputHeight;
    }

    /**
     * Shared by every caller. It is created for the current activity and dropped when hidden.
     */
    private static View softFullView;

    /**
     * pop holds x, y, width and height in pixels from the top-left. Null is ignored, and fewer
     * than four entries throws.
     */
    public static void showSoftFullScreenPop(Activity activity, int[] pop) {
        addSoftFullView(activity, pop);
    }


    public static void hideAssistSendView(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        try {
            // A failed removal is logged. The field is cleared either way, so the next show builds
            // a fresh view.
            wm.removeView(softFullView);
        } catch (Exception e){
            e.printStackTrace();
        }
        softFullView = null;
    }

    private static void addSoftFullView(Activity activity, int[] pop) {
        if (pop == null) return;
        WindowManager.LayoutParams wp = new WindowManager.LayoutParams();
        wp.gravity = Gravity.TOP | Gravity.LEFT;
        wp.x = pop[0];
        wp.y = pop[1];
        wp.width = pop[2];
        wp.height = pop[3];
        // Not focusable and not touch-modal, so input focus stays with the activity and touches
        // outside the overlay reach the windows behind. The screen stays on while it is shown.
        wp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wp.format = PixelFormat.TRANSLUCENT;
        wp.windowAnimations = 0;
        // The view is reused only for the same activity; otherwise a new one is bound to the given
        // activity.
        if (softFullView == null || softFullView.getContext() != activity) {
            softFullView = new SoftFullLayout(activity);
        }
        softFullView.setBackground(new ColorDrawable(Color.BLACK));
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.addView(softFullView, wp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getSupportSoftInputHeight(Activity activity) {
        Rect visibleFrame;
        int realScreenHeight, visibleBottom, sotfInputHeight, softFullInputHeight = 0;
        // Keyboard height is the real screen height minus the visible frame bottom. From API 20
        // the gap between the real height and the app-area height is also subtracted. For example,
        // real 2160 and app area 2034 leave 126; a bottom of 1200 then gives 960-126 = 834.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            realScreenHeight = dm.heightPixels;
        } else {
            realScreenHeight = ScreenUtils.getDisplaySize(activity).y;
        }
        //虚拟按键的高度  全面屏虚拟按键收起时，MM取到的值一直为虚拟按键高度，包括在真实键盘打开的时候，因此在6.0以上部分机型获取真实屏幕高度时，要减去该高度
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int appAreaHeight = metric.heightPixels;
        if (realScreenHeight > appAreaHeight) {
            softFullInputHeight = realScreenHeight - appAreaHeight;
        }
        visibleFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        visibleBottom = visibleFrame.bottom;
        sotfInputHeight = realScreenHeight - visibleBottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            sotfInputHeight -= softFullInputHeight;
        }
        // Only a positive height goes through the IM manager's setSoftInputHeight, whose return
        // value is what is given back; zero or negative values return unchanged.
        if (sotfInputHeight > 0) {//传入适配后的高度
            sotfInputHeight = BTEngine.singleton().getImMgr().setSoftInputHeight(sotfInputHeight, activity);
        }
        return sotfInputHeight;
    }


    static class SoftFullLayout extends FrameLayout{

        public SoftFullLayout(@NonNull Context context) {
            super(context);
        }

        public SoftFullLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public SoftFullLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Logs the event and returns false, so this layout never consumes touches.
            BTLog.e("SoftFullLayout", "onTouchEvent: " + event);
            return false;
        }
    }
}
