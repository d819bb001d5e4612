/*
 * Builds and shows the app's themed Android dialogs through static helpers: two-button message
 * dialogs, plain item lists, single- and multi-choice lists, and date and time pickers. Each alert
 * helper picks a Builder theme by API level, wires cancel, click and show listener objects built
 * around the caller's callback, and then shows the dialog. A static isShowing flag makes every
 * alert helper return early while set; each sets it after a successful show, and it stays set
 * until setShowing or setIsShowing is called with false. The two picker helpers ignore that flag
 * and use nested DatePickerDialog and TimePickerDialog subclasses that manage their own titles.
 * The changeTitleDividerColor overloads restyle dividers and buttons of a dialog that already has
 * its views.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.dw.btime.R;

import java.lang.reflect.Field;
import java.util.Calendar;

import unnamed.CommonCancelListener;
import unnamed.ListItemClickListener;
import unnamed.ListShowListener;
import unnamed.TitledListCancelListener;
import unnamed.TitledListItemClickListener;
import unnamed.TitledListShowListener;
import unnamed.SingleChoiceCancelListener;
import unnamed.SingleChoiceClickListener;
import unnamed.SingleChoiceShowListener;
import unnamed.TitledSingleChoiceCancelListener;
import unnamed.TitledSingleChoiceClickListener;
import unnamed.PositiveClickListener;
import unnamed.TitledSingleChoiceShowListener;
import unnamed.MultiChoiceCancelListener;
import unnamed.MultiChoiceClickListener;
import unnamed.MultiChoiceOkListener;
import unnamed.MultiChoiceShowListener;
import unnamed.MultiChoiceResCancelListener;
import unnamed.TitledMultiChoiceClickListener;
import unnamed.TitledMultiChoiceOkListener;
import unnamed.TitledMultiChoiceShowListener;
import unnamed.DatePickerListenerAdapter;
import unnamed.NegativeClickListener;
import unnamed.DatePickerShowListener;
import unnamed.TimePickerListenerAdapter;
import unnamed.TimePickerShowListener;
import unnamed.CommonShowListener;
import unnamed.CharSeqCancelListener;
import unnamed.CharSeqPositiveListener;
import unnamed.CharSeqNegativeListener;
import unnamed.CharSeqShowListener;
import unnamed.ListCancelListener;

/**
 * Lint's NewApi check is switched off for the whole class; the helpers below choose
 * version-specific calls through explicit Build.VERSION.SDK_INT comparisons instead.
 */
