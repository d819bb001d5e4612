/*
 * Builds and shows the app's modal dialogs from static helpers: platform AlertDialogs themed by
 * API level, custom-layout Dialogs sized by create(), plain and single-choice list pickers backed
 * by two small adapters, and several feature-specific cards. A static flag, sIsShowing, acts as a
 * global guard shared by all of them. Most show methods return at once while it is true, set it
 * after show(), and clear it again in their button, cancel, back-key or dismiss handlers. Most of
 * them also record the dialog they show in a weak reference, which showCompleteRelativeDialog uses
 * to dismiss whatever is still up before it shows its own card. Results reach callers through the
 * listener interfaces declared in the class.
 */
package com.dw.btime.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dw.btime.AddRelationship;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BabyCompleteRelativeActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.view.CommunityRecommUserListView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.BindRelativeResult;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.dto.commons.AppVersionSecretInfo;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizExpression;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.parenting.ParentingUtils;
import com.dw.btime.parenting.view.ParentTaskSubItem;
import com.dw.btime.parentv3.interfaces.OnParentV3EvaOptionListener;
import com.dw.btime.parentv3.view.ParentV3EvaOptionItemView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AuthorityRequestDialogView;
import com.dw.btime.view.Common;
import com.dw.btime.view.CompleteRelativeView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.NewBabyCopyRelativeDialogView;
import com.dw.btime.view.OnQualityPhotoChangedListener;
import com.dw.btime.view.RelaListItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members, so the two static fields below are the whole shared state, seen by
 * every dialog shown through this class from any screen.
 */
public class BTDialog {
    /**
     * Global one-dialog-at-a-time guard: true from a successful show() until that dialog's close
     * handlers reset it. If a close path skips the reset, every later show call here silently does
     * nothing until setIsShowing(false) is called. It is a plain static with no synchronization,
     * so it stays consistent only when it is touched from the single thread that delivers dialog
     * callbacks.
     */
    public static boolean sIsShowing = false;
    /**
     * Weak handle to the last dialog recorded by a show method. Being weak, it does not keep that
     * dialog, or the Activity behind its context, from being collected. showCompleteRelativeDialog
     * reads it to dismiss that dialog before showing its own.
     */
    public static WeakReference<Dialog> mDialogWeakReference;

    /**
     * Direct override of the guard. A caller that closes a dialog outside the handlers installed
     * here must clear the guard this way, or later show calls are ignored.
     */
    public static void setIsShowing(boolean isShowing){
        sIsShowing = isShowing;
    }

