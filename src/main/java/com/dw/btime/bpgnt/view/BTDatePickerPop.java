/*
 * Shows the date picker as a full-screen overlay: a semi-transparent FrameLayout holding a
 * BTDatePickerNewView, added to and removed from a caller-supplied ViewGroup. The constructor sets
 * the bounds and current date on the picker and builds its grid. Tapping the dimmed area or the
 * close button removes the overlay.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.util.ScreenUtils;

import java.util.Date;

public class BTDatePickerPop {
    private FrameLayout root;
    private BTDatePickerNewView picker;

    public BTDatePickerPop(Context context, Date minDate, Date maxDate, Date currDate) {
        root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.parseColor("#44000000"));
        // A click on the dimmed area outside the picker dismisses the overlay.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The close button is routed to dismiss instead of the close listener.
        picker = new BTDatePickerNewView(context) {
            @Override
            protected void onCloseClick() {
                dismiss();
            }
        };
        // Consuming every touch on the picker keeps touches on its empty areas from reaching the
        // root and dismissing the overlay.
        picker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        picker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(picker);
        // Bounds and date must be set before generateView, which reads all three.
        picker.setMinDate(minDate);
        picker.setMaxDate(maxDate);
        picker.setCurrentDate(currDate);
        picker.generateView();
    }

    public void setOnDayTagCustom(BTDatePickerNewView.OnDayViewCustom listener) {
        if (null != picker) {
            picker.setOnDayViewCustom(listener);
        }
    }

    public void setOnDaySelectListener(BTDatePickerNewView.OnDateSelectListener listener) {
        if (null != picker) {
            picker.setOnDateSelectListener(listener);
        }
    }

    /**
     * The root is detached from any previous parent first, because a view cannot be added to a
     * second parent.
     */
    public void show(ViewGroup vg) {
        if (root.getParent() != null) {
            ((ViewGroup)root.getParent()).removeView(root);
        }
        vg.addView(root);
    }

    public void dismiss() {
        if (root.getParent() != null) {
            ((ViewGroup)root.getParent()).removeView(root);
        }
    }

    public void setPaddingTop(Context context){
        if (null != root){
            root.setPadding(0, ScreenUtils.getStatusBarHeight(context),0,0);
        }
    }

    /**
     * True while the overlay is attached to a parent; this differs from View.isShown, which also
     * checks visibility.
     */
    public boolean isShown(){
        if (null == root) {
            return false;
        }else{
            return root.getParent() != null ? true : false;
        }
    }
}