@SuppressLint("NewApi")
public class BTDialog {
    /**
     * Guard shared by all eight alert helpers but not by the picker helpers. While it is true,
     * every alert helper returns without building anything, so the caller gets neither a dialog
     * nor a callback.
     */
    private static boolean isShowing = false;
    /**
     * Has the same effect as setIsShowing; calling either one with false is what lets the next
     * alert helper show again.
     */
    public static void setShowing(boolean isShowing){
        BTDialog.isShowing = isShowing;
    }
    public static void setIsShowing(boolean isShowing){
        BTDialog.isShowing = isShowing;
    }
    /**
     * Message dialog from resource ids: a title, message or button id of 0 or below leaves that
     * part out, so passing 0 for resNegative gives a single-button dialog. view may be null, and
     * the same OnDlgClickListener is handed to both button listener objects.
     */
    public static void showCommonDialog(Context context, int resTitle, int resMessage, View view,
                                        boolean isCancelable, int resPositive, int resNegative,
                                        final OnDlgClickListener listener) {
        // The early return happens before the builder exists, so a call made while another dialog
        // is up has no side effects at all.
        if(isShowing) return;//防止重复弹出对话框
        Builder builder;
        // Theme by API level, e.g. SDK_INT 23 takes the blue style, 19 the holo style, and 10
        // falls through to the Builder's default theme.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_blue);
        } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_holo);
        } else {
            builder = new Builder(context);
        }
        if (resTitle > 0)
            builder.setTitle(resTitle);
        if (resMessage > 0)
            builder.setMessage(resMessage);
        if (view != null)
            builder.setView(view);
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new CommonCancelListener());
        if (resPositive > 0) {
            builder.setPositiveButton(resPositive, new PositiveClickListener(listener));
        } else {
            // Null text and a null listener leave the positive button off the dialog, so an empty
            // resource id never produces a blank button.
            builder.setPositiveButton(null, null);
        }
        if (resNegative > 0) {
            builder.setNegativeButton(resNegative, new NegativeClickListener(listener));
        } else {
            builder.setNegativeButton(null, null);
        }

        // On API 14 and up the dialog is created first so the show listener can be attached before
        // show(). Any exception from create or show is swallowed, and because setShowing(true)
        // comes after show(), a failed show leaves the guard clear.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new CommonShowListener());
                dialog.show();
                setShowing(true);
            } catch (Exception e) {
            }
        } else {
            // Older releases show straight from the builder with no show listener and no catch, so
            // a failure here reaches the caller and the guard is not set.
            builder.show();
            setShowing(true);
        }
    }

    /**
     * String variant of the message dialog: null or empty title and message are skipped through
     * TextUtils.isEmpty, and each button appears only when its text is non-null and not equal to
     * the empty String. It uses the CharSeq listener classes instead of the resource-id ones.
     */
    public static void showCommonDialog(Context context, String title, String message, View view,
                                        boolean isCancelable, CharSequence positiveText, CharSequence negativeText,
                                        final OnDlgClickListener listener) {
        if(isShowing) return;
        Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_blue);
        } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_holo);
        }else {
            builder = new Builder(context);
        }
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);
        if (view != null)
            builder.setView(view);
        builder.setCancelable(isCancelable);
        // Cancel, button and show listener objects here are the CharSeq family, kept separate from
        // the ones the resource-id overload creates.
        builder.setOnCancelListener(new CharSeqCancelListener());
        if (positiveText != null && !positiveText.equals("")) {
            builder.setPositiveButton(positiveText, new CharSeqPositiveListener(listener));
        } else {
            builder.setPositiveButton(null, null);
        }
        if (negativeText != null && !negativeText.equals("")) {
            builder.setNegativeButton(negativeText, new CharSeqNegativeListener(listener));
        } else {
            builder.setNegativeButton(null, null);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new CharSeqShowListener());
                dialog.show();
                setShowing(true);
            } catch (Exception e) {
            }
        } else {
            builder.show();
            setShowing(true);
        }
    }

    /**
     * Plain item list with a resource title and no buttons. A null or empty items array returns
     * before the builder is made, leaving the guard untouched.
     */
    public static void showListDialog(Context context, int resTitle, String[] items,
                                      boolean isCancelable, final OnDlgListItemClickListener listener) {
        if(isShowing) return;
        if (items == null || items.length == 0) return;
        Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_blue);
        } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_holo);
        } else {
            builder = new Builder(context);
        }
        if (resTitle > 0)
            builder.setTitle(resTitle);
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new ListCancelListener());
        // The click listener object built around the caller's OnDlgListItemClickListener is the
        // only way this dialog reports a choice; a cancel goes to the separate cancel listener
        // object.
        builder.setItems(items, new ListItemClickListener(listener));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new ListShowListener());
                dialog.show();
                setShowing(true);
            } catch (Exception e) {
            }
        } else {
            builder.show();
            setShowing(true);
        }
    }

    /**
     * Same list dialog with a String title that is skipped when null or empty; it wires the Titled
     * list listener classes rather than the resource-title ones.
     */
    public static void showListDialog(Context context, String title, String[] items,
                                      boolean isCancelable, final OnDlgListItemClickListener listener) {
        if(isShowing) return;
        if (items == null || items.length == 0) return;
        Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_blue);
        } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_holo);
        } else {
            builder = new Builder(context);
        }
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new TitledListCancelListener());
        builder.setItems(items, new TitledListItemClickListener(listener));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new TitledListShowListener());
                dialog.show();
                setShowing(true);
            } catch (Exception e) {
            }
        } else {
            builder.show();
            setShowing(true);
        }
    }

    /**
     * Single-choice list with a resource title. selectItem is the initially checked index, and -1
     * follows the AlertDialog convention of checking nothing. No OK button is added, so a
     * selection is reported only through the click listener object.
     */
    public static void showSingleChoiceDialog(Context context, int resTitle, String[] items,
                                              int selectItem, boolean isCancelable, final OnDlgListItemClickListener listener) {
        if(isShowing) return;
        if (items == null || items.length == 0) return;
        Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_blue);
        } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_holo);
        } else {
            builder = new Builder(context);
        }
        if (resTitle > 0)
            builder.setTitle(resTitle);
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new SingleChoiceCancelListener());
        // items was checked above to be non-null and non-empty, so setSingleChoiceItems always
        // receives at least one row.
        builder.setSingleChoiceItems(items, selectItem, new SingleChoiceClickListener(listener));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new SingleChoiceShowListener());
                dialog.show();
                setShowing(true);
            } catch (Exception e) {
            }
        } else {
            builder.show();
            setShowing(true);
        }
    }

    /**
     * String-title single-choice variant; an empty title is left out and the Titled single-choice
     * listener classes are used.
     */
    public static void showSingleChoiceDialog(Context context, String title, String[] items,
                                              int selectItem, boolean isCancelable, final OnDlgListItemClickListener listener) {
        if(isShowing) return;
        if (items == null || items.length == 0) return;
        Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_blue);
        } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_holo);
        } else {
            builder = new Builder(context);
        }
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new TitledSingleChoiceCancelListener());
        builder.setSingleChoiceItems(items, selectItem, new TitledSingleChoiceClickListener(listener));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new TitledSingleChoiceShowListener());
                dialog.show();
                setShowing(true);
            } catch (Exception e) {
            }
        } else {
            builder.show();
            setShowing(true);
        }
    }

    /**
     * Multi-choice list with a String title. Each index of checkedItems gives the starting state
     * of the item at the same index in items, and the array may be null for all unchecked. An OK
     * button labelled by R.string.str_ok is added in every case.
     */
    public static void showMultiChoiceDialog(Context context, String title, String[] items,
                                             boolean[] checkedItems, boolean isCancelable, final OnDlgMultiChoiceClickListener listener) {
        if(isShowing) return;
        if (items == null || items.length == 0) return;
        Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_blue);
        } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_holo);
        } else {
            builder = new Builder(context);
        }
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new MultiChoiceCancelListener());
        builder.setMultiChoiceItems(items, checkedItems, new MultiChoiceClickListener(listener));
        // The OK button is the only button, so with isCancelable false it is the way to close the
        // dialog apart from dismissing it in code.
        builder.setPositiveButton(R.string.str_ok, new MultiChoiceOkListener());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new MultiChoiceShowListener());
                dialog.show();
                setShowing(true);
            } catch (Exception e) {
            }
        } else {
            builder.show();
            setShowing(true);
        }
    }

    /**
     * Multi-choice list whose items come from an array resource id, so unlike the String overload
     * there is no null or empty check on them; a resTitle of 0 or below shows no title.
     */
    public static void showMultiChoiceDialog(Context context, int resTitle, int resItems,
                                             boolean[] checkedItems, boolean isCancelable, final OnDlgMultiChoiceClickListener listener) {
        if(isShowing) return;
        Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_blue);
        } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本
            builder = new Builder(context, R.style.theme_dialog_alert_holo);
        } else {
            builder = new Builder(context);
        }
        if (resTitle > 0)
            builder.setTitle(resTitle);
        builder.setCancelable(isCancelable);
        // This overload pairs MultiChoiceResCancelListener with the Titled click, OK and show
        // listener classes.
        builder.setOnCancelListener(new MultiChoiceResCancelListener());
        builder.setMultiChoiceItems(resItems, checkedItems, new TitledMultiChoiceClickListener(listener));
        builder.setPositiveButton(R.string.str_ok, new TitledMultiChoiceOkListener());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new TitledMultiChoiceShowListener());
                dialog.show();
                setShowing(true);
            } catch (Exception e) {
            }
        } else {
            builder.show();
            setShowing(true);
        }
    }

    /**
     * Date picker that neither checks nor sets the isShowing guard, so it can open on top of an
     * alert. month is zero-based as DatePickerDialog expects, e.g. 11 for December. A positive
     * minime is applied as the picker's maximum date in epoch milliseconds.
     */
    public static void showDatePickerDialog(Context context, int year, int month, int day,
                                            long minime, final OnDlgDatePickerListener listener) {
        // The caller's callback is adapted to the platform OnDateSetListener so the dialog can
        // report the chosen date through it.
        OnDateSetListener listenerAdapter = new DatePickerListenerAdapter(listener);
        NewDatePickerDialog dialog;
        boolean isHtc=false;
        // isHtc is set only when the device model string equals SM-N9100 and SDK_INT is 21 or
        // more; such a device then skips the blue theme and takes the holo branch.
        if(android.os.Build.MODEL.equals("SM-N9100")&&android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            isHtc=true;
        }
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP&&!isHtc) {//5.0及以上版本
            dialog = new NewDatePickerDialog(context, R.style.theme_dialog_date_picker_blue,
                    listenerAdapter, year, month, day);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本主题
            dialog = new NewDatePickerDialog(context, R.style.theme_dialog_date_picker_holo,
                    listenerAdapter, year, month, day);
        } else {
            dialog = new NewDatePickerDialog(context, listenerAdapter, year, month, day);
        }
        // setMaxDate needs API 11; a zero or negative minime leaves the picker's maximum as the
        // platform default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && minime > 0) {
            dialog.getDatePicker().setMaxDate(minime);
        }
        // As in the alert helpers, exceptions from show() are swallowed on API 14 and up, and
        // nothing records whether the picker appeared.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                dialog.setOnShowListener(new DatePickerShowListener());
                dialog.show();
            } catch (Exception e) {
            }
        } else {
            dialog.show();
        }
    }

    /**
     * Time picker that also ignores the isShowing guard. Every branch passes true for
     * is24HourView, so the picker always uses 24-hour mode. The dialog is returned so the caller
     * can restyle or dismiss it later.
     */
    public static TimePickerDialog showTimePickerDialog(Context context, int hourOfDay, int minute,
                                                        final OnDlgTimePickerListener listener) {
        OnTimeSetListener listenerAdapter = new TimePickerListenerAdapter(listener);
        NewTimePickerDialog dialog;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
            dialog = new NewTimePickerDialog(context, R.style.theme_dialog_date_picker_blue,
                    listenerAdapter, hourOfDay, minute, true);
            // The NewTimePickerDialog constructor has just set a title; on API 21 and up it is
            // cleared again so the blue-themed picker shows none.
            dialog.setTitle(null);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上版本主题
            dialog = new NewTimePickerDialog(context, R.style.theme_dialog_date_picker_holo,
                    listenerAdapter, hourOfDay, minute, true);
        } else {
            dialog = new NewTimePickerDialog(context, listenerAdapter, hourOfDay, minute, true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0及以上
            try {
                dialog.setOnShowListener(new TimePickerShowListener());
                dialog.show();
            } catch (Exception e) {
            }
        } else {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 修改dialog的title分割线颜色
     */
    public static void changeTitleDividerColor(AlertDialog dialog) {
        // Needs a dialog whose views exist, since findViewById, getButton and getListView look
        // inside the built content. A null dialog does nothing, and any exception is printed and
        // then ignored.
        if (dialog != null) {
            try {
                // titleDivider is looked up by name at runtime; getIdentifier returns 0 when the
                // platform has no such id, and the null check below covers a lookup that finds
                // nothing.
                int divierId = dialog.getContext().getResources().getIdentifier(
                        "android:id/titleDivider", null, null);
                View divier = dialog.findViewById(divierId);
                if (divier != null) {
                    int dividerColor = dialog.getContext().getResources().getColor(
                            R.color.alert_divider_color);
                    divier.setBackgroundColor(dividerColor);
                }
                // Before API 21 both buttons get the same drawable resource id, which is also used
                // further down as the list selector.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setBackgroundResource(2130837811);
                    }
                    button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                    if (button != null) {
                        button.setBackgroundResource(2130837811);
                    }
                }

                ListView listView = dialog.getListView();
                if (listView != null) {
                    // On API 21 and up the list gets an opaque solid-color divider two pixels high
                    // instead of the themed selector change.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
                        ColorDrawable divier1 = new ColorDrawable(0xffe0e0e0);
                        listView.setDivider(divier1);
                        listView.setDividerHeight(2);
                    } else {
                        listView.setSelector(2130837811);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改datepickerdialog的title分割线颜色
     */
    public static void changeTitleDividerColor(DatePickerDialog dialog) {
        // Besides the title divider and the pre-21 button backgrounds, recolors the selection
        // dividers of the month, day and year spinners through reflection. Each reflective step is
        // tried on its own, so a missing class, id field or NumberPicker field only leaves that
        // part unchanged.
        if (dialog != null) {
            try {
                int dividerColor = dialog.getContext().getResources().getColor(
                        R.color.alert_divider_color);
                // android.R.id.titleDivider
                int divierId = dialog.getContext().getResources().getIdentifier(
                        "android:id/titleDivider", null, null);
                View divier = dialog.findViewById(divierId);
                if (divier != null) {
                    divier.setBackgroundColor(dividerColor);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setBackgroundResource(2130837811);
                    }
                    button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                    if (button != null) {
                        button.setBackgroundResource(2130837811);
                    }
                }

                // com.android.internal.R$id is a hidden platform class; reading its public static
                // int fields gives the view ids the DatePicker layout uses for its spinners.
                Class<?> idClass = null;
                try {
                    idClass = Class.forName("com.android.internal.R$id");
                } catch (ClassNotFoundException e1) {
                }
                Field idFiled = null;
                if (idClass != null) {
                    try {
                        idFiled = idClass.getField("month");
                    } catch (NoSuchFieldException e) {
                    }
                }
                NumberPicker picker = null;
                if (idFiled != null) {
                    try {
                        // The cast assumes the found view is a NumberPicker; a ClassCastException
                        // is not among the caught types, so it falls to the outer catch and ends
                        // all remaining restyling.
                        picker = (NumberPicker) dialog.getDatePicker().findViewById(
                                idFiled.getInt(null));
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
                NumberPicker picker1 = null;
                if (idClass != null) {
                    try {
                        // idFiled is reused for each lookup and reset to null when a field is
                        // missing, so a missing day id cannot fall back to the month id found
                        // above.
                        idFiled = idClass.getField("day");
                    } catch (NoSuchFieldException e) {
                        idFiled = null;
                    }
                }
                if (idFiled != null) {
                    try {
                        picker1 = (NumberPicker) dialog.getDatePicker().findViewById(
                                idFiled.getInt(null));
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
                NumberPicker picker2 = null;
                if (idClass != null) {
                    try {
                        idFiled = idClass.getField("year");
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        idFiled = null;
                    }
                }
                if (idFiled != null) {
                    try {
                        picker2 = (NumberPicker) dialog.getDatePicker().findViewById(
                                idFiled.getInt(null));
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
                // mSelectionDivider is a private NumberPicker field, so it is fetched with
                // getDeclaredField and opened with setAccessible(true) before being replaced.
                Class<?> numberPickerClass = null;
                try {
                    numberPickerClass = Class.forName("android.widget.NumberPicker");
                } catch (ClassNotFoundException e) {
                }
                Field selectionDivider = null;
                if (numberPickerClass != null) {
                    try {
                        selectionDivider = numberPickerClass
                                .getDeclaredField("mSelectionDivider");
                    } catch (NoSuchFieldException e) {
                    }
                }
                if (selectionDivider != null) {
                    // One ColorDrawable in the alert divider color is shared by all three
                    // spinners, and a null spinner is skipped.
                    ColorDrawable colorDrawable = new ColorDrawable(dividerColor);
                    try {
                        selectionDivider.setAccessible(true);
                        if (picker != null) {
                            selectionDivider.set(picker, colorDrawable);
                        }
                        if (picker1 != null) {
                            selectionDivider.set(picker1, colorDrawable);
                        }
                        if (picker2 != null) {
                            selectionDivider.set(picker2, colorDrawable);
                        }
                    } catch (IllegalArgumentException e) {
                    } catch (Resources.NotFoundException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改TimePickerDialog的颜色
     */
    public static void changeTitleDividerColor(TimePickerDialog dialog) {
        // Same restyling for a time picker, but only the hour and minute spinners are recolored,
        // and they are looked up directly on the dialog instead of on an inner DatePicker.
        if (dialog != null) {
            try {
                int dividerColor = dialog.getContext().getResources().getColor(
                        R.color.alert_divider_color);
                // android.R.id.titleDivider
                int divierId = dialog.getContext().getResources().getIdentifier(
                        "android:id/titleDivider", null, null);
                View divier = dialog.findViewById(divierId);
                if (divier != null) {
                    divier.setBackgroundColor(dividerColor);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setBackgroundResource(2130837811);
                    }
                    button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                    if (button != null) {
                        button.setBackgroundResource(2130837811);
                    }
                }

                Class<?> idClass = null;
                try {
                    idClass = Class.forName("com.android.internal.R$id");
                } catch (ClassNotFoundException e1) {
                }
                Field idFiled = null;
                if (idClass != null) {
                    try {
                        idFiled = idClass.getField("hour");
                    } catch (NoSuchFieldException e) {
                    }
                }
                NumberPicker picker = null;
                if (idFiled != null) {
                    try {
                        picker = (NumberPicker) dialog.findViewById(idFiled.getInt(null));
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
                NumberPicker picker1 = null;
                if (idClass != null) {
                    try {
                        // As in the date version, a missing minute id resets idFiled so the hour
                        // id is not reused for the second spinner.
                        idFiled = idClass.getField("minute");
                    } catch (NoSuchFieldException e) {
                        idFiled = null;
                    }
                }
                if (idFiled != null) {
                    try {
                        picker1 = (NumberPicker) dialog.findViewById(idFiled.getInt(null));
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    }
                }

                Class<?> numberPickerClass = null;
                try {
                    numberPickerClass = Class.forName("android.widget.NumberPicker");
                } catch (ClassNotFoundException e) {
                }
                Field selectionDivider = null;
                if (numberPickerClass != null) {
                    try {
                        selectionDivider = numberPickerClass
                                .getDeclaredField("mSelectionDivider");
                    } catch (NoSuchFieldException e) {
                    }
                }
                if (selectionDivider != null) {
                    ColorDrawable colorDrawable = new ColorDrawable(dividerColor);
                    try {
                        selectionDivider.setAccessible(true);
                        if (picker != null) {
                            selectionDivider.set(picker, colorDrawable);
                        }
                        if (picker1 != null) {
                            selectionDivider.set(picker1, colorDrawable);
                        }
                    } catch (IllegalArgumentException e) {
                    } catch (Resources.NotFoundException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback passed to both showCommonDialog overloads, which hand it to their positive and
     * negative button listener objects.
     */
    public interface OnDlgClickListener {
        public void onPositiveClick();
        public void onNegativeClick();
    }

    /**
     * Shared by both showListDialog and both showSingleChoiceDialog overloads.
     */
    public interface OnDlgListItemClickListener {
        public void onListItemClick(int which);
    }

    /**
     * Used by both showMultiChoiceDialog overloads for item toggles; the OK button has its own
     * listener and does not take this callback.
     */
    public interface OnDlgMultiChoiceClickListener {
        public void onClick(int itemIndex, boolean isChecked);
    }

    /**
     * Callback for showDatePickerDialog, reached through DatePickerListenerAdapter.
     */
    public interface OnDlgDatePickerListener {
        public void onDateSeted(DatePicker picker, int year,
                                int monthOfYear, int dayOfMonth);
    }

    /**
     * Callback for showTimePickerDialog, reached through TimePickerListenerAdapter.
     */
    public interface OnDlgTimePickerListener {
        public void onTimeSeted(TimePicker timePicker, int hourOfDay, int minute);
    }

    /**
     * DatePickerDialog that, below API 21, shows the selected date as its title and refreshes it
     * on each change. Its empty onStop override means the base class's stop handling is never
     * called.
     */
    static class NewDatePickerDialog extends DatePickerDialog {
        public NewDatePickerDialog(Context context, OnDateSetListener listener,
                                   int year, int month, int day) {
            super(context, listener, year, month, day);
            // Below API 21 the title is set from the starting date as soon as the dialog is built,
            // before the user touches the picker.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0以下才会执行改方法
                updateTitle(context, year, month, day);
            }

        }
        public NewDatePickerDialog(Context context, int themeResId, OnDateSetListener listener,
                                   int year, int monthOfYear, int dayOfMonth) {
            super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0以下才会执行改方法
                updateTitle(context, year, monthOfYear, dayOfMonth);
            }
        }
        @Override
        protected void onStop() {
        }
        /**
         * Below API 21 this re-initializes the picker with this dialog as its change listener and
         * rewrites the title for the new date; on API 21 and up a change does nothing here.
         */
        @Override
        public void onDateChanged(DatePicker datePicker, int year, int month,
                                  int day) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//5.0以下才会执行改方法
                if (datePicker != null) {
                    datePicker.init(year, month, day, this);
                }
                updateTitle(datePicker.getContext(), year, month, day);
            }
        }
        /**
         * When formatting yields null or an empty string the generic select-date string is used
         * instead; any exception from formatting or setTitle is swallowed, leaving the previous
         * title.
         */
        private void updateTitle(Context context, int year, int month, int day) {
            try {
                String title = formatDate(context, year, month, day);
                if (TextUtils.isEmpty(title)) {
                    setTitle(R.string.str_select_date);
                } else {
                    setTitle(title);
                }
            } catch (Exception e) {
            }
        }
        /**
         * Formats with a pattern read from a string resource in the default locale. month is
         * zero-based as Calendar.MONTH expects, so month 11 with day 3 yields December 3 of the
         * given year. Returns null when the pattern cannot be loaded or parsed, which makes
         * updateTitle fall back.
         */
        private String formatDate(Context context, int year, int month, int day) {
            String date = null;
            java.text.SimpleDateFormat sdf = null;
            try {
                sdf = new java.text.SimpleDateFormat(context.getResources().
                        getString(R.string.str_date_title_year_to_day));
            } catch (Exception e) {
            }
            if (sdf != null) {
                // The Calendar starts at the current instant and only year, month and day are
                // replaced, so the time of day is left as it is; the pattern decides whether any
                // of it appears.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                date = sdf.format(calendar.getTime());
            }
            return date;
        }
    }

    /**
     * TimePickerDialog whose title is set to the please-select-time string by both constructors,
     * with the base onStop left out through an empty override as in NewDatePickerDialog.
     */
    static class NewTimePickerDialog extends TimePickerDialog {
        public NewTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay,
                                   int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
            setTitle(R.string.str_please_select_time);
        }

        public NewTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                                   int hourOfDay, int minute, boolean is24HourView) {
            super(context, themeResId, listener, hourOfDay, minute, is24HourView);
            setTitle(R.string.str_please_select_time);
        }

        @Override
        protected void onStop() {
        }
    }
}
