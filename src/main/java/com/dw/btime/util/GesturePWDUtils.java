/*
 * Keeps the gesture lock's pattern string, on/off flag, failed-try count and unlock state in a
 * private SharedPreferences file, while whether the unlock screen is showing lives only in memory.
 */
package com.dw.btime.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.LockPatternView;

import java.util.List;

/** The gesture password: the pattern, whether it is on, failed tries and the unlock screen state. */
public class GesturePWDUtils {
    private static final String PREF = "gesture_pwd";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_OPEN = "open";
    private static final String KEY_TRY = "try_count";
    private static final String KEY_STATE = "unlock_state";
    /**
     * Held in memory only, not in preferences. It is volatile so that a write on one thread is
     * seen by reads on others.
     */
    private static volatile boolean unlockShow;

    private static SharedPreferences sp() {
        return BTEngine.singleton().getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** The cells' indexes (row * 3 + column) in drawing order, e.g. "0148". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Each cell of the 3x3 grid gives one digit from 0 to 8. For example, the cells (0,0),
            // (1,1) and (2,2) give "048".
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public static String getGesturePWD() {
        // Null when no pattern has been set.
        return sp().getString(KEY_PWD, null);
    }

    public static void setGesturePWD(String pwd) {
        sp().edit().putString(KEY_PWD, pwd).apply();
    }

    public static boolean isGesturePWDOpen() {
        return sp().getBoolean(KEY_OPEN, false);
    }

    public static void setGesturePWDOpen(boolean open) {
        sp().edit().putBoolean(KEY_OPEN, open).apply();
    }

    public static int getGestureUnlockTryCount() {
        return sp().getInt(KEY_TRY, 0);
    }

    public static void setGestureUnlockTryCount(int count) {
        sp().edit().putInt(KEY_TRY, count).apply();
    }

    public static int getGesturePWDUnlockState() {
        return sp().getInt(KEY_STATE, 0);
    }

    public static void setGesturePWDUnlockState(int state) {
        sp().edit().putInt(KEY_STATE, state).apply();
    }

    public static boolean isGesturePWDUnlockShow() {
        return unlockShow;
    }

    public static void setGesturePWDUnlockShow(boolean show) {
        unlockShow = show;
    }

    public static void clearGestureData() {
        // Removes every key of this file, so the pattern, flag, count and state read back as null,
        // false, 0 and 0. The in-memory screen flag is reset as well.
        sp().edit().clear().apply();
        unlockShow = false;
    }
}
