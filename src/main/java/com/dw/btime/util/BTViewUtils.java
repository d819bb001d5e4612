/*
 * Static helpers for visibility, text, text size, empty-state content, title-bar colours and
 * ready-made animations; most of them return quietly on a null view. They keep no state except the
 * base text sizes remembered for font scaling. The visible and gone switches used throughout come
 * from the parent ViewUtils. Every empty-view variant passes its arguments to showEmptyView, which
 * picks the prompt text, the icon and whether a tap is accepted.
 */
package com.dw.btime.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;

import java.io.File;

/**
 * View helpers shared by the screens: visibility, the common empty/error view, title bar looks,
 * text measuring and click throttling.
 */
public class BTViewUtils extends ViewUtils {

    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setViewEnable(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    public static void displayLoading(View progress, boolean show) {
        if (show) {
            setViewVisible(progress);
        } else {
            setViewGone(progress);
        }
    }

    public static void setTextView(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        // Null or empty text clears the view and hides it, so a hidden label never keeps old text;
        // any other text shows it.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            setViewGone(textView);
        } else {
            textView.setText(text);
            setViewVisible(textView);
        }
    }

    /** Text is this much larger while the large-font setting is on. */
    private static final float LARGE_FONT_SCALE = 1.2f;
    /**
     * Keyed by view and holding the size each view had when first scaled, so repeated calls don't
     * compound; weak keys let views that are gone be collected without removal here.
     */
    private static final java.util.Map<TextView, Float> baseTextSizes = new java.util.WeakHashMap<>();

    /** Scales a text view (or each one inside a group) from its first-seen size by the large-font setting. */
    public static void updateTextSizeAfterFontChange(View view) {
        updateTextSizeAfterFontChange(view, LARGE_FONT_SCALE);
    }

