/*
 * Shows or hides the soft keyboard for a view through InputMethodManager; a null context or view
 * does nothing.
 */
package com.dw.btime.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard for a view. */
public class KeyBoardUtils {

    public static void showSoftKeyBoard(View view) {
        if (view != null) {
            showSoftKeyBoard(view.getContext(), view);
        }
    }

    public static void showSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The view takes focus first, because the input method shows itself for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyBoard(View view) {
        if (view != null) {
            hideSoftKeyBoard(view.getContext(), view);
        }
    }

    public static void hideSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so the view has to be attached to a window for the
            // hide to reach it.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
