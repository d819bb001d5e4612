/*
 * Bottom dialog that wraps a CoursePayBar. The first setup call inflates the bar, gives it the
 * info and the buy listener, and builds a full-width dialog around it. Later setup calls reuse
 * both unchanged until unInit tears them down.
 */
package com.dw.btime.course.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.dw.btime.R;
import com.dw.btime.course.interfaces.OnBuyCourseListener;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class CoursePayBarDialog  {

    private Context context;
    private Dialog dialog;
    private CoursePayBar payBar;
    /**
     * Read only when setup first inflates the bar, so set it before that call; setting it later
     * does not reach a bar that already exists.
     */
    private OnBuyCourseListener buyListener;

    public CoursePayBarDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns null if the bar is not built yet or the window is missing, in which case setup
     * leaves dialog null.
     */
    private Dialog createDialog(Context context) {
        if (payBar == null) {
            return null;
        }
        dialog = new Dialog(context, R.style.bt_custom_dialog);
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        window.setWindowAnimations(R.style.action_bar_anim);
        window.setGravity(Gravity.BOTTOM);
        int screenWidth = ScreenUtils.getScreenWidth(this.context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // requestFeature must run before setContentView. The zero-alpha white background leaves
        // the window itself transparent.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        window.setContentView(payBar, lp);
        return dialog;
    }

    public void setBuyCourseListener(OnBuyCourseListener listener) {
        this.buyListener = listener;
    }

    public void setup(String title, long price, List<MallTradePayInfo> payList,
                      long courseId, long childId) {
        // New values passed to a second setup call are ignored while the bar exists.
        if (payBar == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            payBar = (CoursePayBar) inflater.inflate(R.layout.course_pay_bar, null);
            payBar.setInfo(title, price, payList, courseId, childId);
            payBar.setBuyCourseListener(buyListener);
        }
        if (dialog == null) {
            dialog = createDialog(context);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Dismisses and drops the dialog, detaches the listener and clears the bar's list. The next
     * setup call builds both again.
     */
    public void unInit() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (payBar != null) {
            payBar.setBuyCourseListener(null);
            payBar.destory();
            payBar = null;
        }
    }

}