    /** As above, with the given scale for the large-font setting. */
    public static void updateTextSizeAfterFontChange(View view, float scale) {
        // Groups are walked recursively, and only the text views inside them are resized.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateTextSizeAfterFontChange(group.getChildAt(i), scale);
            }
            return;
        }
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        Float base = baseTextSizes.get(textView);
        // Example: a 30 px view records 30; with large font on, it becomes 36 px, a second call
        // still gives 36, and turning the setting off restores 30. A size set by the caller later
        // is replaced by the recorded base.
        if (base == null) {
            base = textView.getTextSize();
            baseTextSizes.put(textView, base);
        }
        // The setting is read on every call, so calling again after it changes applies the new
        // state.
        boolean large = BTEngine.singleton().getConfig().isLargeFont();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, large ? base * scale : base);
    }

    public static void moveListViewToTop(AbsListView listView) {
        if (listView == null) {
            return;
        }
        // A ListView jumps straight to row 0; any other list first starts a smooth scroll toward 0
        // and then selects row 0.
        if (listView instanceof ListView) {
            ((ListView) listView).setSelection(0);
        } else {
            listView.smoothScrollToPosition(0);
            listView.setSelection(0);
        }
    }

    public static void moveRecyclerListViewToTop(RecyclerView listView) {
        if (listView != null) {
            listView.scrollToPosition(0);
        }
    }

    // ---- the common empty view: a prompt text (R.id.tv_empty_prompt) and an icon (R.id.empty_iv)

    public static void setEmptyViewVisible(View emptyView, Context context, boolean visible, boolean netError) {
        // A null text falls back to the network-error or no-data prompt.
        setEmptyViewVisible(emptyView, context, visible, netError, null);
    }

    public static void setEmptyViewVisible(View emptyView, Context context, boolean visible, boolean netError, String text) {
        showEmptyView(emptyView, context, visible, netError, text, 0, true, null);
    }

    public static void setEmptyViewVisibleV2(View emptyView, Context context, boolean visible, boolean netError, String text, int iconId) {
        // Same as setEmptyViewVisibleWithIcon, with the text and icon arguments in the other
        // order.
        showEmptyView(emptyView, context, visible, netError, text, iconId, true, null);
    }

    public static void setEmptyViewVisibleWithIcon(View emptyView, Context context, boolean visible, boolean netError, int iconId, String text) {
        showEmptyView(emptyView, context, visible, netError, text, iconId, true, null);
    }

    public static void setEmptyViewVisibleWithoutIcon(View emptyView, Context context, boolean visible, boolean netError, String text) {
        // The icon view is hidden instead of shown.
        showEmptyView(emptyView, context, visible, netError, text, 0, false, null);
    }

    public static void setClickableEmptyViewVisible(View emptyView, Context context, boolean visible, boolean netError,
                                                    String text, View.OnClickListener listener) {
        // The listener takes effect only when netError is true.
        showEmptyView(emptyView, context, visible, netError, text, 0, true, listener);
    }

    public static void setClickableEmptyViewVisibleV2(View emptyView, Context context, boolean visible, boolean netError,
                                                      String text, View.OnClickListener listener, int iconId) {
        showEmptyView(emptyView, context, visible, netError, text, iconId, true, listener);
    }

    private static void showEmptyView(View emptyView, Context context, boolean visible, boolean netError,
                                      String text, int iconId, boolean showIcon, View.OnClickListener listener) {
        if (emptyView == null) {
            return;
        }
        // Hiding only sets the view gone; its text, icon and listener stay as they were.
        if (!visible) {
            setViewGone(emptyView);
            return;
        }
        TextView prompt = emptyView.findViewById(R.id.tv_empty_prompt);
        if (prompt != null && context != null) {
            // The text is chosen in order: the caller's text, then the network-error string when
            // netError, then the no-data string; nothing changes when the prompt view or the
            // context is missing.
            if (!TextUtils.isEmpty(text)) {
                prompt.setText(text);
            } else if (netError) {
                prompt.setText(R.string.err_network);
            } else {
                prompt.setText(R.string.empty_prompt_no_data);
            }
        }
        View icon = emptyView.findViewById(R.id.empty_iv);
        if (icon != null) {
            if (!showIcon) {
                setViewGone(icon);
            } else {
                // An icon id of 0 keeps whatever image the layout has, and an icon view that isn't
                // an ImageView is only shown.
                if (iconId != 0 && icon instanceof ImageView) {
                    ((ImageView) icon).setImageResource(iconId);
                }
                setViewVisible(icon);
            }
        }
        // A listener is installed only when one is given and netError is true; otherwise any
        // earlier one is removed and clickable is turned off, since setting a listener also makes
        // a view clickable, so a reused empty view keeps no stale handler.
        if (listener != null && netError) {
            emptyView.setOnClickListener(listener);
        } else {
            emptyView.setOnClickListener(null);
            emptyView.setClickable(false);
        }
        setViewVisible(emptyView);
    }

    // ---- title bar looks

    public static void setTitleBarLeftBg(TextView view) {
        if (view != null) {
            // Resource 0 removes any background; the text takes the tab colour.
            view.setBackgroundResource(0);
            view.setTextColor(view.getResources().getColor(R.color.G1_tab_or_titlebar));
        }
    }

    public static void setTitleBarRightBg(TextView view) {
        if (view != null) {
            view.setBackgroundResource(R.drawable.bg_title_bar_right);
            view.setTextColor(Color.WHITE);
        }
    }

    public static void setTitleBarRightTextColor(TextView view, int color) {
        if (view != null) {
            view.setBackgroundResource(0);
            view.setTextColor(color);
        }
    }

    public static void updateLoginTitleBar(Context context, View titleBar) {
        if (titleBar != null && context != null) {
            titleBar.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    public static void setLittleRedCountBg(TextView view, int count) {
        if (view == null) {
            return;
        }
        // one digit keeps the round dot; wider counts get the stretched one
        view.setBackgroundResource(count > 9 ? R.drawable.bg_little_red_count_long : R.drawable.bg_little_red_count);
    }

    /** Lets a text view use as many lines as its text needs, ending with an ellipsis if it is capped. */
    public static void adjustTextViewLines(TextView textView) {
        if (textView == null) {
            return;
        }
        // Before the first layout getLayout returns null, which lands in the else branch and lifts
        // the cap. Example: 5 laid-out lines with max 3 get an end ellipsis, while 2 lines with
        // max 3 get the cap raised to Integer.MAX_VALUE; a max of 0 or below also lifts it.
        Layout layout = textView.getLayout();
        int max = textView.getMaxLines();
        if (layout != null && max > 0 && layout.getLineCount() > max) {
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    public static boolean isFontDownloaded(String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(dir, fileName);
        // A zero-length file counts as not downloaded, as does a directory with that name.
        return file.exists() && file.isFile() && file.length() > 0;
    }

    // ---- animations

    public static AlphaAnimation alphaIn(long duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        // fillAfter keeps the view at the end alpha after the animation finishes, instead of
        // returning to its own alpha.
        animation.setFillAfter(true);
        return animation;
    }

    public static AlphaAnimation alphaOut(long duration) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    public static AnimationSet transInAnimSetBottom() {
        AnimationSet set = new AnimationSet(true);
        // Y goes from 1 to 0 of the view's own height, so it starts one full height below its
        // place and slides up in 300 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        set.addAnimation(animation);
        return set;
    }

    public static AnimationSet transOutAnimSetBottom() {
        AnimationSet set = new AnimationSet(true);
        // The reverse: from its place to one own height below, in 300 ms, with no fillAfter set on
        // the set.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(300);
        set.addAnimation(animation);
        return set;
    }
}
