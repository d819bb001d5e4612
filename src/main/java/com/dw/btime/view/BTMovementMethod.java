/*
 * Turns taps on spans inside a TextView into link clicks and reports them to a listener.
 * onTouchEvent maps the touch point to a text offset and records the time of an ACTION_DOWN that
 * lands on a span. On an ACTION_UP within 500 ms it runs a BTClickableSpan's own onClick and
 * passes the span to dispatchLinkClick. dispatchLinkClick either forwards a URLSpan's stored URL
 * or sorts the span's visible text into email, web URL or phone, then notifies the newest
 * listener. getInstance hands out one shared instance, so every TextView given it shares the
 * listeners and the touch time.
 */
package com.dw.btime.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dw.btime.util.RegexUtils;

import java.util.ArrayList;
import java.util.List;

public class BTMovementMethod extends LinkMovementMethod {
    static final String TAG = "BTMovementMethod";
    /**
     * Kept in insertion order without duplicates; dispatchLinkClick calls only the last entry, so
     * a later add shadows earlier listeners until it is removed.
     */
    private List<OnBTMovementListener> listeners = new ArrayList<>();
    /**
     * Time of the last ACTION_DOWN that hit a span, compared on UP/CANCEL to tell a tap from a
     * press held 500 ms or more.
     */
    private long lastTouchTime;

    /**
     * Null is ignored, and so is a listener already present by equals, so a repeat add never moves
     * a listener to the end.
     */
    public void addOnBTMovementListener(OnBTMovementListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeOnBTMovementListener(OnBTMovementListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public interface OnBTMovementListener {
        /**
         * 当点击链接
         *
         * @param link    如果是可见的链接。那么就返回可点击的Text，否则为null
         * @param linkType 链接的类型
         * @param rawLink   载体保存的真实的链接
         */
        void onLinkClicked(String link, LinkType linkType, String rawLink);
    }

    @Override
    public boolean canSelectArbitrarily() {
        return super.canSelectArbitrarily();
    }

    /**
     * Only DOWN, UP and CANCEL are handled; other actions, and any touch whose handling throws,
     * return false. True is returned only for a timely UP or CANCEL over a span, which consumes
     * the event.
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_CANCEL) {
            try {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts view coordinates to layout coordinates, e.g. x=50 with 10 px left
                // padding and 30 px scroll gives layout x=70.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at off matches spans that start, end or contain that offset;
                // only the first span returned is used.
                ClickableSpan[] link = buffer.getSpans(off, off,
                        ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP ||
                            action == MotionEvent.ACTION_CANCEL) {
                        boolean clicked = false;
                        // Example: DOWN at 1000 ms and UP at 1400 ms give 400, a click; UP at 1500
                        // ms gives 500, no click.
                        if ((System.currentTimeMillis() - lastTouchTime) < 500) {
                            //在指定时间内完事
                            clicked = true;
                        }
                        if (clicked) {
                            String rawLink = null;
                            // A CANCEL inside the window skips onClick and dispatch but still
                            // returns true.
                            if (link[0] instanceof BTClickableSpan) {
                                if (action == MotionEvent.ACTION_UP) {
                                    link[0].onClick(widget);
                                }
                            } else if (link[0] instanceof URLSpan) {
                                // A stored URL becomes rawLink, which makes dispatchLinkClick skip
                                // classifying the text; other span types leave rawLink null.
                                rawLink = ((URLSpan) link[0]).getURL();
                            }

                            if (action == MotionEvent.ACTION_UP) {
                                dispatchLinkClick(link[0], buffer, rawLink);
                            }

                            return true;
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        lastTouchTime = System.currentTimeMillis();
                    }
                } else {
                    // A touch on no span clears any selection in the buffer.
                    Selection.removeSelection(buffer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * With rawLink present, link stays null and linkType NONE. Otherwise the span text is tested
     * against email, then web URL or IP address, then phone, and the first match wins.
     */
    private void dispatchLinkClick(ClickableSpan span, Spannable buffer, String rawLink) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        String link = null;
        LinkType linkType = LinkType.NONE;
        if (TextUtils.isEmpty(rawLink)) {
            link = getSpanText(span, buffer);
            if (!TextUtils.isEmpty(link)) {
                if (RegexUtils.EMAIL_ADDRESS.matcher(link).matches()) {
                    linkType = LinkType.EMAIL_ADDRESS;
                } else if (Patterns.WEB_URL.matcher(link.toLowerCase()).matches() ||
                        RegexUtils.IP_ADDRESS.matcher(link).matches()) {
                    linkType = LinkType.WEB_URL;
                    if (!link.toLowerCase().startsWith("http://")
                            && !link.toLowerCase().startsWith("https://")
                            && !link.toLowerCase().startsWith("rtsp://")) {
                        link = "http://" + link;
                    }
                } else if (RegexUtils.PHONE.matcher(link).matches()) {
                    linkType = LinkType.PHONE;
                }
            }
        }
        if (listeners != null && !listeners.isEmpty()) {
            // Only the most recently added listener receives the callback.
            listeners.get(listeners.size() - 1).onLinkClicked(link, linkType, rawLink);
        }
    }

    /**
     * Returns "" when span or buffer is null or when the lookup throws, for example when the span
     * is not attached and its start and end are -1.
     */
    private String getSpanText(ClickableSpan span, Spannable buffer) {
        String text = "";
        if (span != null && buffer != null) {
            try {
                int start = buffer.getSpanStart(span);
                int end = buffer.getSpanEnd(span);
                CharSequence cs = buffer.subSequence(start, end);
                if (cs != null) {
                    text = cs.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    private static BTMovementMethod sInstance;
    /**
     * Created lazily with no locking; all callers share its listener list and touch time.
     */
    public static BTMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new BTMovementMethod();
        }
        return sInstance;
    }

    /**
     * Category reported to listeners; NONE when rawLink is set or the text matches no pattern.
     */
    public enum LinkType {
        PHONE,
        WEB_URL,
        EMAIL_ADDRESS,
        NONE,
    }
}
