/*
 * Each display overload turns its scroll state into one flag, and show applies it: the line is
 * visible when scrolled away from the top and gone otherwise. The init methods set a state
 * directly, and a null line is ignored everywhere.
 */
package com.dw.btime.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

/** The thin line under a title bar: hidden while the content is at its top, shown once it scrolls. */
public class BtBottomLineHelper {

    public static void initTitleBarBottomLineGone(View line) {
        if (line != null) line.setVisibility(View.GONE);
    }

    public static void initTitleBarBottomLineVisible(View line) {
        if (line != null) line.setVisibility(View.VISIBLE);
    }

    private static void show(boolean scrolled, View line) {
        if (scrolled) {
            if (line != null) line.setVisibility(View.VISIBLE);
        } else {
            if (line != null) line.setVisibility(View.GONE);
        }
    }

    public static void displayTitleBarBottomLine(int scrollY, View line) {
        show(scrollY > 0, line);
    }

    public static void displayTitleBarBottomLine(int l, int t, int oldL, int oldT, View line) {
        // Only the new top offset t decides.
        show(t > 0, line);
    }

    public static void displayTitleBarBottomLine(AbsListView list, View line) {
        if (list == null) {
            return;
        }
        View first = list.getChildAt(0);
        // Counts as scrolled once the first visible row isn't row 0, or row 0's top has moved
        // above the top padding.
        show(list.getFirstVisiblePosition() > 0 || (first != null && first.getTop() < list.getPaddingTop()), line);
    }

    public static void displayTitleBarBottomLine(RecyclerView list, View line) {
        if (list == null) {
            return;
        }
        // canScrollVertically(-1) is true while content remains above, that is, while the list is
        // away from its top.
        show(list.canScrollVertically(-1), line);
    }
}
