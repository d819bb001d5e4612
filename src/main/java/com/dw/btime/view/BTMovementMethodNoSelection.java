/*
 * Turns taps on spans inside a TextView into link clicks, counting only touches that land on the
 * characters themselves and never touching the selection. onTouchEvent rejects touches below the
 * hit line or to the right of the hit character. It records the time of an ACTION_DOWN over a
 * span, and on an ACTION_UP within 500 ms runs a BTClickableSpan's onClick and hands the span to
 * dispatchLinkClick. dispatchLinkClick forwards a URLSpan's URL or classifies the span text, then
 * notifies the newest listener. getInstance shares one instance, with its listeners and touch
 * time, among all callers.
 */
package com.dw.btime.view;

import android.text.Layout;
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

public class BTMovementMethodNoSelection extends LinkMovementMethod {
    static final String TAG = "BTMovementMethodNoSelection";
    /**
     * Insertion-ordered, duplicate-free; only the last entry is called back.
     */
    private List<OnBTMovementListener> listeners = new ArrayList<>();
    /**
     * Set only by an ACTION_DOWN that hits a span left of the character's right edge.
     */
    private long lastTouchTime;

    /**
     * Null and already-registered listeners (by equals) are ignored, so a repeat add does not move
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
     * Handles DOWN, UP and CANCEL only; anything else, a miss, a CANCEL or an exception returns
     * false. Misses leave the selection untouched.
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
                // Subtracting padding and adding scroll moves the touch into layout coordinates,
                // e.g. x=50, padding 10, scroll 30 gives 70.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);

                // getLineForVertical clamps to the last line, so a touch below the text still maps
                // to it. This test rejects such a touch, e.g. last line bottom 120 and y=150.
                if (y > layout.getLineBottom(line)) {
                    return false;
                }
                int off = layout.getOffsetForHorizontal(line, x);

                //取触点所在字符的右边界，触点超出文字范围时不算点击
                int endOff;
                // At the end of the buffer there is no next character, so the range has zero
                // width.
                if (off < buffer.length()) {
                    endOff = off + 1;
                } else {
                    endOff = off;
                }

                // Leading and trailing x of the touched character.
                float si = layout.getPrimaryHorizontal(off);
                float ei = layout.getPrimaryHorizontal(endOff);

                // When endOff is the first offset of the next line, its position is measured on
                // that line and can fall left of si. The full line width is then used as the
                // limit.
                if (ei < si) {
                    ei = layout.getLineWidth(line);
                }

                // Spans overlapping the touched character rather than one point.
                ClickableSpan[] link = buffer.getSpans(off, endOff,
                        ClickableSpan.class);

                if (link.length != 0) {
                    // Example: si=40, ei=52, touch at x=60 lies past the character and is ignored,
                    // including on DOWN, so lastTouchTime is not refreshed.
                    if(x <= ei) {
                        if (action == MotionEvent.ACTION_UP ||
                                action == MotionEvent.ACTION_CANCEL) {
                            boolean clicked = false;
                            // A CANCEL is not consumed and never clicks.
                            if (action == MotionEvent.ACTION_CANCEL) {
                                return false;
                            }
                            if ((System.currentTimeMillis() - lastTouchTime) < 500) {
                                //在指定时间内完事
                                clicked = true;
                            }
                            if (clicked) {
                                String rawLink = null;
                                if (link[0] instanceof BTClickableSpan) {
                                    // The span's own onClick runs before listeners are notified.
                                    link[0].onClick(widget);
                                } else if (link[0] instanceof URLSpan) {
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
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * With rawLink present, link stays null and linkType NONE. Otherwise the span text is tried as
     * email, then web URL or IP address, then phone, and the first match wins.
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
            // Only the most recently added listener is called.
            listeners.get(listeners.size() - 1).onLinkClicked(link, linkType, rawLink);
        }
    }

    /**
     * Yields "" for a null span or buffer, or when the range lookup throws, e.g. a detached span
     * whose start and end are -1.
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

    private static BTMovementMethodNoSelection sInstance;
    /**
     * Lazy and unsynchronized; every caller shares the same listeners and lastTouchTime.
     */
    public static BTMovementMethodNoSelection getInstance() {
        if (sInstance == null) {
            sInstance = new BTMovementMethodNoSelection();
        }
        return sInstance;
    }

    /**
     * NONE is sent when rawLink is set or no pattern matches.
     */
    public enum LinkType {
        PHONE,
        WEB_URL,
        EMAIL_ADDRESS,
        NONE,
    }
}