    /**
     * Shows a platform AlertDialog built from resource ids. A title or message id of 0 or below
     * leaves that part out, and a button id of 0 or below gives no button. A clicked button clears
     * the guard and dismisses before it calls the listener, so the listener may open another
     * dialog through this class. A non-null view becomes the custom body.
     */
    public static void showCommonDialog(final Context context, int titleResId, int messageResId, View view,
                                        boolean cancelable, int positiveResId, int negativeResId,
                                        final OnDlgClickListener clickListener) {
        // Another dialog from this class is up, so this request is dropped rather than stacked on
        // top of it.
        if (sIsShowing) {
            return;
        }
        AlertDialog.Builder builder;
        // From API 14 the builder takes the app's holo alert theme. Older devices get the default
        // theme and skip the divider recolouring done at show time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(context, R.style.custom_holo_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        // Ids count as present only when positive; 0 is the "leave out" value throughout this
        // method.
        if (titleResId > 0) {
            builder.setTitle(titleResId);
        }
        if (messageResId > 0) {
            builder.setMessage(messageResId);
        }
        if (view != null) {
            builder.setView(view);
        }
        builder.setCancelable(cancelable);
        // A cancel (back key, or an outside touch on a cancelable dialog) does not pass through
        // either button handler, so the guard has to be cleared here as well.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sIsShowing = false;
            }
        });
        if (positiveResId > 0) {
            builder.setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
               @Override
                public void onClick(DialogInterface dialog, int which) {
                   sIsShowing = false;
                   dialog.dismiss();
                   if (clickListener != null) {
                       clickListener.onPositiveClick();
                   }
                }
            });
        } else {
            // With null text the framework shows no positive button, so the dialog ends up with
            // only the buttons whose ids were given.
            builder.setPositiveButton(null, null);
        }
        if (negativeResId > 0) {
            builder.setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sIsShowing = false;
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onNegativeClick();
                    }
                }
            });
        } else {
            builder.setNegativeButton(null, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // create() followed by show() lets the show listener be attached before the window
            // appears. If show() throws, for example because the Activity's window is gone, the
            // exception is logged and the guard stays false.
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Runs once the dialog is laid out, so the title divider, buttons and list
                        // already exist and can be restyled.
                        changeTitleDividerColor((AlertDialog)dialog);
                    }
                });
                dialog.show();
                // Set only after show() returns normally. When show() threw, the flag stays false
                // and later dialogs are not blocked.
                sIsShowing = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            builder.show();
            sIsShowing = true;
        }
    }

    /**
     * Multi-choice list built from a string array, with checks giving the initial ticks by index.
     * Each toggle is forwarded at once as (index, checked). OK only closes the dialog, so the
     * caller must keep its own selection state from those callbacks. Null or empty items, or the
     * guard being set, make the call a no-op.
     */
    public static void showMultiChoiceDialog(final Context context, String title, String[] items,
                                        boolean[] checks,
                                        boolean cancelable, final OnDlgMultiChoiceClickListener clickListener) {
        if (sIsShowing) {
            return;
        }
        // With nothing to pick, the method returns without touching the guard.
        if(items == null || items.length == 0){
            return;
        }
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(context, R.style.custom_holo_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sIsShowing = false;
            }
        });
        // No selection is collected here. The listener is the only place that learns which rows
        // changed.
        builder.setMultiChoiceItems(items, checks, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            if(clickListener != null){
                clickListener.onClick(which, isChecked);
            }
            }
        });
        // The only button is OK, and it only clears the guard and closes. A cancel goes through
        // the cancel listener above instead.
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try{
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        changeTitleDividerColor((AlertDialog)dialog);
                    }
                });
                dialog.show();
                sIsShowing = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            builder.show();
            sIsShowing = true;
        }
    }

    /**
     * Same flow as the string-array overload, but the items come from an array resource and a
     * title id of 0 or below means no title. This overload has no empty-items check.
     */
    public static void showMultiChoiceDialog(final Context context, int titleResId,
                                        int itemResId, boolean[] checks,
                                        boolean cancelable, final OnDlgMultiChoiceClickListener clickListener) {
        if (sIsShowing) {
            return;
        }
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(context, R.style.custom_holo_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        if (titleResId > 0) {
            builder.setTitle(titleResId);
        }
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sIsShowing = false;
            }
        });
        builder.setMultiChoiceItems(itemResId, checks, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if(clickListener != null){
                    clickListener.onClick(which, isChecked);
                }
            }
        });
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try{
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        changeTitleDividerColor((AlertDialog)dialog);
                    }
                });
                dialog.show();
                sIsShowing = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            builder.show();
            sIsShowing = true;
        }
    }


    /**
     * Restyles a shown AlertDialog. The title divider is recoloured orange, both buttons get the
     * app's button background, and the list gets the same drawable as its selector. Each lookup
     * can come back null (no title, no buttons, no list), and that step is then skipped. Any other
     * exception is caught and logged, so a styling failure does not prevent the dialog from being
     * shown.
     */
    public static void changeTitleDividerColor(AlertDialog dialog){
        if(dialog != null){
            try {
                // The divider has no public id, so it is looked up by name at run time. On builds
                // without it no view is found and the step is skipped.
                View supportTitleDivider =
                        dialog.findViewById(dialog.getContext().getResources()
                                .getIdentifier("android:id/titleDivider", null, null));
                if (supportTitleDivider != null) {
                    supportTitleDivider.setBackgroundColor(dialog.getContext().getResources()
                            .getColor(R.color.custom_holo_light_orange));
                }
                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(btnPositive != null){
                    btnPositive.setBackgroundResource(R.drawable.btn_custom_holo_alert);
                }
                Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if(btnNegative != null){
                    btnNegative.setBackgroundResource(R.drawable.btn_custom_holo_alert);
                }
                // For dialogs built without an item list, getListView gives null and the selector
                // step is skipped.
                ListView lvw = dialog.getListView();
                if(lvw != null){
                    lvw.setSelector(R.drawable.btn_custom_holo_alert);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Inflates the pgnt_change_dialog layout into a plain Dialog and returns it, or returns null
     * when the guard blocks the call. The positive and negative buttons call the listener first
     * and then clear the guard and dismiss. The close image only clears the guard and dismisses,
     * without telling the listener.
     */
    @SuppressLint("InflateParams")
    public static Dialog showCustomDialog(final Context context, int titleResId, int positiveResId,
                                          int negativeResId, final OnDlgClickListener clickListener) {
        if (sIsShowing) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pgnt_change_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView posBtn = (TextView) view.findViewById(R.id.pos_btn);
        TextView navBtn = (TextView) view.findViewById(R.id.nav_btn);
        ImageView closeImg = (ImageView) view.findViewById(R.id.img_pgnt_custom_dialog_close);
        // The positive id and the title id are used without any check, so both must be valid
        // string resources. Only the negative id may be 0 or below, which hides that button.
        posBtn.setText(positiveResId);
        if(negativeResId > 0){
            navBtn.setText(negativeResId);
        }else{
            navBtn.setVisibility(View.GONE);
        }
        tvTitle.setText(titleResId);
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (window != null) {
            // requestFeature has to run before setContentView or the platform throws. It also
            // removes the default title bar.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 0xffffff has alpha 0, so the window background is fully transparent and only the
            // inflated layout draws a background. The same value is used by the other custom
            // dialogs here.
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, params);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });
        // The dismiss listener runs for every way the dialog closes, including dismiss() calls
        // from the buttons. That makes it the one handler that clears the guard in every case; the
        // cancel and back-key resets cover the same events earlier.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the platform still handle back, which cancels a cancelable
                // dialog. The manual dismiss closes it in any case.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    sIsShowing = false;
                    dialog.dismiss();
                }
                return false;
            }
        });
        // The click listeners are attached after show(). No click can be delivered before this
        // method returns, because input events are queued on the same thread.
        dialog.show();
        // Recorded so that showCompleteRelativeDialog can dismiss this dialog later if it is still
        // alive.
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
                sIsShowing = false;
                dialog.dismiss();
            }
        });

        navBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
                sIsShowing = false;
                dialog.dismiss();

            }
        });

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sIsShowing = false;
                dialog.dismiss();

            }
        });

        return dialog;
    }

    /**
     * Shows a non-cancelable card from dialog_new_baby_copy_relative whose text names the first
     * entry's baby and picks a pronoun. Two or more entries give the plural pronoun. A single
     * entry gives the male or female pronoun, depending on its gender string. A tap on the content
     * counts as positive. The close icon clears the guard, dismisses, logs "Cancel" and forwards
     * the click to onClickListener.
     */
    public static void showCopyRelativeInfoListDialog(Context context, final List<RelativeInfo> relativeInfos,
                                        final OnDlgClickListener listener, final OnDialogLogListener onDialogLogListener,
                                        final View.OnClickListener onClickListener) {
        if (sIsShowing || relativeInfos == null || relativeInfos.size() == 0) {
            return;
        }

        final Dialog dialog = new Dialog(context);
        // Back and outside taps do not cancel. Back is handled by the key listener below, which
        // logs "Cancel" and dismisses by hand.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_new_baby_copy_relative, null);
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, params);
        }
        TextView tvContent = view.findViewById(R.id.tv_msg);
        TextView tvBtn = view.findViewById(R.id.tv_confirm);
        ImageView ivClose = view.findViewById(R.id.iv_close);

        tvBtn.setText(context.getResources().getString(R.string.str_babyinfo_copy_relative_btn_detail));

        // Example: one entry whose gender equals the male code string gets the male pronoun. Any
        // other value, including a null gender or a null first entry, falls through to the female
        // pronoun.
        String personalPronoun = "";
        if (relativeInfos.size() > 1) {
            personalPronoun = context.getResources().getString(R.string.str_babyinfo_copy_relative_person_pronoun_plural);
        } else {
            if (relativeInfos.get(0) != null && context.getResources().getString(R.string.str_babyinfo_copy_relative_code_male).equals(relativeInfos.get(0).getGender())) {
                personalPronoun = context.getResources().getString(R.string.str_babyinfo_copy_relative_personal_pronoun_male);
            } else {
                personalPronoun = context.getResources().getString(R.string.str_babyinfo_copy_relative_personal_pronoun_female);
            }
        }

        // The name stays empty when the first entry or its bid is null. Otherwise the baby manager
        // is asked for that bid and its nickname is read directly from the result.
        String babyName = "";
        Long bid = null;
        if (relativeInfos.get(0) != null) {
            bid = relativeInfos.get(0).getBid();
        }
        if (bid != null) {
            babyName = BTEngine.singleton().getBabyMgr().getBaby(bid).getNickName();
        }

        // The content string takes two format arguments: the pronoun first, then the baby's name.
        tvContent.setText(context.getResources().getString(R.string.str_babyinfo_copy_relative_dialog_content,personalPronoun, babyName));

        // The relative list is handed over in onShow, once the window is attached, and only when
        // the inflated root is a NewBabyCopyRelativeDialogView.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (view instanceof NewBabyCopyRelativeDialogView) {
                    ((NewBabyCopyRelativeDialogView) view).setRelativeInfos(relativeInfos);
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (onDialogLogListener != null) {
                        onDialogLogListener.onLog("Cancel");
                    }
                    sIsShowing = false;
                    dialog.dismiss();
                }
                return false;
            }
        });
        // Clears the guard for every close, including the dismiss() calls made by the click
        // handlers.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
        // The listener sits on the root view, so a tap anywhere on the card that no child consumes
        // counts as the positive action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick();
                }
                sIsShowing = false;
                dialog.dismiss();
            }
        });

        // The close icon consumes its own click, so it never reaches the root's positive handler.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sIsShowing = false;
                dialog.dismiss();
                if (onDialogLogListener != null) {
                    onDialogLogListener.onLog("Cancel");
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Shows the share_dialog layout at 90% of the screen width with two text actions. The remind
     * text maps to onPositiveClick and the back text maps to onNegativeClick. showBack only swaps
     * the back label for the camera-return string. Both actions call the listener before clearing
     * the guard and dismissing.
     */
    @SuppressLint("InflateParams")
    public static void showShareSucceedDialog(final Context context, boolean showBack,
                                          final OnDlgClickListener clickListener) {
        if (sIsShowing) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.share_dialog, null);
        TextView tvBack = (TextView) view.findViewById(R.id.tv_back);
        TextView tvRemind = (TextView) view.findViewById(R.id.tv_remind);

        if (showBack) {
            tvBack.setText(R.string.str_back_to_bcamera);
        }

        final Dialog dialog = new Dialog(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams params;
        if (window != null) {
            // Example: a 1080 px wide screen gives (int)(1080 × 0.9) = 972 px. The height follows
            // the content.
            int width = (int) (dm.widthPixels * 0.9f);
            params = new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, params);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    sIsShowing = false;
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
        tvRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
                sIsShowing = false;
                dialog.dismiss();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
                sIsShowing = false;
                dialog.dismiss();

            }
        });
    }

    /**
     * Decides whether a list needs a capped height. It counts itemCount + 1 rows of the fixed item
     * height and compares the total with the screen height. Example: with 144 px rows, 15 items
     * give 144 × 16 = 2304 px, which exceeds a 1920 px screen, so the list is scaled. 12 items
     * give 1872 px and are not scaled.
     */
    public static boolean isScaled(Context context, int itemCount) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = context.getResources().getDimensionPixelSize(R.dimen
                .bt_dialog_list_item_height) * (itemCount + 1);

        return height > dm.heightPixels;
    }

    /**
     * Wraps a content view in a Dialog with the bt_custom_dialog style, 75% of the screen wide.
     * When scaled is true the height is fixed at 75% of the screen, so a long list scrolls inside;
     * otherwise the dialog wraps its content. Returns null only for a null view. It neither checks
     * nor sets the guard, but its cancel listener clears it, so callers set the guard themselves
     * after show().
     */
    public static Dialog create(Context context, boolean cancelable, View view, boolean scaled) {
        if (view == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.bt_custom_dialog);
        dialog.setCancelable(cancelable);
        // Outside-touch cancel follows the same flag as back-key cancel, so a non-cancelable
        // dialog ignores both.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        if (window != null) {
            // Example: on a 1080 × 1920 screen the dialog is 810 px wide and, when scaled,
            // (int)(1920 × 0.75) = 1440 px tall.
            int width = (int) (dm.widthPixels * 0.75f);
            int height = dm.heightPixels;
            if (scaled) {
                height = (int) (height * 0.75f);
            } else {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    width, height);
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, params);
        }
        return dialog;
    }

    /**
     * Prepares the shared list layout and returns its ListView, or null for a null view. isNew
     * picks the title colour and hides the line under the title; the older style shows the line
     * and uses black text.
     */
    private static ListView setupTitledListDialog(View view,
                                                  int title, boolean isNew, Context context) {
        if (view == null) {
            return null;
        }
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        ImageView lineIv = (ImageView) view.findViewById(R.id.line);
        if (isNew) {
            lineIv.setVisibility(View.GONE);
            titleTv.setTextColor(context.getResources().getColor(R.color.bt_dialog_text_color));
        } else {
            lineIv.setVisibility(View.VISIBLE);
            titleTv.setTextColor(context.getResources().getColor(R.color.bt_dialog_text_black));
        }
        ListView list = (ListView) view.findViewById(R.id.list);
        // This check runs after the style branch, so a title id of 0 or below hides both the title
        // and the line whatever isNew asked for.
        if (title > 0) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
            lineIv.setVisibility(View.GONE);
        }
        return list;
    }

    /**
     * String-title counterpart of setupTitledListDialog. A null or empty title hides both the
     * title and the line.
     */
    public static ListView setupListDlg(View view,
                                         String title, boolean isNew, Context context) {
        if (view == null) {
            return null;
        }
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        ImageView lineIv = (ImageView) view.findViewById(R.id.line);
        if (isNew) {
            lineIv.setVisibility(View.GONE);
            titleTv.setTextColor(context.getResources().getColor(R.color.bt_dialog_text_color));
        } else {
            lineIv.setVisibility(View.VISIBLE);
            titleTv.setTextColor(context.getResources().getColor(R.color.bt_dialog_text_black));
        }
        ListView list = (ListView) view.findViewById(R.id.list);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
            lineIv.setVisibility(View.GONE);
        }
        return list;
    }

    /**
     * Shows a radio-button list in the new style with defPosition checked; an index outside the
     * items leaves no row checked. A tap closes the dialog, clears the guard, moves the adapter's
     * check and then reports the position. Null or empty items, or the guard being set, make the
     * call a no-op.
     */
    public static void showSingleChoiceDialog(final Context context, int titleResId, String[] items,
                                                 int defPosition, boolean cancelable,
                                                 final OnDlgListItemClickListener clickListener) {
        if (sIsShowing || items == null || items.length == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final boolean scaled = isScaled(context, items.length);
        View view = inflater.inflate(R.layout.bt_custom_list_dialog, null);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
        // A scaled, fixed-height list is padded at both top and bottom. An unscaled list is padded
        // only at the top.
        if (scaled) {
            view.setPadding(0, padding, 0, padding);
        } else {
            view.setPadding(0, padding, 0, 0);
        }
        ListView list = setupTitledListDialog(view, titleResId, true, context);
        final Dialog dialog = create(context, cancelable, view, scaled);
        if (dialog == null || list == null) {
            return;
        }

        list.setDividerHeight(0);
        final SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(items, inflater, defPosition);
        // The dialog is dismissed before the listener runs, so the listener is free to open
        // another dialog through this class.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                dialog.dismiss();
                sIsShowing = false;
                singleChoiceAdapter.setCheckedIndex(position);
                singleChoiceAdapter.notifyDataSetChanged();
                if (clickListener != null) {
                    clickListener.onListItemClick(position);
                }
            }
        });
        list.setAdapter(singleChoiceAdapter);

        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
    }

    /**
     * Plain string list in the older style with 1 px dividers. A tap closes the dialog, clears the
     * guard, reports the index and then detaches the adapter.
     */
    @Deprecated
    public static void showListDialog(Context context, int titleResId, String[] items,
                                          boolean cancelable,
                                          final OnDlgListItemClickListener clickListener) {
        if (sIsShowing || items == null || items.length == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final boolean scaled = isScaled(context, items.length);
        View view = inflater.inflate(R.layout.bt_custom_list_dialog, null);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
        if (scaled) {
            view.setPadding(0, padding, 0, padding);
        } else {
            // Without scaling, padding depends on whether a title is shown: with no title the list
            // starts flush at the top.
            if (titleResId > 0) {
                view.setPadding(0, padding, 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }
        ListView list = setupTitledListDialog(view, titleResId, false, context);
        final Dialog dialog = create(context, cancelable, view, scaled);
        if (dialog == null || list == null) {
            return;
        }

        list.setDividerHeight(1);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                sIsShowing = false;
                if (clickListener != null) {
                    clickListener.onListItemClick(i);
                }
                // Clearing the adapter after the callback drops the list's reference to the
                // adapter and to its strings.
                list.setAdapter(null);
            }
        });
        // showTopDivider is true whenever a title is shown. The first row then uses the normal
        // item layout instead of the top-row layout.
        list.setAdapter(new ListDialogAdapter(
                items, inflater, titleResId > 0 ? true : false));

        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
    }

    @Deprecated
    public static void showListDialog(Context context, String title, String[] items,
                                          boolean cancelable,
                                          final OnDlgListItemClickListener clickListener) {
        if (sIsShowing || items == null || items.length == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final boolean scaled = isScaled(context, items.length);
        View view = inflater.inflate(R.layout.bt_custom_list_dialog, null);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
        if (scaled) {
            view.setPadding(0, padding, 0, padding);
        } else {
            if (TextUtils.isEmpty(title)) {
                view.setPadding(0, 0, 0, 0);
            } else {
                view.setPadding(0, padding, 0, 0);
            }
        }
        ListView list = setupListDlg(view, title, false, context);

        final Dialog dialog = create(context, cancelable, view, scaled);
        if (dialog == null || list == null) {
            return;
        }

        list.setDividerHeight(1);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                sIsShowing = false;
                if (clickListener != null) {
                    clickListener.onListItemClick(i);
                }
                list.setAdapter(null);
            }
        });
        list.setAdapter(new ListDialogAdapter(
                items, inflater, TextUtils.isEmpty(title) ? false : true));

        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
    }

    /**
     * Adapter for the plain list dialogs: one TextView per string, with separate layouts for the
     * last row and, when no title sits above, for the first row.
     */
    static class ListDialogAdapter extends BaseAdapter {
        private String[] items;
        private LayoutInflater inflater;
        private boolean showTopDivider;

        ListDialogAdapter(String[] items, LayoutInflater inflater, boolean showTopDivider) {
            this.items = items;
            this.inflater = inflater;
            this.showTopDivider = showTopDivider;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position >= 0 && position < items.length) {
                return items[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are unused; the click listeners work only from positions.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = (String) getItem(position);
            // A null or empty entry returns null instead of a row view.
            if (TextUtils.isEmpty(item)) {
                return null;
            }
            // The row layout is chosen only when a new view is inflated. A recycled convertView is
            // reused as it is.
            if (convertView == null) {
                // The last-row check comes first, so a one-item list with no title gets the bottom
                // layout rather than the top one.
                if (position == getCount() - 1) {
                    convertView = inflater.inflate(R.layout.bt_custom_list_item_bottom,
                            parent, false);
                } else if (position == 0 && !showTopDivider) {
                    convertView = inflater.inflate(R.layout.bt_custom_list_item_top,
                            parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.bt_custom_list_item, parent, false);
                }
                ListItemHolder holder = new ListItemHolder();
                // The root of each row layout is itself the TextView, so the inflated view is cast
                // directly.
                holder.text = (TextView) convertView;
                convertView.setTag(holder);
            }

            ListItemHolder holder = (ListItemHolder) convertView.getTag();
            if (holder != null) {
                holder.text.setText(item);
            }

            return convertView;
        }
    }

    /**
     * View holder stored in each row's tag, so rebinding a row reuses the looked-up views.
     */
    static class ListItemHolder {
        public TextView text;

        private ListItemHolder() {}
    }

    /**
     * Single-choice rows, each with a radio button and a title. checkedIndex is the only state,
     * and it decides which radio is on every time a row is bound.
     */
    static class SingleChoiceAdapter extends BaseAdapter {
        private String[] items;
        private LayoutInflater inflater;
        private int checkedIndex;

        SingleChoiceAdapter(String[] items, LayoutInflater inflater, int checkedIndex) {
            this.items = items;
            this.inflater = inflater;
            this.checkedIndex = checkedIndex;
        }

        /**
         * The visible rows change only after the caller also calls notifyDataSetChanged, as the
         * item click handler does.
         */
        public void setCheckedIndex(int index){
            this.checkedIndex = index;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position >= 0 && position < items.length) {
                return items[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = (String) getItem(position);
            if (TextUtils.isEmpty(item)) {
                return null;
            }
            if (convertView == null) {
                if (position == getCount() - 1) {
                    convertView = inflater.inflate(R.layout.bt_custom_single_choice_list_item_bottom,
                            parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.bt_custom_single_choice_list_item,
                            parent, false);
                }
                SingleChoiceHolder holder = new SingleChoiceHolder();
                holder.radio = (RadioButton) convertView.findViewById(R.id.bt_radio);
                holder.title = (TextView) convertView.findViewById(R.id.title_tv);
                convertView.setTag(holder);
            }

            SingleChoiceHolder holder = (SingleChoiceHolder) convertView.getTag();
            if (holder != null) {
                holder.title.setText(item);
                // Both branches set the radio explicitly, so a recycled row never keeps the check
                // from the row it showed before.
                if(position == this.checkedIndex){
                    holder.radio.setChecked(true);
                }else{
                    holder.radio.setChecked(false);
                }
            }

            return convertView;
        }


    }

    static class SingleChoiceHolder {
        public RadioButton radio;
        public TextView title;

        private SingleChoiceHolder() {}
    }

    /**
     * Shortcut for the layout-based resource-id dialog below, using the generic prompt title and
     * the bt_custom_hdialog layout.
     */
    public static void showCommonHDialog(final Context context, int message,
            boolean cancelable, int positiveResId, int negativeResId,
            final OnDlgClickListener clickListener) {
        showCommonDialog(context, R.string.str_prompt, message,
                R.layout.bt_custom_hdialog, cancelable,
                positiveResId, negativeResId, clickListener);
    }

    /**
     * Inflates layoutId and expects title_tv, msg_tv, confirm_tv and cancel_tv in it. It fills
     * them from resource ids: a title or message id of 0 or below keeps the layout text, and a
     * button id of 0 or below hides that button. The dialog is shown through create() without
     * scaling. A click dismisses, clears the guard and then calls the listener.
     */
    public static void showCommonDialog(final Context context, int title, int message,
                                        int layoutId, boolean cancelable,
                                        int positiveResId, int negativeResId,
                                        final OnDlgClickListener clickListener) {
        if (sIsShowing) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        TextView tvTitle = null;
        TextView tvMessage = null;
        TextView tvConfirm = null;
        TextView tvCancel = null;
        // An inflation failure or a missing view is caught and logged. If inflation itself failed,
        // view stays null and create() returns null, so nothing is shown. If a later lookup
        // failed, the dialog is still built with whatever was set before the failure.
        try {
            view = inflater.inflate(layoutId, null);
            tvTitle = (TextView) view.findViewById(R.id.title_tv);
            tvMessage = (TextView) view.findViewById(R.id.msg_tv);
            tvConfirm = (TextView) view.findViewById(R.id.confirm_tv);
            tvCancel = (TextView) view.findViewById(R.id.cancel_tv);
            if (title > 0) {
                tvTitle.setText(title);
            }
            if (message > 0) {
                tvMessage.setText(message);
            }
            if (positiveResId > 0) {
                tvConfirm.setText(positiveResId);
                tvConfirm.setVisibility(View.VISIBLE);
            } else {
                tvConfirm.setVisibility(View.GONE);
            }
            if (negativeResId > 0) {
                tvCancel.setText(negativeResId);
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvCancel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // scaled is false here, so the dialog is 75% of the screen wide and wraps its height.
        final Dialog dialog = create(context, cancelable, view, false);
        if (dialog == null) {
            return;
        }
        if (tvConfirm != null) {
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    sIsShowing = false;
                    if (clickListener != null) {
                        clickListener.onPositiveClick();
                    }
                }
            });
        }
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    sIsShowing = false;
                    if (clickListener != null) {
                        clickListener.onNegativeClick();
                    }
                }
            });
        }

        if (context != null) {
            // Only show while the hosting activity is still alive
            if (!dialog.isShowing()) {
                // Only one ContextWrapper layer is unwrapped. A context wrapped twice, or an
                // application context, finds no Activity, and the dialog is then dropped without
                // setting the guard.
                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else if (context instanceof ContextWrapper) {
                    Context c = ((ContextWrapper) context).getBaseContext();
                    if (c instanceof Activity) {
                        activity = (Activity) c;
                    }
                }
                if (activity != null && !activity.isFinishing()) {
                    dialog.show();
                    mDialogWeakReference = new WeakReference<Dialog>(dialog);
                    sIsShowing = true;
                }
            }
        }
    }

    /**
     * String version of the layout-based dialog. A null or empty title or message keeps the
     * layout's text, and an empty button string hides that button. Unlike the resource-id version,
     * it has no try/catch and no check that an Activity is alive before show().
     */
    public static void showCommonDialog(Context context, String title, String message,
                                        int layoutId, boolean cancelable,
                                        String positiveString, String negativeString,
                                        final OnDlgClickListener clickListener) {
        if (sIsShowing) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title_tv);
        TextView tvMessage = (TextView) view.findViewById(R.id.msg_tv);
        TextView tvConfirm = (TextView) view.findViewById(R.id.confirm_tv);
        TextView tvCancel = (TextView) view.findViewById(R.id.cancel_tv);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        if (!TextUtils.isEmpty(positiveString)) {
            tvConfirm.setText(positiveString);
            tvConfirm.setVisibility(View.VISIBLE);
        } else {
            tvConfirm.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeString)) {
            tvCancel.setText(negativeString);
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        final Dialog dialog = create(context, cancelable, view, false);
        if (dialog == null) {
            return;
        }
        // Both button ids must exist in layoutId, since this version calls them without a null
        // check.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sIsShowing = false;
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sIsShowing = false;
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
            }
        });

        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
    }

    /**
     * Builds the same layout-based dialog but does not show it and touches neither the guard nor
     * the weak reference. Its buttons only call the listener and do not dismiss, so the caller
     * owns showing, dismissing and any guard handling.
     */
    public static Dialog createCommonDialog(Context context, String title, String message,
                                        int layoutId, boolean cancelable,
                                        String positiveString, String negativeString,
                                        final OnDlgClickListener clickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title_tv);
        TextView tvMessage = (TextView) view.findViewById(R.id.msg_tv);
        TextView tvConfirm = (TextView) view.findViewById(R.id.confirm_tv);
        TextView tvCancel = (TextView) view.findViewById(R.id.cancel_tv);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        if (!TextUtils.isEmpty(positiveString)) {
            tvConfirm.setText(positiveString);
            tvConfirm.setVisibility(View.VISIBLE);
        } else {
            tvConfirm.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeString)) {
            tvCancel.setText(negativeString);
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        final Dialog dialog = create(context, cancelable, view, false);
        if (dialog == null) {
            return null;
        }
        // No dismiss here: the dialog stays open after a click until the caller closes it.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
            }
        });
        return dialog;
    }

    /**
     * Single-button layout dialog with an icon (title_iv) in place of a text title. The button is
     * always visible and keeps the layout's label when buttonResId is 0 or below. It is shown
     * under the same Activity-alive check as the resource-id text version.
     */
    public static void showCommonDialog(final Context context, int iconResId, int messageResId,
                                        int layoutId, boolean cancelable, int buttonResId,
                                        final OnDlgClickListener clickListener){
        if (sIsShowing) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, null);
        ImageView ivTitle = (ImageView) view.findViewById(R.id.title_iv);
        TextView tvMessage = (TextView) view.findViewById(R.id.msg_tv);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        if (iconResId > 0) {
            ivTitle.setImageResource(iconResId);
        }
        if (messageResId > 0) {
            tvMessage.setText(messageResId);
        }
        btnConfirm.setVisibility(View.VISIBLE);
        if (buttonResId > 0) {
            btnConfirm.setText(buttonResId);
        }
        final Dialog dialog = create(context, cancelable, view, false);
        if (dialog == null) {
            return;
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sIsShowing = false;
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
            }
        });

        if (context != null) {
            // Only show while the hosting activity is still alive
            if (!dialog.isShowing()) {
                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else if (context instanceof ContextWrapper) {
                    Context c = ((ContextWrapper) context).getBaseContext();
                    if (c instanceof Activity) {
                        activity = (Activity) c;
                    }
                }
                if (activity != null && !activity.isFinishing()) {
                    dialog.show();
                    mDialogWeakReference = new WeakReference<Dialog>(dialog);
                    sIsShowing = true;
                }
            }
        }
    }

    /**
     * Two-button result callback shared by most dialogs here. Whether it runs before or after the
     * dismiss depends on the method that shows the dialog.
     */
    public interface OnDlgClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public interface OnDlgListItemClickListener {
        void onListItemClick(int position);
    }

    public interface OnDlgMultiChoiceClickListener{
        void onClick(int which, boolean isChecked);
    }

    public interface OnDlgTimePickerListener {
        void onTimeSeted(TimePicker timePicker, int hour, int minute);
    }

    public interface OnDlgDatePickerListener {
        void onDateSeted(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Receives short action labels for logging. The copy-relative dialog sends "Cancel" both on
     * back and on its close icon.
     */
    public interface OnDialogLogListener{
        void onLog(String action);
    }

    /**
     * Shows the parenting-task card: title, scrollable description, optional tip, a read-more row
     * shown only when the item has a url, and a thumbnail that is loaded asynchronously or
     * replaced by a default image. A completed task shows an emotion badge and either a reset
     * button or a completed label. An incomplete task shows a punch button. Touches on the card
     * outside its controls close it and report onCloseClick.
     */
    public static void showTaskCompleteDialog(final BaseActivity baseActivity, final ParentTaskSubItem item,
                                              final OnTaskClickListener clickListener){
        if(sIsShowing) return;
        if (item == null) return;

        LayoutInflater inflater = LayoutInflater.from(baseActivity);
        final View view = inflater.inflate(R.layout.bt_dialog_parent_task, null);
        final ImageView complete_flag = (ImageView) view.findViewById(R.id.complete_flag);
        ImageView closeIv = (ImageView) view.findViewById(R.id.iv_close);
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        TextView msgTv = (TextView)view.findViewById(R.id.msg_tv);
        TextView tvTips = (TextView)view.findViewById(R.id.tv_tips);
        // A long description scrolls inside its own TextView instead of growing the card.
        msgTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView confirmTv = (TextView) view.findViewById(R.id.confirm_tv);
        TextView resetTv = (TextView) view.findViewById(R.id.reset_tv);
        TextView tvCompleted = (TextView) view.findViewById(R.id.tv_completed);
        View rl_bt = view.findViewById(R.id.rl_bottom);
        final View rl_moreInfo = view.findViewById(R.id.ll_more_info);
        final ImageView iv_content = (ImageView) view.findViewById(R.id.iv_content);
        final ImageView iv_play = (ImageView) view.findViewById(R.id.iv_content_mask);
        final ImageView iv_play_icon = (ImageView) view.findViewById(R.id.iv_play);
        final MonitorTextView moreInfoTv = (MonitorTextView)view.findViewById(R.id.more_read_tv);

        if (!TextUtils.isEmpty(item.title)) {
            titleTv.setText(item.title);
        }

        if (!TextUtils.isEmpty(item.des)) {
            msgTv.setText(item.des);
        }

        if (!TextUtils.isEmpty(item.recoStr)) {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(item.recoStr);
        } else {
            tvTips.setVisibility(View.GONE);
        }

        //阅读更多跳转
        if (TextUtils.isEmpty(item.url)) {
            // Only the url decides whether the read-more row is visible; moreInfo only sets that
            // row's label.
            BTViewUtils.setViewGone(rl_moreInfo);
        } else {
            BTViewUtils.setViewVisible(rl_moreInfo);
        }

        if (!TextUtils.isEmpty(item.moreInfo)) {
            moreInfoTv.setBTText(item.moreInfo);
        }

        Bitmap bitmap = null;

        // With an icon uri, loadAssociatedIcon itself sets the loaded bitmap or a default image on
        // iv_content.
        if (!TextUtils.isEmpty(item.associatedIcon)) {
            bitmap = loadAssociatedIcon(baseActivity, item.associatedIcon,
                    item.associatedType, iv_content);
            if (bitmap != null) {
                iv_content.setImageBitmap(bitmap);
            }
        } else {
            // Without an icon, types 1 and 5 get the audio placeholder and every other type gets
            // the article placeholder. The same split decides whether the play overlay is shown
            // below.
            if (item.associatedType == 1 || item.associatedType == 5) {

                iv_content.setImageResource(R.drawable.ic_parent_task_audio_default);
            } else {
                iv_content.setImageResource(R.drawable.ic_parent_task_article_default);
            }
        }

        if (item.associatedType == 1 || item.associatedType == 5) {
            iv_play.setVisibility(View.VISIBLE);
            iv_play_icon.setVisibility(View.VISIBLE);
        } else {
            iv_play.setVisibility(View.GONE);
            iv_play_icon.setVisibility(View.GONE);
        }

        if (item.complete) {
            complete_flag.setVisibility(View.VISIBLE);
            // emotion 0 and 2 have their own badges. Every other value, including negatives, shows
            // the happy badge.
            if (item.emotion == 0) {
                complete_flag.setImageResource(R.drawable.ic_task_emotion_normal);
            } else if (item.emotion == 2) {
                complete_flag.setImageResource(R.drawable.ic_task_emotion_excited);
            } else {
                complete_flag.setImageResource(R.drawable.ic_task_emotion_happy);
            }

            confirmTv.setVisibility(View.GONE);
            boolean bReseted;
            boolean isSelf;
            // True once the expiration time, in epoch milliseconds, has passed. Example: an
            // expiration one minute ago hides the reset button.
            bReseted = item.expiration < System.currentTimeMillis();
            // Counts as the user's own completion only when a relative with a uid is present and
            // that uid matches the signed-in user. A missing relative or uid counts as someone
            // else's completion.
            isSelf=item.relative!=null&&item.relative.getUID()!=null&&item.relative.getUID()==BTEngine.singleton().getUserMgr().getUID();
            // Reset is offered only for the user's own, unexpired completion. Otherwise the
            // completed label is shown, for example just the punched text for an expired own
            // completion.
            if (bReseted || !isSelf) {
                resetTv.setVisibility(View.GONE);
                tvCompleted.setVisibility(View.VISIBLE);
                String completed = baseActivity.getResources()
                        .getString(R.string.str_parenting_task_punched);
                if (!isSelf) {
                    String relativeName = ParentingUtils.getRelativeName(baseActivity,
                            item.relative);
                    if (!TextUtils.isEmpty(relativeName)) {
                        // The relative's name is prepended with no separator.
                        completed = relativeName + completed;
                    }
                }
                tvCompleted.setText(completed);
            } else {
                resetTv.setVisibility(View.VISIBLE);
                tvCompleted.setVisibility(View.GONE);
            }
        } else {
            complete_flag.setVisibility(View.GONE);
            resetTv.setVisibility(View.GONE);
            tvCompleted.setVisibility(View.GONE);
            confirmTv.setVisibility(View.VISIBLE);
        }

        // Cancelable: back and taps outside the window close the card through create()'s cancel
        // listener, which clears the guard but does not call onCloseClick.
        final Dialog dialog = create(baseActivity, true, view, false);
        if (dialog == null) {
            return;
        }

        // The root consumes the first touch event that reaches it, even a down, and closes the
        // card. Children that handle their own clicks take their touches first, so only empty
        // areas close it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialog.dismiss();
                sIsShowing = false;
                if(clickListener != null){
                    clickListener.onCloseClick();
                }
                return true;
            }
        });
        // The bottom bar swallows touches, so taps on it that miss its buttons do not fall through
        // to the root's close-on-touch handler.
        BTViewUtils.setOnTouchListenerReturnTrue(rl_bt);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sIsShowing = false;
                if(clickListener != null){
                    clickListener.onCloseClick();
                }
            }
        });

        // Read-more keeps the card open and only passes the url to the listener.
        rl_moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.onMoreInfoClick(item.url);
                }
            }
        });


        resetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sIsShowing = false;
                if(clickListener != null){
                    clickListener.onResetClick();
                }
            }
        });

        // The punch handler is attached only for incomplete tasks, which is also when confirmTv is
        // visible.
        if (!item.complete) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    sIsShowing = false;
                    if(clickListener != null){
                        clickListener.onPunchClick();
                    }
                }
            });
        }
        // If the activity is finishing, the built dialog is dropped and the guard stays false.
        if (baseActivity != null && !dialog.isShowing() &&!baseActivity.isFinishing()) {
            dialog.show();
            mDialogWeakReference = new WeakReference<Dialog>(dialog);
            sIsShowing = true;
        }
    }

    /**
     * Resolves the thumbnail source, starts an asynchronous load into imageView and returns null.
     * An http uri is loaded as it is. Any other uri is parsed as FileData and turned into a fit-in
     * url and a cache path, sized to the avatar dimensions. When no cache path can be derived, the
     * default icon is applied at once.
     */
    private static Bitmap loadAssociatedIcon(BaseActivity mActivity, String uri, int type,
                                             final ImageView imageView) {
        if (TextUtils.isEmpty(uri)) return null;
        int width = mActivity.getResources()
                .getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
        int height = mActivity.getResources()
                .getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);
        String[] urls;
        String url = null;
        String path = null;
        FileData fileData = null;
        String hash;
        // Any uri containing "http" anywhere, not only as a prefix, takes the direct-url branch.
        if (uri.contains("http")) {
            try {
                // The cache file is named after the MD5 of the full uri plus ".jpg", so the same
                // uri always maps to the same cached file.
                hash = new MD5Digest().md5crypt(uri);
            } catch (NoSuchAlgorithmException e) {
                hash = null;
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(hash)) {
                int pos = uri.indexOf(".");
                String filePath = uri;
                if (pos > 0) {
                    filePath = uri.substring(0, pos - 1);
                }
                path = Config.getFilesCachePath() + File.separator + filePath + ".jpg";
            } else {
                path = Config.getFilesCachePath() + File.separator + hash + ".jpg";
            }
            url = uri;
        } else {
            // A uri that does not parse returns without setting any image, so iv_content keeps
            // whatever the layout gave it.
            fileData = FileDataUtils.createFileData(uri);
            if (fileData == null) return null;
            FileDataUtils.isLongImage(fileData);
            long fid = 0;
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }
            // Only the first two entries of the helper's result are used, as the url and the cache
            // path. A null result leaves path null.
            urls = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
            if (urls != null) {
                url = urls[0];
                path = urls[1];
                if ("larger".equals(urls[2])) {
                    hash = urls[4];
                    int len = Integer.parseInt(urls[5]);
                }
            }
        }
        // With no cache path the loader is not called, and the type-based default icon is set
        // directly.
        if (path != null) {
            final int associatedType = type;
            // Success sets the bitmap; both the placeholder and the error callbacks fall back to
            // the type-based default image, so the view always ends up showing something.
            ITarget iTarget = new ITarget() {

                @Override
                public void loadResult(Object object, int loadedFrom) {
                    onBitmapLoaded((Bitmap) object, loadedFrom);
                }

                @Override
                public void loadPlaceholder(Drawable placeHolderDrawable, int from) {
                    applyAssociatedIcon(null, imageView, associatedType);
                }

                @Override
                public void loadError(Drawable errorDrawable, int from) {
                    applyAssociatedIcon(null, imageView, associatedType);
                }

                public void onBitmapLoaded(Bitmap bitmap, int from) {
                    applyAssociatedIcon(bitmap, imageView, associatedType);
                }
            };
            // Storing the target as the view's tag keeps it reachable for as long as the view is.
            imageView.setTag(iTarget);
            BTImageLoader.loadImage(mActivity, url, path,
                    2,
                    width, height, iTarget, 0);
        } else {
            applyAssociatedIcon(null, imageView, type);
        }
        return null;
    }

    /**
     * Sets the bitmap when there is one. Otherwise it uses the audio default for types 1 and 5 and
     * the article default for every other type. A null view is ignored.
     */
    private static void applyAssociatedIcon(Bitmap bitmap,
                                            ImageView as, int type) {
        if (as != null) {
            if (bitmap != null) {
                as.setImageBitmap(bitmap);
            } else {
                if (type == 1 || type == 5) {
                    as.setImageResource(
                            R.drawable.ic_parent_task_audio_default);
                } else {
                    as.setImageResource(
                            R.drawable.ic_parent_task_article_default);
                }
            }
        }
    }

    /**
     * onCloseClick fires for the close icon and for touches on empty areas of the card.
     * onPunchClick and onResetClick fire after the dismiss. onMoreInfoClick fires without
     * dismissing.
     */
    public interface OnTaskClickListener{
        void onCloseClick();
        void onPunchClick();
        void onMoreInfoClick(String url);
        void onResetClick();
    }

    /**
     * Bottom-anchored sheet listing recommended users. The enter callback tags the view it
     * receives and calls onPositiveClick before closing. The dismiss listener reports
     * onNegativeClick unless the window's decor view carries that tag, and it clears the guard on
     * every close. Null or empty users, or the guard being set, make the call a no-op.
     */
    public static void showCommunityRecommUsersDialog(Context context, List<User> users, final OnDlgClickListener clickListener){
        if (sIsShowing) {
            return;
        }

        if (users == null || users.size() == 0) {
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // Full screen width and a fixed 530 dp height converted to pixels, for example 1590 px at
        // 3× density.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ScreenUtils.getScreenWidth(context),
                ScreenUtils.dp2px(context, 530.0f));

        CommunityRecommUserListView communityRecommUserListView = new CommunityRecommUserListView(context, users,
                new CommunityRecommUserListView.OnEnterCommunityListener() {
                    @Override
                    public void onEnterCommunity(View view) {
                        if (view != null) {
                            view.setTag(R.id.community_recomm_enter_tag, true);
                        }
                        if (clickListener != null) {
                            clickListener.onPositiveClick();
                        }
                        dialog.dismiss();
                        sIsShowing = false;
                    }

                    @Override
                    public void onCloseClick() {
                        dialog.dismiss();
                        sIsShowing = false;
                    }
                });

        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(communityRecommUserListView, params);
            // Bottom gravity anchors the sheet to the lower edge of the screen.
            window.setGravity(Gravity.BOTTOM);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInter) {
                if (dialogInter instanceof Dialog) {
                    Dialog dialog = (Dialog) dialogInter;
                    if (dialog != null && dialog.getWindow() != null && dialog
                            .getWindow().getDecorView() != null) {
                        Object obj = dialog.getWindow().getDecorView().getTag(R.id.community_recomm_enter_tag);
                        // A missing tag, or Boolean.FALSE, means the close did not come from
                        // entering, so it is reported as negative.
                        if (obj == null || obj == Boolean.FALSE) {
                            if (clickListener != null) {
                                clickListener.onNegativeClick();
                            }
                        }
                    }
                }
                sIsShowing = false;
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
    }

    /**
     * Shows the app id, version code, version name, update notes and check result from
     * appVersionSecretInfo; a null id or code is shown as "unknown". The call is skipped when the
     * guard is set, when the context is null, or when it is an Activity that is destroyed or
     * finishing. The dismiss listener clears the guard and then calls the caller's listener.
     */
    public static void showAppInfoDialog(final Context context, final AppVersionSecretInfo appVersionSecretInfo,
                                         final DialogInterface.OnDismissListener dismissListener) {
        if (sIsShowing) {
            return;
        }

        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            boolean isDestroyed = activity.isDestroyed();

            boolean isFinishing = activity.isFinishing();

            // A destroyed or finishing Activity cannot host a new window, so no dialog is
            // attempted.
            if ((isDestroyed || isFinishing)) {
                return;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_app_info, null, false);
        if (view == null) {
            return;
        }

        TextView tvAppId = view.findViewById(R.id.tv_appinfo_appid);
        if (appVersionSecretInfo.getAppid() != null) {
            // String concatenation turns the number into text. This avoids the setText(int)
            // overload, which would treat an int as a string resource id.
            tvAppId.setText("" + appVersionSecretInfo.getAppid());
        } else {
            tvAppId.setText("unknown");
        }

        TextView tvCode = view.findViewById(R.id.tv_appinfo_versioncode);

        if (appVersionSecretInfo.getVersionCode() != null) {
            tvCode.setText("" + appVersionSecretInfo.getVersionCode());
        } else {
            tvCode.setText("unknown");
        }

        TextView versionName = view.findViewById(R.id.tv_appinfo_versionname);
        versionName.setText(appVersionSecretInfo.getVersion());

        TextView updateInfo = view.findViewById(R.id.tv_appinfo_updateinfo);
        updateInfo.setText(appVersionSecretInfo.getVersionDesc());

        TextView verify = view.findViewById(R.id.tv_appinfo_verify);
        verify.setText(appVersionSecretInfo.getCheckResult());


        // Cancelable: back and outside taps close the dialog, and the dismiss listener below
        // clears the guard for those paths too.
        final Dialog dialog = create(context, true, view, false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
    }

    /**
     * Reminder prompt for check-ins. Close only dismisses. The remind button turns notification
     * messages and the push service on if they were off, broadcasts the reminder change, enables
     * the check-in alarm, shows a success tip and logs the action. Back and outside taps go
     * through create()'s cancel listener, which clears the guard.
     */
    public static void showBaodouCheckInRemindDialog(final Context context){
        if (sIsShowing) {
            return;
        }

        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            boolean isDestroyed = activity.isDestroyed();

            boolean isFinishing = activity.isFinishing();

            if ((isDestroyed || isFinishing)) {
                return;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_baodou_checkin_remind, null, false);
        if (view == null) {
            return;
        }

        View close = view.findViewById(R.id.iv_check_in_dialog_close);
        View btnRemind = view.findViewById(R.id.btn_open_check_in_remind);
        final Dialog dialog = create(context, true, view, false);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sIsShowing = false;
            }
        });

        btnRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sIsShowing = false;
                dialog.dismiss();
                Config config = BTEngine.singleton().getConfig();
                // Notification settings are changed only when they are currently off, so users who
                // already have them on are left as they are. The alarm is enabled in either case.
                if (!config.isNofiMsgOn()) {
                    config.setNofiMsgOn(true);
                    BTEngine.singleton().getPushMgr().openPushService(false, true);
                    Utils.sendUserRemindChangedAction();
                }
                BTEngine.singleton().getAlarmMgr().openBaodouCheckInRemind();
                CommonUI.showTipInfo(v.getContext(), R.string.open_check_in_remind_successfully);
                AliAnalytics.logWebV3("Baby_Bean", "Open_Remind", null, AliAnalytics.getOpenHomeExtInfo("1"));
            }
        });

        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        sIsShowing = true;
    }

    /**
     * Shows a cancelable notice and logs a view right after showing it. When it closes by any
     * path, it calls the sp manager's addCountNewTopicFromPgnt and logs a click.
     */
    public static void showCommunityOwnRemindDialog(final Context context){
        if (sIsShowing) {
            return;
        }

        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            boolean isDestroyed = activity.isDestroyed();

            boolean isFinishing = activity.isFinishing();

            if ((isDestroyed || isFinishing)) {
                return;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_community_own_remind, null, false);
        if (view == null) {
            return;
        }
        View close = view.findViewById(R.id.tv_close);
        final Dialog dialog = create(context, true, view, false);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sIsShowing = false;
            }
        });
        // Repeats the cancel flags that create() already set from its cancelable argument.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(dialog);

        final HashMap<String, String> ext = new HashMap<>();
        ext.put("Type", "twice_remind_dialog");

        // Attached after show(); it still fires for every close, since no dismissal can happen
        // before this method returns.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInter) {
                sIsShowing = false;
                BTEngine.singleton().getSpMgr().addCountNewTopicFromPgnt();
                AliAnalytics.logCommunityV3("Community_User_Info", "Click", null, ext);
            }
        });
        AliAnalytics.logCommunityV3("Community_User_Info", "View", null, ext);
        // The guard is set last, after logging. The close button and the dismiss listener both
        // clear it.
        sIsShowing = true;
    }
    
    public static boolean getIsShowing(){
        return sIsShowing;
    }

    /**
     * Confirm/cancel prompt built through the string layout version, so the guard applies. Only
     * confirm reaches photoListener; cancel just closes.
     */
    public static void showPhotoQualityChangedDlg(final Context context, final String message,
                                                  final OnQualityPhotoChangedListener photoListener) {
        BTDialog.showCommonDialog(context, context.getResources().getString(R.string.str_prompt),
                message, R.layout.bt_custom_hdialog,
                true, context.getResources().getString(R.string.str_confirm),
                context.getResources().getString(R.string.str_cancel),
                new OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (photoListener != null) {
                            photoListener.onChangedConfirm();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Drives a caller-supplied AuthorityRequestDialogView. It wraps the click listener so the
     * guard clears after either button, loads the relative into a list item and shows the view.
     * The view is not stored in the weak reference.
     */
    public static void showTimeAuthParnetAdminDialog(AuthorityRequestDialogView dialog, final OnDlgClickListener clickListener,
                                                     final DialogInterface.OnCancelListener cancelListener, Relative relative) {
        if (sIsShowing) {
            return;
        }
        dialog.setDlgOnClickListener(new OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
                sIsShowing = false;
            }

            @Override
            public void onNegativeClick() {
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
                sIsShowing = false;
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancelListener is called without a null check, so callers must pass one.
                cancelListener.onCancel(dialog);
                sIsShowing = false;
            }
        });
        RelaListItem.RelaListRelItem relaListRelItem = new RelaListItem.RelaListRelItem(0, relative);
        dialog.setInfo(relaListRelItem);
        // showDialog is the view's own show call. The guard set after it is cleared by the wrapped
        // buttons or by the cancel listener.
        dialog.showDialog();
        sIsShowing = true;
    }

    /**
     * Shows a caller-built ParentV3EvaOptionItemView as a full-width, bottom-anchored sheet with
     * its own animation. Either option dismisses the sheet and forwards the chosen expression. It
     * neither checks nor sets the guard, so it can appear on top of another dialog from this
     * class. A view of any other type is ignored.
     */
    public static void showTaskDoneEvalDialog(Context context, View view, final OnParentV3EvaOptionListener optionListener) {
        if(view == null || !(view instanceof ParentV3EvaOptionItemView)){
            return;
        }

        final Dialog evalDialog = new Dialog(context, R.style.bt_custom_dialog);
        // Neither back nor outside taps close the sheet; one of the two options must be chosen.
        evalDialog.setCancelable(false);
        evalDialog.setCanceledOnTouchOutside(false);
        evalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sIsShowing = false;
            }
        });
        Window window = evalDialog.getWindow();
        if (window != null) {
            window.setContentView(view);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.parentv3_task_confirm_anim);
            // Removing the decor padding, together with the MATCH_PARENT width, lets the sheet
            // reach both screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        ((ParentV3EvaOptionItemView)view).setListener(new OnParentV3EvaOptionListener() {
            @Override
            public void onNegativeClick(AssistantEvaluationQuizExpression expression) {
                if(evalDialog != null){
                    evalDialog.dismiss();
                }
                if(optionListener != null){
                    optionListener.onNegativeClick(expression);
                }
            }

            @Override
            public void onPositiveClick(AssistantEvaluationQuizExpression expression) {
                if(evalDialog != null){
                    evalDialog.dismiss();
                }
                if(optionListener != null){
                    optionListener.onPositiveClick(expression);
                }
            }
        });
        evalDialog.show();
        mDialogWeakReference = new WeakReference<Dialog>(evalDialog);
    }

    /**
     * Shows the bind-relative result card for the baby in res. It first dismisses whatever dialog
     * the weak reference still holds and clears the guard, so it replaces that dialog. The status
     * drives the positive action, and the caller's listener hears show, positive, negative and
     * every dismiss. It returns early for a null context, a null res, a missing result or status,
     * or a destroyed or finishing Activity.
     */
    public static void showCompleteRelativeDialog(final Context context,
                                                  BindRelativeRes res,
                                                  final BabyCompleteRelativeActivity.OnCompleteRelativeListener completeListener) {
        if (mDialogWeakReference != null && mDialogWeakReference.get() != null) {
            // Dismissing a dialog whose window is already gone can throw. The failure is
            // swallowed, the guard keeps its old value, and the check below may then return.
            try {
                mDialogWeakReference.get().dismiss();
                sIsShowing = false;
            } catch (Exception e) {
            }
        }

        // Reached with the flag still true when the dismiss threw, or when the guard was set by a
        // dialog not held in the weak reference, such as the authority dialog.
        if (sIsShowing) {
            return;
        }

        if (context == null) {
            return;
        }

        if (res == null) {
            return;
        }
        BindRelativeResult bindRelativeResult = res.getBindRelativeResult();
        if (bindRelativeResult == null) {
            return;
        }

        if (bindRelativeResult.getStatus() == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            boolean isDestroyed = activity.isDestroyed();
            boolean isFinishing = activity.isFinishing();

            if ((isDestroyed || isFinishing)) {
                return;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // The root of dialog_complete_relative must be a CompleteRelativeView, or this cast
        // throws.
        final CompleteRelativeView view = (CompleteRelativeView) inflater.inflate(R.layout.dialog_complete_relative, null, false);

        if (view == null) {
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.bt_custom_dialog);

        final Common.BabyItem babyItem = new Common.BabyItem(res.getBabyData(), 0, 0, false);
        // Read once into an int for the click handlers and the analytics value; the early return
        // above means the status is not null here.
        final int statusValue = bindRelativeResult.getStatus() == null ? 0 : bindRelativeResult.getStatus();
        view.setInfo(babyItem, bindRelativeResult, new OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                Activity activity = ActivityStack.getTopActivity();
                // Status 0 just closes the card. Status 1 jumps to the baby's timeline and closes,
                // but only when some Activity is on top. Status 2 starts AddRelationship for a
                // result from the top Activity and leaves the card open. Other values do nothing
                // here, and the listener is told in every case.
                switch (statusValue) {
                    case 0:
                        dialog.dismiss();
                        break;
                    case 1:
                        if (activity != null) {
                            BTUrl.jumpToTimeline(context, babyItem.babyId);
                            dialog.dismiss();
                        }
                        break;
                    case 2:
                        // The extras carry the baby id, a flag marking this entry point, and the
                        // signed-in user's id.
                        Intent intent = new Intent(context, AddRelationship.class);
                        intent.putExtra("bid", babyItem.babyId);
                        intent.putExtra("from_need_to_finish_rela_info", true);
                        intent.putExtra("uid", BTEngine.singleton().getUserMgr().getUID());
                        if (activity != null) {
                            activity.startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_ADDRELATIVESHIP);
                        }
                        break;
                }
                if (completeListener != null) {
                    completeListener.onPositiveClick();
                }
            }

            @Override
            public void onNegativeClick() {
                // Cancel always closes the card and logs the status as the Type value; for
                // example, status 2 logs Type "2".
                dialog.dismiss();
                HashMap<String, String> map = new HashMap<>();
                map.put("Type", String.valueOf(statusValue));

                AliAnalytics.logLitClassV3("Paster_Board_Bind",
                        "Cancel",
                        null,
                        map);

                if (completeListener != null) {
                    completeListener.onNegativeClick();
                }
            }
        });

        boolean cancelable;
        // Status 2 has to be answered through the card's buttons, so back and outside taps are
        // disabled.
        if (statusValue == 2) {
            cancelable = false;
        } else {
            cancelable = true;
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        // Runs on every close, including the status 0 and 1 dismisses and back or outside taps, so
        // onDialogDismiss is the one close signal the caller always gets.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (completeListener != null) {
                    completeListener.onDialogDismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // Called before either setContentView call, as the platform requires.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // With centre gravity, y offsets the window from the centre; -100 places it 100 px
            // above.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = -100;
            window.setAttributes(lp);
            window.setContentView(view);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = (int) (dm.widthPixels * 0.75f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    width, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Fully transparent background (alpha 0), so only the card's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // Setting the content again with explicit params replaces the earlier call's layout
            // and fixes the width at 75% of the screen, for example 810 px on a 1080 px screen.
            window.setContentView(view, params);
        }
        dialog.show();
        // Called right after show(), before any user action can reach the card.
        if(completeListener != null){
            completeListener.onDialogShow();
        }
        // Recorded last, so the next call of this method can dismiss this card first.
        mDialogWeakReference = new WeakReference<>(dialog);
    }
}
