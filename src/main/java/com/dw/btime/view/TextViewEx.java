/*
 * Sets text with smiley images added and routes taps on clickable spans itself. onTouchEvent maps
 * the touch point to a character offset in the laid-out text; a down or up that lands on a
 * ClickableSpan is consumed, and the span is clicked on the up. Other touches fall through to
 * TextView's own handling.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.SmileyParser;

/**
 * A TextView that shows smileys in its text and lets a tap on a clickable span (a name, a link)
 * reach that span, while taps elsewhere still go to the view's own click listener.
 */
public class TextViewEx extends TextView {
    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBTText(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        int action = event.getAction();
        if (text instanceof Spanned && layout != null
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {
            // Converts view coordinates to layout coordinates by removing the padding and adding
            // the scroll.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = layout.getLineForVertical(y);
            // Checks the line's horizontal bounds because getOffsetForHorizontal returns the
            // nearest character even for a tap past the end of a short line.
            if (x >= layout.getLineLeft(line) && x <= layout.getLineRight(line)) {
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] spans = ((Spanned) text).getSpans(off, off, ClickableSpan.class);
                if (spans.length > 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(this);
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
