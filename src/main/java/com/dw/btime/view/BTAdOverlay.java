/*
 * Shows a full-screen ad overlay image supplied by the engine's AdScreenMgr, records show, click
 * and skip counts plus analytics, and hides itself after a timeout or a tap. onFinishInflate finds
 * the image view and attaches the touch listener. onStart must then be called for each screen: it
 * fetches the overlay, its touch rects and its present duration, loads and scales the image,
 * converts the rects to pixels, makes the view visible and schedules message 1. The touch listener
 * hit-tests ACTION_DOWN points against the rects, logs and counts the tap, notifies the listener
 * and usually posts message 1 after 100 ms. Message 1 hides the view with a fade and clears the
 * shared OverlayHelper flag.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.bravero.webser.ad.api.AdOverlay;
import com.dw.btime.dto.ad.AdOverlayRectUrl;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BTAdOverlay extends RelativeLayout implements Animation.AnimationListener {
    private RelativeLayout                  rootLayout;
    private ImageView                       overlayImage;
    private OnOverlayClickListener          overlayClickListener;

    private int                             screenIndex;
    private List<AdOverlayRectUrl>          touchRects;
    /**
     * Set after the first tap that hits a rect with a parseable URL, so later ACTION_DOWNs are
     * ignored; onStart resets it for the next screen.
     */
    private volatile boolean                clicked;
    private Animation                       fadeOutAnimation;
    /**
     * Message what 1 is the only message handled, and it means "hide with animation". Both the
     * present-duration timeout and a tap post it, and each path removes any pending copy first so
     * only one is queued.
     */
    private Handler                         handler                 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateVisibility(false, true);
            }
        }
    };
    /**
     * Delay in milliseconds before message 1 auto-hides the overlay; zero or less means no timed
     * hide.
     */
    private int                             presentDuration;
    private AdOverlay                       overlay;
    private String                          adKey;
    /**
     * Start timestamp of the current showing; the Close_Ad and Click events report
     * System.currentTimeMillis() minus this as elapsed milliseconds.
     */
    private long                            showTime;
    private String                          trackKey;


    public BTAdOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows or hides the view and keeps OverlayHelper.isHasAdOverlay in step with it. The
     * listener's onOverlayShow or onOverlayDismiss fires on every call, even when the visibility
     * was already in the requested state.
     */
    private void updateVisibility(boolean visible, boolean animated) {
        if (visible) {
            if (getVisibility() == INVISIBLE || getVisibility() == GONE) {
                setVisibility(VISIBLE);
            }
            com.dw.btime.util.OverlayHelper.isHasAdOverlay = true;
            if (overlayClickListener != null) {
                overlayClickListener.onOverlayShow();
            }
        } else {
            if (getVisibility() == VISIBLE) {
                clearAnimation();
                if (animated) {
                    startAnimation(fadeOutAnimation);
                }
                setVisibility(View.GONE);
            }
            com.dw.btime.util.OverlayHelper.isHasAdOverlay = false;
            if (overlayClickListener != null) {
                overlayClickListener.onOverlayDismiss();
            }
        }
    }

    public void setOnOverlayClickListener(OnOverlayClickListener listener) {
        overlayClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run once after inflation; onStart and the touch listener rely on
        // overlayImage and rootLayout being set here.
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        overlayImage = (ImageView) findViewById(R.id.iv_overlay);
        overlayImage.setOnTouchListener(touchListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener touchListener = new OnTouchListener() {

        // Returns true for every event so the image consumes all touches, but only ACTION_DOWN is
        // acted on.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The list is read into a local so that onDestroy setting touchRects to null
                // cannot break the loop midway.
                List<AdOverlayRectUrl> rects = touchRects;
                if (clicked || rects == null || rects.isEmpty()) {
                    return true;
                }

                for (AdOverlayRectUrl touchRect : rects) {
                    if (touchRect == null) continue;
                    BTRect rect = touchRect.getTouchRt();
                    if (rect == null) continue;
                    float rectX = rect.getX();
                    float rectY = rect.getY();
                    float rectWidth = rect.getWidth();
                    float rectHeight = rect.getHeight();
                    float x = event.getX();
                    float y = event.getY();
                    // Bounds are inclusive and in pixels after loadAdImage has scaled them. For
                    // example, a rect with x 108 and width 540 accepts a touch at x 300, and also
                    // exactly at 648.
                    if (x >= rectX && x <= (rectX + rectWidth) && y >= rectY && y <= (rectY + rectHeight)) {
                        BTUrl url = null;
                        try {
                            // A URL that fails to parse leaves url null and falls through to the
                            // plain-click branch below.
                            url = BTUrl.parser(touchRect.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (url != null) {
                            // Close URLs log only Close_Ad. Every other URL logs Click and adds a
                            // monitor log from the overlay's track API list.
                            if (url.isCloseOverlay() || url.isCloseWeb()) {
                                logEvent(overlay, "Close_Ad",
                                        AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(System.currentTimeMillis() - showTime), null, null, null));
                            } else {
                                logEvent(overlay, "Click",
                                        AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(System.currentTimeMillis() - showTime), null, null, null));
                                if (overlay != null) {
                                    AdMonitor.addMonitorLog(getContext(), overlay.getTrackApiList(), 2);
                                }
                            }
                            clicked = true;
                            AdScreenMgr sm = BTEngine.singleton().getAdScreenMgr();
                            // The entered count grows only for non-close URLs; a close-overlay URL
                            // adds to the skip count instead.
                            if (!url.isCloseOverlay() && !url.isCloseWeb()) {
                                sm.incAdScreenEnteredCount(adKey);
                            }
                            if (url.isCloseOverlay()) {
                                sm.incAdScreenSkipedCount(adKey);
                                sm.clickAdScreen(screenIndex, 3);
                            } else {
                                sm.clickAdScreen(screenIndex, 2);
                            }
                            if (overlayClickListener != null) {
                                overlayClickListener.onOverlayClick(screenIndex, touchRect.getUrl());
                            }
                            if (handler != null) {
                                handler.removeMessages(1);
                                // For a close-overlay URL no hide message is posted here. Any
                                // other URL hides the view 100 ms after the tap.
                                if (!url.isCloseOverlay()) {
                                    handler.sendEmptyMessageDelayed(1, 100);
                                }
                            }
                        } else {
                            // With an unparseable URL, nothing is logged unless a listener is set.
                            // The clicked flag stays false, but the hide message is still posted.
                            if (overlayClickListener != null) {
                                logEvent(overlay, "Click",
                                        AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(System.currentTimeMillis() - showTime), null, null, null));
                                if (overlay != null) {
                                    AdMonitor.addMonitorLog(getContext(), overlay.getTrackApiList(), 2);
                                }
                                overlayClickListener.onOverlayClick(screenIndex, touchRect.getUrl());
                            }
                            if (handler != null) {
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, 100);
                            }
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Prepares and shows one ad screen. It must run after inflation and before any taps, because
     * it sets overlay, adKey, touchRects and showTime, which the touch listener reads.
     */
    public void onStart(int screenIndex, String trackKey) {
        this.trackKey = trackKey;
        if (handler != null) {
            // Drops any hide still pending from a previous screen, so an old timeout cannot close
            // this one early.
            handler.removeMessages(1);
        }
        this.screenIndex = screenIndex;
        clicked = false;
        AdScreenMgr sm = BTEngine.singleton().getAdScreenMgr();
        overlay = sm.getAdScreenOverlay(this.screenIndex);
        adKey = AdScreenMgr.createKey(overlay);
        touchRects = sm.getAdScreenTouchRect(overlay);
        // An empty list keeps the scaling loop in loadAdImage and the touch listener free of null
        // checks on the list itself.
        if (touchRects == null) {
            touchRects = new ArrayList<>();
        }
        presentDuration = sm.getAdScreenPresentDuration(overlay);

        // Here load stays true on failure and becomes false only when loadAdImage returns
        // normally. Failures are swallowed, so the overlay is simply not shown.
        boolean load = true;
        try {
            loadAdImage(screenIndex);
            load = false;
        } catch (OutOfMemoryException e) {

        } catch (Exception e) {

        }

        if (!load) {
            sm.incAdScreenShowedCount(adKey);
            sm.setAdScreenLastShowTime(adKey, System.currentTimeMillis());
        }
        // unlockUpdate is called whether or not the image loaded; only the counts, the View event,
        // the timer and clickAdScreen depend on success.
        sm.unlockUpdate();
        if (!load) {
            logEvent(overlay, "View", null);
            if (overlay != null) {
                AdMonitor.addMonitorLog(getContext(), overlay.getTrackApiList(), 1);
            }
            showTime = System.currentTimeMillis();
            updateVisibility(true, false);
            // For example, a presentDuration of 3000 posts message 1 so the overlay fades out
            // three seconds after it appears.
            if (presentDuration > 0) {
                handler.sendEmptyMessageDelayed(1, presentDuration);
            }
            sm.clickAdScreen(this.screenIndex, 1);
        }

        // The fade-out is loaded only once and reused; this class is its listener so
        // onAnimationEnd can clear it.
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ad_screen_fadeout);
            fadeOutAnimation.setAnimationListener(this);
        }
    }

    /**
     * Paints each touch rect as an opaque black box over the image, only when Utils.isOperator()
     * returns true. It uses the pixel values, so it runs at the end of loadAdImage after scaling.
     */
    private void showTouchAreas() {
        if (!Utils.isOperator()) {
            return;
        }
        List<AdOverlayRectUrl> rects = touchRects;
        if (rects != null) {
            // Boxes from an earlier onStart are removed first so repeated calls don't stack
            // duplicates.
            clearTouchAreas();
            for (AdOverlayRectUrl touchRect : rects) {
                if (touchRect == null) continue;
                BTRect rect = touchRect.getTouchRt();
                if (rect != null) {
                    ImageView iv = new ImageView(getContext());
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setImageDrawable(new ColorDrawable(0xff000000));
                    LayoutParams rlp = new LayoutParams((int) rect.getWidth(), (int) rect.getHeight());
                    rlp.topMargin = (int) rect.getY();
                    rlp.leftMargin = (int) rect.getX();
                    // The tag marks these views so clearTouchAreas can find and remove only them.
                    iv.setTag("test");
                    rootLayout.addView(iv, rlp);
                }
            }
        }
    }

    private void clearTouchAreas() {
        RelativeLayout root = rootLayout;
        if (root != null) {
            int count = root.getChildCount();
            // Walks backwards so that removing a child doesn't shift the indices still to be
            // visited.
            for (int i = count - 1; i >= 0; i--) {
                View child = root.getChildAt(i);
                if (child != null) {
                    Object tag = child.getTag();
                    if ("test".equals(tag)) {
                        root.removeView(child);
                    }
                }
            }
        }
    }

    /**
     * Throws when the image file is missing or decoding returns null; onStart catches both cases
     * and skips showing. As a side effect it rewrites every touch rect from screen fractions to
     * pixels.
     */
    private void loadAdImage(int index) throws OutOfMemoryException, Exception {
        String filePath = BTEngine.singleton().getAdScreenMgr().getAdScreenImagePath(overlay);
        Bitmap origin = null;
        int[] tWH = null;

        if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
            throw new Exception("ad image not exist!!!");
        }

        BitmapFactory.Options op = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the second decode fills only outWidth and outHeight.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath);
        BitmapFactory.decodeFile(filePath, op);

        Point point = ScreenUtils.getDisplaySize(getContext());
        try {
            // On devices matched by the DeviceInfoUtils check, when the force_fsg_nav_bar global
            // setting is nonzero, the full real screen height replaces the display height. Any
            // exception keeps the display size.
            if (DeviceInfoUtils.isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.Global.getInt(getContext().getContentResolver(), "force_fsg_nav_bar", 0) != 0) {
                    point.y = ScreenUtils.getRealScreenHeight(getContext());
                }
            }
        } catch (Exception e) {
        }
        // The image is shrunk only when it exceeds the screen. On a 1080×1920 screen, a 1242×2208
        // image goes through getFitInSize, while a 720×1280 image keeps its own size.
        if (op.outWidth > point.x || op.outHeight > point.y) {
            tWH = BTBitmapUtils.getFitInSize(op.outWidth, op.outHeight, point.x, point.y);
        } else {
            tWH = new int[] { op.outWidth, op.outHeight };
        }
        // touch rects come as fractions of the screen; scale them to pixels
        for (AdOverlayRectUrl touchRect : touchRects) {
            if (touchRect == null) continue;
            BTRect rect = touchRect.getTouchRt();
            if (rect != null) {
                // For example, on a 1080×1920 screen a rect with x 0.1, width 0.5, y 0.2 and
                // height 0.25 becomes x 108, width 540, y 384 and height 480.
                rect.setX(point.x * rect.getX());
                rect.setWidth(point.x * rect.getWidth());
                rect.setY(point.y * rect.getY());
                rect.setHeight(point.y * rect.getHeight());
            }
        }
        // The real decode passes the target size through outWidth and outHeight to
        // BTBitmapUtils.decodeFile.
        op.inJustDecodeBounds = false;
        op.outWidth = tWH[0];
        op.outHeight = tWH[1];
        origin = BTBitmapUtils.decodeFile(filePath, op);
        if (origin == null) {
            throw new Exception("image decode failed!!!");
        } else {
            overlayImage.setImageBitmap(origin);
            showTouchAreas();
        }
    }

    /**
     * After this, the touch listener's checks on handler and on the touch rects skip their work.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
        if (touchRects != null) {
            touchRects.clear();
            touchRects = null;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears the finished fade-out from the view.
        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Nothing is logged when overlay is null; events are sent under the trackKey from onStart.
     */
    private void logEvent(AdOverlay overlay, String event, HashMap<String, String> trackExt) {
        if (overlay != null) {
            AliAnalytics.logAdV3(trackKey, event, overlay.getLogTrackInfo(),
                    trackExt);
        }
    }

    /**
     * Callbacks for a tap on a touch rect (with its raw URL string) and for each show or hide done
     * by updateVisibility.
     */
    public interface OnOverlayClickListener {
        void onOverlayClick(int screenIndex, String overlayUrl);
        void onOverlayShow();
        void onOverlayDismiss();
    }
}
