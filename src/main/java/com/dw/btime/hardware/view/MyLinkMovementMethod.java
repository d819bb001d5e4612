/*
 * Handles touches on link spans in a TextView. A press shades the touched link grey and selects
 * its text; lifting the finger runs the link's click; moving or cancelling drops the selection.
 * Touches that hit a link are consumed. All others return false without going through the parent
 * class's touch handling.
 */
package com.dw.btime.hardware.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyLinkMovementMethod extends LinkMovementMethod {
    private static MyLinkMovementMethod instance;

    public MyLinkMovementMethod() {
        super();
    }

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new MyLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding scroll. A tap at y 40 with top padding 10 and scroll 100 lands at
            // layout y 130.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Start and end are both the offset, so this finds the clickable spans covering that
            // character; only the first one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                // On release the link's click runs first; then a transparent span is laid over its
                // range and the selection is removed.
                if (action == MotionEvent.ACTION_UP) {
                    //表示触摸事件抬起
                    link[0].onClick(widget);
                    //消除背景色
                    buffer.setSpan(new BackgroundColorSpan(0x00000000), buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    //表示触摸事件向下
                    buffer.setSpan(new BackgroundColorSpan(0xff888888), buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                } else if (action == MotionEvent.ACTION_MOVE) {
                    //表示触摸事件移动
                    buffer.setSpan(new BackgroundColorSpan(0x00000000), buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                }
                // Returning true consumes every down, move and up that lands on a link.
                return true;
            } else {
                // A press that drifts off every link drops any selection and press shading left
                // over from an earlier press.
                clearPressedBackground(buffer);
                Selection.removeSelection(buffer);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearPressedBackground(buffer);
            Selection.removeSelection(buffer);
        }
        return false;
    }

    /**
     * Removes only background spans with the exact grey used for pressing; the transparent spans
     * laid on release or move are left in place.
     */
    private static void clearPressedBackground(Spannable buffer) {
        BackgroundColorSpan[] spans = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : spans) {
            if (span.getBackgroundColor() == 0xff888888) {
                buffer.removeSpan(span);
            }
        }
    }

}
