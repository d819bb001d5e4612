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
public class BTViewUtils {

    /** Clicks on one internal listener closer together than this are dropped. */
    private static final long DEF_CLICK_INTERVAL = 500L;

    public static void setViewGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setViewVisible(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setViewInVisible(View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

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
    private static final java.util.Map<TextView, Float> baseTextSizes = new java.util.WeakHashMap<>();

    /** Scales a text view from its first-seen size by the current large-font setting. */
    public static void updateTextSizeAfterFontChange(TextView textView) {
        if (textView == null) {
            return;
        }
        Float base = baseTextSizes.get(textView);
        if (base == null) {
            base = textView.getTextSize();
            baseTextSizes.put(textView, base);
        }
        boolean large = BTEngine.singleton().getConfig().isLargeFont();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, large ? base * LARGE_FONT_SCALE : base);
    }

    public static void moveListViewToTop(AbsListView listView) {
        if (listView == null) {
            return;
        }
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

    private static final View.OnTouchListener TOUCH_TRUE = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private static final View.OnTouchListener TOUCH_FALSE = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    public static void setOnTouchListenerReturnTrue(View view) {
        if (view != null) {
            view.setOnTouchListener(TOUCH_TRUE);
        }
    }

    public static void setOnTouchListenerReturnFalse(View view) {
        if (view != null) {
            view.setOnTouchListener(TOUCH_FALSE);
        }
    }

    public static View.OnClickListener createInternalClickListener(View.OnClickListener listener) {
        return createInternalClickListener(listener, DEF_CLICK_INTERVAL);
    }

    /** Wraps a listener so that repeated clicks within {@code interval} ms reach it only once. */
    public static View.OnClickListener createInternalClickListener(final View.OnClickListener listener, final long interval) {
        return new View.OnClickListener() {
            private long lastClick;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (lastClick != 0 && now - lastClick < interval) {
                    return;
                }
                lastClick = now;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }

    public static boolean isTouchInView(MotionEvent ev, View view) {
        if (ev == null || view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        Rect rect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    // ---- the common empty view: a prompt text (R.id.tv_empty_prompt) and an icon (R.id.empty_iv)

    public static void setEmptyViewVisible(View emptyView, Context context, boolean visible, boolean netError) {
        setEmptyViewVisible(emptyView, context, visible, netError, null);
    }

    public static void setEmptyViewVisible(View emptyView, Context context, boolean visible, boolean netError, String text) {
        showEmptyView(emptyView, context, visible, netError, text, 0, true, null);
    }

    public static void setEmptyViewVisibleV2(View emptyView, Context context, boolean visible, boolean netError, String text, int iconId) {
        showEmptyView(emptyView, context, visible, netError, text, iconId, true, null);
    }

    public static void setEmptyViewVisibleWithIcon(View emptyView, Context context, boolean visible, boolean netError, int iconId, String text) {
        showEmptyView(emptyView, context, visible, netError, text, iconId, true, null);
    }

    public static void setEmptyViewVisibleWithoutIcon(View emptyView, Context context, boolean visible, boolean netError, String text) {
        showEmptyView(emptyView, context, visible, netError, text, 0, false, null);
    }

    public static void setClickableEmptyViewVisible(View emptyView, Context context, boolean visible, boolean netError,
                                                    String text, View.OnClickListener listener) {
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
        if (!visible) {
            setViewGone(emptyView);
            return;
        }
        TextView prompt = emptyView.findViewById(R.id.tv_empty_prompt);
        if (prompt != null && context != null) {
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
                if (iconId != 0 && icon instanceof ImageView) {
                    ((ImageView) icon).setImageResource(iconId);
                }
                setViewVisible(icon);
            }
        }
        if (listener != null && netError) {
            emptyView.setOnClickListener(createInternalClickListener(listener));
        } else {
            emptyView.setOnClickListener(null);
            emptyView.setClickable(false);
        }
        setViewVisible(emptyView);
    }

    // ---- title bar looks

    public static void setTitleBarLeftBg(TextView view) {
        if (view != null) {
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

    // ---- measuring

    public static int measureTextViewHeight(Context context, CharSequence text, float textSizeSp, int width) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        return measureTextViewHeight(textView, width);
    }

    public static int measureTextViewHeight(TextView textView, int width) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);
        return textView.getMeasuredHeight();
    }

    public static int measureTextViewWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        CharSequence text = textView.getText();
        return (int) Math.ceil(textView.getPaint().measureText(text == null ? "" : text.toString()))
                + textView.getPaddingLeft() + textView.getPaddingRight();
    }

    public static int measureTextViewWidth(Context context, String text, float textSizeSp) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setText(text);
        return measureTextViewWidth(textView);
    }

    public static int[] measureView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /** Lets a text view use as many lines as its text needs, ending with an ellipsis if it is capped. */
    public static void adjustTextViewLines(TextView textView) {
        if (textView == null) {
            return;
        }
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
        return file.exists() && file.isFile() && file.length() > 0;
    }

    // ---- animations

    public static AlphaAnimation alphaIn(long duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    public static AlphaAnimation alphaOut(long duration) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    public static Animation transInAnimSetBottom() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        return animation;
    }

    public static Animation transOutAnimSetBottom() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(300);
        return animation;
    }
}
