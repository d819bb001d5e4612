/*
 * Builds a SpannableString step by step and then shows it in this text view. The text can be given
 * colors, regex highlights, a single image span, and clickable spans that report to one of three
 * listener types. The buffer is created from the current text on the first add, or set by
 * setSpannableString, and it keeps its spans until resetSpannableString. Nothing is displayed
 * until setup() calls setText. Touches go first to the movement method so that clickable spans
 * receive their taps.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.VerticalImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTClickSpanTextView extends MonitorTextView {
    static final String         TAG              = "BTClickSpanTextView";
    private ImageSpan           imageSpan;
    private OnClickableSpanListener clickableSpanListener;
    private OnSpanClickListener spanClickListener;
    private OnNewClickableSpanListener newClickableSpanListener;
    /**
     * A working buffer shared by all add methods. Its spans pile up across calls until it is
     * replaced or reset.
     */
    private SpannableString     spannableText    = null;

    public BTClickSpanTextView(Context context) {
        super(context);
    }

    public BTClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTClickSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnClickableSpanListener(
            OnClickableSpanListener clickableSpanListener) {
        this.clickableSpanListener = clickableSpanListener;
    }

    public void setOnSpanClickListener(OnSpanClickListener spanClickListener) {
        this.spanClickListener = spanClickListener;
    }

    public void setOnNewClickableSpanListener(
            OnNewClickableSpanListener newClickableSpanListener) {
        this.newClickableSpanListener = newClickableSpanListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        MovementMethod method = this.getMovementMethod();
        if (null != method) {
            res = method.onTouchEvent(this, (Spannable) this.getText(), event);
        }

        if (res) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void addForegroundColorSpan(int color, int start, int end, int flag) {
        spannableText = getSpannableString();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, flag);
    }

    public void addBackgroundColorSpan(int color, int start, int end, int flag) {
        spannableText = getSpannableString();
        spannableText.setSpan(new BackgroundColorSpan(color), start, end, flag);
    }

    /**
     * There are three overloads that differ only in which listener the tap reaches. This one
     * reports spanId to OnClickableSpanListener, the next reports this view to
     * OnSpanClickListener, and the third reports spanData to OnNewClickableSpanListener. Each
     * listener is read when the tap happens, so it can be set after the span is added.
     */
    public void addClickableSpan(int color, int start, int end, int flag, final long spanId) {
        spannableText = getSpannableString();
        BTClickableSpan span = new BTClickableSpan(color,  new BTClickableSpan.OnBTClickListener() {
            @Override
            public void onClick() {
                if (clickableSpanListener != null) {
                    clickableSpanListener.onSpanClick(spanId);
                }
            }
        });
        spannableText.setSpan(span, start, end, flag);
    }

    public void addClickableSpan(int color, int start, int end, int flag) {
        spannableText = getSpannableString();
        BTClickableSpan span = new BTClickableSpan(color,  new BTClickableSpan.OnBTClickListener() {
            @Override
            public void onClick() {
                if (spanClickListener != null) {
                    spanClickListener.onSpanClick(BTClickSpanTextView.this);
                }
            }
        });
        spannableText.setSpan(span, start, end, flag);
    }

    public void addClickableSpan(int color, int start, int end, int flag, final Object spanData) {
        spannableText = getSpannableString();
        BTClickableSpan span = new BTClickableSpan(color, new BTClickableSpan.OnBTClickListener() {
            @Override
            public void onClick() {
                if (newClickableSpanListener != null) {
                    newClickableSpanListener.onSpanClick(spanData);
                }
            }
        });
        spannableText.setSpan(span,start,end,flag);
    }

    public void addImageSpan(int drawableId, int start, int end, int flag) {
        spannableText = getSpannableString();
        Drawable drawable = getResources().getDrawable(drawableId);
        // The bounds must be set to the drawable's own size, or the image span draws nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        // Only one image span is kept: a new call removes the previous one before adding its own.
        if (imageSpan != null) {
            spannableText.removeSpan(imageSpan);
        }
        imageSpan = new VerticalImageSpan(drawable);
        spannableText.setSpan(imageSpan, start, end, flag);
    }

    /**
     * Colors every match of regex in the current buffer. For example, "\\d+" on "a12b3" colors
     * ranges 1–3 and 4–5. An invalid pattern is caught and leaves no spans.
     */
    public void addMatcherStr(String regex, int changeColor) {
        spannableText = getSpannableString();
        List<Pair<Integer,Integer>> posList = new ArrayList<Pair<Integer, Integer>>();
        try{
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(spannableText);
            while(matcher.find()) {
                posList.add(new Pair(matcher.start(), matcher.end())) ;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        if(!posList.isEmpty()) {
            for(int i=0; i<posList.size(); ++i) {
                // Stops at the first range that ends past the buffer's length; ranges before it
                // are still colored.
                if(posList.get(i).second > spannableText.length()) {
                    break;
                }
                ForegroundColorSpan tempSpan = new ForegroundColorSpan(changeColor);
                spannableText.setSpan(tempSpan, posList.get(i).first, posList.get(i).second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Creates the buffer from the currently displayed text on first use; later calls return the
     * same buffer.
     */
    private SpannableString getSpannableString() {
        if (spannableText == null) {
            spannableText = new SpannableString(this.getText());
        }
        return spannableText;
    }

    /**
     * Replaces the buffer, dropping any spans added so far, so this call has to come before the
     * add methods.
     */
    public void setSpannableString(String text) {
        spannableText = new SpannableString(text);
    }

    /**
     * Shows the buffer. With smile true, the text is first run through SmileyParser, sized by the
     * community_smile_reply_width dimension.
     */
    public void setup(boolean smile) {
        if (smile) {
            setText(SmileyParser.getInstance().addSmileySpans(getContext(), spannableText, false,
                    getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width)));
        } else {
            setText(spannableText);
        }
    }

    /**
     * The next add method will rebuild the buffer from whatever text is displayed at that point.
     */
    public void resetSpannableString() {
        if (spannableText != null) {
            spannableText = null;
        }
    }

    public interface OnSpanClickListener {
        void onSpanClick(View view);
    }

    public interface OnClickableSpanListener {
        void onSpanClick(long spanId);
    }

    public interface OnNewClickableSpanListener {
        void onSpanClick(Object spanData);
    }
}
