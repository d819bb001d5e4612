/*
 * A full-screen popup holding a date picker limited to a minimum and maximum date, with a slide-in
 * animation on show and an animated exit. The constructor inflates the layout, configures the
 * picker with the three dates and wires every close path to animateDismiss: the picker's close
 * callback, an upward swipe, a tap on the empty area, the close button and the window's own
 * dismiss listener. show then creates the PopupWindow. animateDismiss builds one AnimatorSet the
 * first time it is called and reuses it, and when the animation ends it closes the window and
 * drops the stored Context.
 */
package com.dw.btime.bpgnt.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dw.btime.R;
import com.dw.btime.util.BTStatusBarUtil;

import java.util.Date;

public class PgntCalendarPop {
    private View inflaterView;
    private ImageView closeButton;
    private LinearLayout containerView;
    private View emptyView;
    private BTDatePickerNewView datePicker;
    private Context context;
    private Date currentDate;
    private Date minDate;
    private Date maxDate;
    private AnimatorSet animatorSet;
    private InterceptFrameLayout rootView;
    private float downX;
    private float downY;
    private PopupWindow popupWindow;

    public PgntCalendarPop(Context context, Date minDate, Date maxDate, Date currentDate) {
        this.context = context;
        this.currentDate = currentDate;
        this.minDate = minDate;
        this.maxDate = maxDate;
        //初始化界面
        rootView = (InterceptFrameLayout) LayoutInflater.from(context).inflate(R.layout.view_pgnt_expand_calendar, null);
        containerView = rootView.findViewById(R.id.ll_contain);
        emptyView = rootView.findViewById(R.id.view_empty);
        inflaterView = rootView.findViewById(R.id.v_inflater);

        datePicker = rootView.findViewById(R.id.bt_date_picker);
        // The bounds and the current date are set before generateView() builds the picker's
        // contents.
        datePicker.setMinDate(minDate);
        datePicker.setMaxDate(maxDate);
        datePicker.setCurrentDate(currentDate);
        datePicker.generateView();
        datePicker.setCloseClickListener(new BTDatePickerNewView.OnDatePickCloseListener() {
            @Override
            public void onClose() {
                animateDismiss();
            }
        });
        rootView.setInterceptTouchListener(new BTDatePickerNewView.OnInterceptTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // This listener always returns false, so touch events still reach the picker; it
                // only watches for a closing gesture. ACTION_DOWN records the start point, which
                // each ACTION_MOVE measures against.
                boolean isIntercepter = false;
                boolean isHorizontalSlide = false;
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //当垂直有效滑动才关闭视图，否则不做处理
                        float currentX = ev.getX();
                        float currentY = ev.getY();
                        float deltX = currentX - downX;
                        float deltY = currentY - downY;
                        //动画进行中时不做处理
                        isIntercepter = animatorSet != null && animatorSet.isRunning();
                        if (isIntercepter) {
                            break;
                        }
                        // The gesture must move upward by more than 50 pixels and be at least
                        // twice as vertical as horizontal. For example, a drag from (100,400) to
                        // (120,320) gives deltY -80 and deltX 20, a ratio of 4, so it dismisses. A
                        // drag from (100,400) to (160,340) gives a ratio of 1, so it does not.
                        isHorizontalSlide = deltY < -50 && Math.abs(deltY / deltX) > 2;
                        if (isHorizontalSlide) {
                            animateDismiss();
                        }
                        break;
                }
                return false;
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateDismiss();
            }
        });
        initCloseButton();
    }

    private void initCloseButton() {
        closeButton = rootView.findViewById(R.id.iv_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDismiss();
            }
        });
    }

    /**
     * Each call creates a new full-screen PopupWindow around the same root view. The first
     * parameter is a View used as the parent for showAtLocation. The anchor is used only below
     * Lollipop, where the window is shown as a drop-down instead.
     */
    public void show(View context, View anchor) {
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        containerView.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.pgnt_calendar_contentview_in));
        // Outside touches or the back key dismiss the window, and this routes that case through
        // the same animation.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateDismiss();
            }
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.showAsDropDown(anchor);
        } else {
            // Only on exactly Lollipop, the inflater view's layout params are adjusted by the
            // status-bar helper before the window is shown at the origin.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                BTStatusBarUtil.layoutTitleBarLinearParams(inflaterView);
            }
            popupWindow.showAtLocation(context, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void setOnDayTagCustom(BTDatePickerNewView.OnDayViewCustom onDayViewCustom) {
        if (datePicker != null) {
            datePicker.setOnDayViewCustom(onDayViewCustom);
        }
    }

    public void setOnDaySelectListener(BTDatePickerNewView.OnDateSelectListener onDateSelectListener) {
        if (datePicker != null) {
            datePicker.setOnDateSelectListener(onDateSelectListener);
        }
    }

    /**
     * The translation distance is read from the container's height when the set is first built, so
     * the content slides up by its full height. If the set is already running, the call returns
     * without restarting it. When the animation ends, the popup is dismissed and the Context
     * reference is cleared.
     */
    private void animateDismiss() {
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            //底条
            ObjectAnimator dimAnim = ObjectAnimator.ofFloat(emptyView, "alpha", 1f, 0f);
            //内容
            ObjectAnimator translationAnim = ObjectAnimator.ofFloat(containerView, "translationY", 0, -containerView.getHeight());
            animatorSet.playTogether(dimAnim);
            animatorSet.playTogether(dimAnim, translationAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (popupWindow != null) popupWindow.dismiss();
                    releaseContext();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (animatorSet.isRunning()) {
            return;
        }
        animatorSet.start();
    }

    /**
     * Only clears the Context field given to the constructor; the inflated views stay referenced
     * by this object.
     */
    private void releaseContext() {
        context = null;
    }

    /**
     * Closing from outside goes through the same animation as the built-in close paths, instead of
     * dismissing the window at once.
     */
    public void dismiss() {
        animateDismiss();
    }
}
