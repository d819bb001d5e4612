/*
 * Static helpers that build and show two dialogs: one for entering a short text with a live
 * character counter, and one single-wheel picker. Both return early for a null context, a
 * destroyed or finishing Activity, or while the shared sIsShowing flag is set. Each sets the flag
 * after show and clears it in its dismiss listener, so only one of these dialogs is open at a
 * time. Results go to the caller's listener only on confirm.
 */
package com.dw.btime.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class BTDialogHd extends BTDialog{


    /**
     * 展示添加二级习惯弹窗
     *
     * @param context
     * @param listener
     */
    public static void showAddSecretDialog(final Context context, final OnAddSecretClickListener listener){
        if(context == null){
            return;
        }
        if(sIsShowing){
            return;
        }
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if(activity.isDestroyed() || activity.isFinishing()){
                return;
            }
        }
        // Inflated with a null parent, so the root's layout params come from the layout passed to
        // create.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hd_secret_add, null);
        final EditText addSecretEt = (EditText) view.findViewById(R.id.add_secret_et);
        final TextView countTv = (TextView) view.findViewById(R.id.count_tv);
        TextView confirmTv = (TextView) view.findViewById(R.id.confirm_tv);
        TextView cancelTv = (TextView)view.findViewById(R.id.cancel_tv);
        // Only the counter uses this limit; the watcher does not cut the text.
        final int maxCount = 50;
        addSecretEt.requestFocus();
        addSecretEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                int count = s.length();
                String countText = context.getString(R.string.str_hd_habit_add_count, count, maxCount);
                // Below 50 characters the counter is plain text. At 50 or more, the first two
                // characters of the formatted counter are drawn in color Y1.
                if(count < maxCount){
                    countTv.setText(countText);
                }else {
                    SpannableString spannableString = new SpannableString(countText);
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Y1)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    countTv.setText(spannableString);
                }
            }
        });
        final Dialog dialog = create(context, true, view, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the listener runs. The text passed on is trimmed and
                // may be empty.
                dialog.dismiss();
                if(listener != null){
                    listener.onAddSecretClick(addSecretEt.getText().toString().trim());
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the flag here covers every way the dialog can close: confirm, cancel,
                // back key or a touch outside.
                sIsShowing = false;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is opened only once the window is shown. The field already
                // requested focus, so input goes there.
                KeyBoardUtils.showSoftKeyBoard(addSecretEt);
            }
        });
        dialog.show();
        // Set after show(), so a call made from inside show() would still see the flag as false.
        sIsShowing = true;
    }

    public interface OnAddSecretClickListener{
        void onAddSecretClick(String secret);
    }

    public static void showSleepDialog(final Context context, String title,
                                       List<BTWheelView.WheelItem> data, int selectedIndex,
                                       final BTWheelView.OnBTWheelViewSelectedListener selectListener){
        if(context == null){
            return;
        }
        if(sIsShowing){
            return;
        }
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if(activity.isDestroyed() || activity.isFinishing()){
                return;
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hd_sleep, null);
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        BTWheelView wheelView = (BTWheelView) view.findViewById(R.id.wheel);
        TextView cancelTv = (TextView)view.findViewById(R.id.cancel_tv);
        TextView confirmTv = (TextView) view.findViewById(R.id.confirm_tv);

        final Dialog dialog = create(context, true, view, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        titleTv.setText(title);

        // One wheel with order 1; confirm reports the same order value to the caller.
        wheelView.setWheelOrder(1);
        wheelView.setWheelCount(1);
        wheelView.setWheelTextSize(16);
        wheelView.setHalfOffset(1);
        // For example, a 1080 px screen gives a width hint of 810.
        int width = (int) (ScreenUtils.getScreenWidth(context) * 0.75f);
        wheelView.setParentViewWidth(width);

        wheelView.setData(data);
        // The caller must pass an index that is valid for data; this method does not check it.
        wheelView.setselection(selectedIndex);
        // A one-element array lets the anonymous listeners write and read the index. It holds the
        // last position the wheel reported and starts at the preselected index.
        final int[] selected = new int[]{selectedIndex};
        wheelView.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int index, int order) {
                selected[0] = index;
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(selectListener != null){
                    // If the user never moved the wheel, this is the selectedIndex passed in.
                    selectListener.onSelected(selected[0], 1);
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without reporting anything to selectListener.
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        dialog.show();
        sIsShowing = true;
    }
}
