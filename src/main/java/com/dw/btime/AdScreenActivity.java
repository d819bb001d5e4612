/*
 * Shows a full-screen start-page ad (static image or GIF) with a countdown on the skip button,
 * then closes itself. With the "need_request" extra set, it asks the ad manager for fresh start
 * pages and then waits for one of three things. These are the matching request reply on
 * messageListener, a download-finished local broadcast on downloadReceiver, or a 1.5 s timeout
 * that falls back to a locally showable page. Without that extra, it shows the ad for the given
 * aid at once. showAd loads the image, scales touch rects to pixels, records show counts and
 * starts handler message 1, which ticks about once a second until the countdown ends. A touch
 * inside a rect fills click macros into that rect's URL and opens it. The static
 * AD_SCREEN_LAUNCHED, needShowAid and broadCastLock are shared with code outside this class.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.ad.api.AdOverlay;
import com.dw.btime.dto.ad.AdOverlayRectUrl;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ClipboardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AdScreenActivity extends BTUrlBaseActivity {
    private AdScreenMgr adScreenMgr;
    private ImageView adImage;
    private GifImageView adGifImage;
    private RelativeLayout  rootLayout;
    private View launcherView;
    private ImageView bottomLogo;

    /**
     * Both flags are read on touch events: once either is true, touchListener consumes and ignores
     * every touch. finishing also makes fadeOut run finish() at most once.
     */
    private volatile boolean adClicked;
    private volatile boolean finishing;

    /**
     * Read from the intent in onCreate; it chooses between requesting fresh ads and showing a
     * known aid.
     */
    private boolean needRequest = false;
    /**
     * Id returned by refreshStartPage; 0 means no request is pending. messageListener acts only on
     * a reply carrying this id.
     */
    private int pendingRequestId = 0;
    private AdOverlay adOverlay;
    /**
     * Set only by showAd when loadAdImage throws or runs out of memory. The shown code never
     * resets it, so afterwards showAd finishes the screen and tryShowStartPage returns false.
     */
    private boolean loadFailed;
    /**
     * Sent as the "State" property of the View event: "1" after a successful download, "2" after a
     * failed request or download, "3" after the timeout, and null on the direct-aid path.
     */
    private String showState;

    /**
     * Zero until the first successful show. getSecondsLeft then returns the full duration, and
     * showAd starts the countdown only while it is still zero.
     */
    private long startTime;
    /**
     * Key of the ad being shown. Once showAd has set it, messageListener no longer shows the ad it
     * finds and downloadReceiver ignores broadcasts, so a late result cannot replace the ad on
     * screen.
     */
    private String adKey;

    private Button skipButton;

    /**
     * Monitor that downloadReceiver calls notifyAll on when the chosen ad's download broadcast
     * arrives, waking any thread that waits on it.
     */
    public static final Object broadCastLock = new Object();

    /**
     * Set true by showAd; cleared on the failure and finish paths and when a click opens a non-web
     * destination. Read from outside through adScreenLaunched().
     */
    public static boolean AD_SCREEN_LAUNCHED;
    public static boolean fromLauncher;
    /**
     * Aid of an ad whose image was not yet on disk when the request reply came. It is reset to
     * Long.MIN_VALUE when the download broadcast for that aid arrives.
     */
    public static long needShowAid;

    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            // A missing id reads as 0, and such messages are ignored because no pending request
            // ever has id 0.
            int requestId = msg.getData().getInt("requestId", 0);
            if (requestId == 0) {
                return;
            }
            if (pendingRequestId == requestId) {
                // Unregisters right away so that later replies on the same path do not re-enter
                // this block.
                unregisterMessageReceiver(messageListener);
                pendingRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    adOverlay = adScreenMgr.findAvailableStartPage();
                    if (adOverlay == null) {
                        releaseListeners();
                        finish();
                        AD_SCREEN_LAUNCHED = false;
                        return;
                    }

                    // If the image is already on disk and nothing has been shown yet, the ad is
                    // shown on the activity handler. Otherwise only the aid is recorded, and the
                    // receiver and the timeout stay registered to decide later.
                    if (getImagePath(adOverlay) != null && adKey == null) {
                        releaseListeners();
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(adOverlay);
                                }
                            });
                        } else {
                            finish();
                            AD_SCREEN_LAUNCHED = false;
                        }
                    } else if (adOverlay.getAid() != null) {
                        needShowAid = adOverlay.getAid();
                    }

                } else {
                    // On a failed reply, stops waiting, marks state "2" and tries a cached page
                    // that can already be shown. The screen finishes if there is none.
                    releaseListeners();
                    showState = "2";
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!tryShowStartPage()) {
                                    finish();
                                    AD_SCREEN_LAUNCHED = false;
                                }
                            }
                        });
                    } else {
                        finish();
                        AD_SCREEN_LAUNCHED = false;
                    }
                }
            }
        }
    };

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing until an overlay has been chosen, and nothing once an ad has been
            // shown.
            if (adOverlay == null || intent == null || adKey != null) {
                return;
            }

            // Long.MIN_VALUE marks a broadcast without an id; the unboxed comparison below needs
            // the chosen overlay to have an aid.
            long aid = intent.getLongExtra("id", Long.MIN_VALUE);
            boolean success = intent.getBooleanExtra("success", false);
            long duration = intent.getLongExtra("time", -1);

            if (aid != Long.MIN_VALUE && adOverlay.getAid() != null && adOverlay.getAid() == aid) {
                needShowAid = Long.MIN_VALUE;
                synchronized (broadCastLock) {
                    try {
                        broadCastLock.notifyAll();
                    } catch (Exception ignored) {
                    }
                }
                // If the download reports success but no non-empty file is found, nothing happens
                // here. The timeout task, still posted, then decides.
                String fileName = getImagePath(adOverlay);
                if (success) {
                    if (fileName != null) {
                        releaseListeners();
                        showState = "1";
                        showAd(adOverlay);
                        // The show-success log carries the broadcast's "time" extra as its
                        // duration, or -1 when the extra is absent.
                        if (!loadFailed)
                            logAdScreenShow(adOverlay, duration, true);
                    }
                } else {
                    // A failed download is logged, then handled like a failed request: state "2",
                    // then a fallback to a cached page or finish.
                    releaseListeners();
                    logAdScreenDownloadFail(adOverlay);
                    showState = "2";
                    if (!tryShowStartPage()) {
                        finish();
                        AD_SCREEN_LAUNCHED = false;
                    }
                }
            }
        }
    };

    /**
     * Posted 1500 ms after the request in onCreate. It runs only if no path has called
     * releaseListeners first, because that call removes it.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            releaseListeners();
            HashMap<String, String> properties = new HashMap<>();
            // Both branches mark state "3" and try a cached page. The logged State is "1" when a
            // page is shown and "0" when the screen finishes instead.
            if (pendingRequestId != 0) {
                showState = "3";
                if (!tryShowStartPage()) {
                    AD_SCREEN_LAUNCHED = false;
                    finish();
                    properties.put("State", "0");
                } else {
                    properties.put("State", "1");
                }
            } else {
                showState = "3";
                if (!tryShowStartPage()) {
                    AD_SCREEN_LAUNCHED = false;
                    finish();
                    properties.put("State", "0");
                } else {
                    properties.put("State", "1");
                }
            }
            AliAnalytics.logAdV3("Origin", "AdScreen_Timeout_Local", null, properties);
        }
    };

    /**
     * Offset of the last ACTION_DOWN inside the rect that was hit. -999 until a down lands in a
     * rect, matching the ClickInfo defaults.
     */
    private float downX = -999f;
    private float downY = -999f;

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reads the field once into a local, because onDestroy clears and nulls mTouchRect.
            List<AdOverlayRectUrl> tempTouchs = mTouchRect;
            if (finishing || adClicked || tempTouchs == null || tempTouchs.isEmpty()) {
                return true;
            }

            for (AdOverlayRectUrl touch : tempTouchs) {
                if (touch == null) {
                    continue;
                }
                BTRect r = touch.getTouchRt();
                if (r == null) {
                    continue;
                }

                float fx = r.getX();
                float fy = r.getY();
                float fw = r.getWidth();
                float fh = r.getHeight();

                float x = event.getX();
                float y = event.getY();
                // Edges count as hits. For a rect at x 108 with width 200, x values from 108 to
                // 308 inclusive match.
                if (x < fx || x > (fx + fw) || y < fy || y > (fy + fh)) {
                    continue;
                }

                // Consuming ACTION_DOWN is what makes the view deliver the following ACTION_UP to
                // this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = x - fx;
                    downY = y - fy;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Without a network the error is shown and the touch is consumed, but nothing
                    // is opened and adClicked stays false, so the user can tap again.
                    if (!BTNetWorkUtils.networkIsAvailable(AdScreenActivity.this)) {
                        CommonUI.showError(AdScreenActivity.this, 200);
                        return true;
                    } else {
                        // Collects the rect size, the down and up offsets inside the rect and the
                        // overlay size. These values fill the URL macros and the click monitor
                        // report.
                        ClickInfo click = new ClickInfo();
                        click.rectWidth = (int) fw;
                        click.rectHeight = (int) fh;
                        click.downX = (int) downX;
                        click.downY = (int) downY;
                        click.offsetX = (int) (x - fx);
                        click.offsetY = (int) (y - fy);
                        if (adOverlay != null) {
                            if (adOverlay.getWidth() != null) {
                                click.overlayWidth = adOverlay.getWidth();
                            }
                            if (adOverlay.getHeight() != null) {
                                click.overlayHeight = adOverlay.getHeight();
                            }
                        }

                        // Overwrites the rect's stored URL with the macro-filled one before
                        // parsing it.
                        replaceUrlMacros(touch, click);
                        BTUrl btUrl;
                        try {
                            btUrl = BTUrl.parser(touch.getUrl());
                        } catch (Exception e) {
                            btUrl = null;
                            e.printStackTrace();
                        }
                        // If the URL cannot be parsed, the loop goes on to any later rect that
                        // also contains the point.
                        if (btUrl == null) {
                            continue;
                        }
                        // Close URLs log Close_Ad. Other URLs log Click and send monitor type 2;
                        // showAd sends type 1 for a view.
                        if (btUrl.isCloseOverlay() || btUrl.isCloseWeb()) {
                            logAdEvent(adOverlay, "Close_Ad", null);
                        } else {
                            logAdEvent(adOverlay, "Click", null);
                            if (adOverlay != null) {
                                AdMonitor.addMonitorLog(AdScreenActivity.this, adOverlay.getTrackApiList(),
                                        2, click);
                            }
                        }
                        Flurry.logEvent("adscreen click detail");
                        // From here on, further touches are ignored and the countdown's non-forced
                        // fadeOut does nothing.
                        adClicked = true;
                        if (!btUrl.isCloseOverlay() && !btUrl.isCloseWeb()) {
                            adScreenMgr.incAdScreenEnteredCount(adKey);
                        }
                        // The second argument to clickAdScreen is 1 on show (in showAd), 2 on a
                        // click and 3 on a close or skip.
                        if (btUrl.isCloseWeb()) {
                            adScreenMgr.clickAdScreen(1001, 3);
                        } else {
                            adScreenMgr.clickAdScreen(1001, 2);
                        }

                        loadBTUrl(btUrl, null, 0, getPageName(), AdScreenActivity.this,
                                0, true);

                        // Turns off the invite-code check and clears the clipboard; any failure
                        // here is ignored so the navigation still completes.
                        try {
                            BTEngine.singleton().getCommonMgr().setNeedCheckInviteCode(false);
                            ClipboardUtils.clear(AdScreenActivity.this);
                        } catch (Exception ignored) {
                        }

                        // Web-view destinations leave AD_SCREEN_LAUNCHED true while the page is
                        // open.
                        if (!btUrl.isWebView() && !btUrl.isOpenWebView()) {
                            AD_SCREEN_LAUNCHED = false;
                        }
                        fadeOut(true);
                        return true;
                    }
                }
            }
            // Reached when the point is outside every rect, when no URL parses, or for actions
            // other than down and up, such as ACTION_MOVE.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_screen);

        // Defaults to false, so an intent without the extra takes the direct-aid path.
        needRequest = getIntent().getBooleanExtra("need_request", false);
        launcherView = findViewById(R.id.img_ad_screen_launcher);
        bottomLogo = (ImageView) findViewById(R.id.img_ad_screen_bottom_logo);
        adScreenMgr = BTEngine.singleton().getAdScreenMgr();

        adImage = (ImageView) findViewById(R.id.ad_screen_image);
        adImage.setOnTouchListener(touchListener);

        adGifImage = (GifImageView) findViewById(R.id.ad_screen_gif);
        adGifImage.setOnTouchListener(touchListener);

        rootLayout = (RelativeLayout) findViewById(R.id.root);

        skipButton = (Button) findViewById(R.id.ad_screen_skip_btn);

        adjustSkipButtonForNotch();

        // The download receiver is registered before the request is issued, whichever path is
        // taken.
        IntentFilter itf = new IntentFilter("ad_start_page_download_finish");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(downloadReceiver, itf);

        if (needRequest) {
            // The 1.5 s timeout starts together with the request; releaseListeners cancels it.
            pendingRequestId = adScreenMgr.refreshStartPage(true);
            mHandler.postDelayed(timeoutTask, 1500L);
        } else {
            // Defaults to -1 when no aid is passed. The result of getStartPageByAid goes straight
            // to showAd, which finishes the screen if the image cannot be loaded.
            long aid = getIntent().getLongExtra("aid", -1);
            adOverlay = adScreenMgr.getStartPageByAid(aid);
            showAd(adOverlay);
        }
    }

    // Moves the skip button down on Xiaomi devices with a notch.
    private void adjustSkipButtonForNotch() {
        // Any exception from the device checks or the cast is printed, and the layout is left as
        // it was.
        try {
            if (BTDeviceInfoUtils.isXiaomi() && BTScreenUtils.xiaomiHasNotchInScreen()) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
                if (layoutParams != null) {
                    // Changes the existing params in place during onCreate, before the first
                    // layout, adding 10 dp to whatever top margin the layout already sets.
                    layoutParams.topMargin += ScreenUtils.dp2px(AdScreenActivity.this, 10.0F);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Ties messageListener to the start-page list path. It is unregistered on a matching reply
        // and again in releaseListeners.
        registerMessageReceiver("/ad/overlay/list/get/v2", messageListener);
    }

    /**
     * Returns true only if the manager finds a showable page and it loads. When loading fails,
     * showAd has already called finish, and the caller's own finish repeats it.
     */
    private boolean tryShowStartPage() {
        AdOverlay tempO = BTEngine.singleton().getAdScreenMgr().findCanShowStartPage();
        if (tempO != null) {
            showAd(tempO);
            return !loadFailed;
        }
        return false;
    }

    /**
     * Can run more than once: through the download receiver, the handler post or the fallback.
     * Each call overwrites adOverlay, adKey and the touch rects.
     */
    private void showAd(AdOverlay ad) {
        adOverlay = ad;
        adKey = AdScreenMgr.createKey(adOverlay);
        mTouchRect = adScreenMgr.getAdScreenTouchRect(adOverlay);
        if (mTouchRect == null)
            mTouchRect = new ArrayList<>();

        // The duration is in milliseconds: 5000 gives a label of 5 on the skip button.
        mShowDuration = adScreenMgr.getAdScreenPresentDuration(adOverlay);

        updateSkipButton(mShowDuration / 1000);

        try {
            loadAdImage();
            // Posted only after loadAdImage returns without throwing. On failure the launcher view
            // stays and the skip button is not shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTViewUtils.setViewGone(launcherView);
                    BTViewUtils.setViewVisible(skipButton);
                }
            }, 50);
        } catch (Exception ignored) {
            loadFailed = true;
        } catch (OutOfMemoryError error) {
            loadFailed = true;
        }

        AD_SCREEN_LAUNCHED = true;

        // Show count and times are recorded only for an ad that actually loaded.
        if (!loadFailed) {
            adScreenMgr.incAdScreenShowedCount(adKey);
            adScreenMgr.setAdScreenLastShowTime(adKey, System.currentTimeMillis());
            adScreenMgr.setLastStartPageTime(System.currentTimeMillis());
        }

        if (!loadFailed) {
            try {
                adScreenMgr.clickAdScreen(1001, 1);

                HashMap<String, String> properties = null;
                if (showState != null) {
                    properties = new HashMap<>();
                    properties.put("State", showState);
                }
                logAdEvent(adOverlay, "View", properties);
                if (adOverlay != null) {
                    mLogTrack = adOverlay.getLogTrackInfo();
                    AdMonitor.addMonitorLog(this, adOverlay.getTrackApiList(), 1);
                }

                // Guards against starting a second countdown when showAd runs again. Passing 1000
                // makes scheduleCountdownTick post the first tick with 0 delay.
                if (startTime <= 0) {
                    startTime = System.currentTimeMillis();
                    if (!loadFailed) {
                        scheduleCountdownTick(1000L);
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            // On failure the flag set just above is cleared again and the screen closes.
            AD_SCREEN_LAUNCHED = false;
            finish();
        }
    }

    /**
     * The parameter is only tested for zero; elapsed time uses the field. Rounds to the nearest
     * second: 5000 ms duration with 1200 ms elapsed gives 3800/1000 + 0.5 = 4.3, which becomes 4.
     * Once elapsed exceeds the duration it returns -1.
     */
    private int getSecondsLeft(long startTime, long nowTime) {
        if (startTime <= 0) {
            return mShowDuration;
        }

        int counterTime = (int) (nowTime - this.startTime);
        if (counterTime > mShowDuration) {
            return -1;
        }

        return (int) ((mShowDuration - counterTime) / 1000f + 0.5D);
    }

    /**
     * delay is time already spent handling the previous tick, so the next tick comes 1000 - delay
     * ms later: 15 ms of work gives 985 ms. hasMessages prevents stacking two pending ticks.
     */
    private void scheduleCountdownTick(long delay) {
        if (mHandler != null && !mHandler.hasMessages(1)) {
            Message msg = mHandler.obtainMessage(1);
            mHandler.sendMessageDelayed(msg, 1000L - delay);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the rects makes any late touch return early. The second releaseListeners call
        // skips the receiver, which is already null.
        super.onDestroy();
        if (mTouchRect != null) {
            mTouchRect.clear();
            mTouchRect = null;
        }
        releaseListeners();
    }

    /**
     * Can be called repeatedly. The receiver is unregistered once through the null check, message
     * unregistration is posted to the application handler with exceptions swallowed, and the
     * timeout callback is removed.
     */
    private void releaseListeners() {
        if (downloadReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    unregisterMessageReceiver(messageListener);
                } catch (Exception ignored) {
                }
                messageListener = null;
            }
        });
        if (mHandler != null) {
            mHandler.removeCallbacks(timeoutTask);
        }
    }

    private void showTouchRects() {
        // Draws the touch areas only when Utils.isOperator() is true; otherwise it returns at
        // once.
        if (!Utils.isOperator()) {
            return;
        }
        if (mTouchRect != null) {
            // Removes children tagged "test" before adding one semi-transparent black view per
            // scaled rect, placed by margins in the root layout.
            removeTestViews();
            for (AdOverlayRectUrl url : mTouchRect) {
                if (url == null)
                    continue;
                BTRect rt = url.getTouchRt();
                if (rt == null) {
                    continue;
                }
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ColorDrawable drawable = new ColorDrawable(Color.parseColor("#99000000"));
                imageView.setImageDrawable(drawable);
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int)rt.getWidth(),(int)rt.getHeight());
                rp.topMargin = (int) rt.getY();
                rp.leftMargin = (int) rt.getX();
                rootLayout.addView(imageView,rp);
            }
        }
    }

    private void removeTestViews() {
        if (rootLayout != null) {
            for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
                View child = rootLayout.getChildAt(i);
                if (child != null && "test".equals(child.getTag())) {
                    rootLayout.removeView(child);
                }
            }
        }
    }

    /**
     * Returns null for an empty path, a missing file or a zero-length file. Callers treat null as
     * "image not ready".
     */
    @Nullable
    private String getImagePath(AdOverlay adOverlay) {
        String fileName = adScreenMgr.getAdScreenImagePath(adOverlay);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        if (!(new File(fileName).exists()) || new File(fileName).length() == 0) {
            return null;
        }
        return fileName;
    }

    /**
     * Throws when the image is unusable or cannot be decoded, which showAd turns into loadFailed.
     * initialSize ends up as the displayed image size used to scale the touch rects.
     */
    private void loadAdImage() throws Exception, OutOfMemoryError {
        String fileName = getImagePath(adOverlay);
        if (TextUtils.isEmpty(fileName) || !(new File(fileName).exists()) || new File(fileName).length() == 0) {
            throw new Exception("ad image not exist!!!");
        }

        Point displaysize = ScreenUtils.getDisplaySize(this);
        Point initialSize = new Point(displaysize);
        if (BTBitmapUtils.isGIF(fileName)) {
            BTViewUtils.setViewGone(adImage);
            BTViewUtils.setViewVisible(adGifImage);

            try {
                GifDrawable drawable = new GifDrawable(fileName);
                // A reported loop count of -1 becomes 1, and a positive count N becomes N+1; a
                // count of 0 is left unchanged.
                if(drawable.getLoopCount()==-1){
                    drawable.setLoopCount(1);
                }else if(drawable.getLoopCount()>0){
                    drawable.setLoopCount(drawable.getLoopCount()+1);
                }
                int gifHeight = ScreenUtils.getScreenHeight(this);
                // On 5:3 screens the image keeps the full screen height and the bottom logo is
                // hidden. Otherwise the width is fitted to the screen and the height scaled to
                // match: a 720x1280 GIF on a 1080-wide screen gets scale 1.5 and height 1920, with
                // the logo placed below it.
                if (ScreenUtils.isScreen5To3(this)) {
                    BTViewUtils.setViewGone(bottomLogo);
                } else {
                    int intrinsicWidth = drawable.getIntrinsicWidth();
                    int intrinsicHeight = drawable.getIntrinsicHeight();
                    float scale = (ScreenUtils.getScreenWidth(this)) / (intrinsicWidth * 1.0F);
                    gifHeight = (int) (intrinsicHeight * scale);

                    ViewGroup.LayoutParams lp = adGifImage.getLayoutParams();
                    lp.width = ScreenUtils.getScreenWidth(this);
                    lp.height = gifHeight;
                    adGifImage.setLayoutParams(lp);

                    bottomLogo.setPadding(0, 0, 0, 0);
                    RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
                    pp.addRule(RelativeLayout.BELOW, adGifImage.getId());
                    bottomLogo.setLayoutParams(pp);

                    BTViewUtils.setViewVisible(bottomLogo);
                }
                adGifImage.setImageDrawable(drawable);

                initialSize.x = ScreenUtils.getScreenWidth(this);
                initialSize.y = gifHeight;
            } catch (Exception e) {
                e.printStackTrace();
                BTViewUtils.setViewGone(adGifImage);
                // Rethrown after the GIF view is hidden, so the touch-rect scaling below does not
                // run and showAd marks the load as failed.
                throw e;
            }

        } else {
            BTViewUtils.setViewGone(adGifImage);
            BTViewUtils.setViewVisible(adImage);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. These
            // feed the same width-fit scaling used for GIFs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            int width = options.outWidth;
            int height = options.outHeight;

            int iHeight = ScreenUtils.getScreenHeight(this);
            if (ScreenUtils.isScreen5To3(this)) {
                BTViewUtils.setViewGone(bottomLogo);
            } else {
                float scale = (ScreenUtils.getScreenWidth(this)) / (width * 1.0F);
                iHeight = (int) (height * scale);
                ViewGroup.LayoutParams lp = adImage.getLayoutParams();
                lp.width = ScreenUtils.getScreenWidth(this);
                lp.height = iHeight;
                adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                adImage.setLayoutParams(lp);
                RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
                bottomLogo.setPadding(0, 0, 0, 0);
                pp.addRule(RelativeLayout.BELOW, adImage.getId());
                bottomLogo.setLayoutParams(pp);
                BTViewUtils.setViewVisible(bottomLogo);
            }

            options.inJustDecodeBounds = false;
            options.outWidth = ScreenUtils.getScreenWidth(this);
            options.outHeight = iHeight;

            // The touch rects are scaled by the screen width and by the computed image height, not
            // by the file's own pixel size.
            initialSize.x = ScreenUtils.getScreenWidth(this);
            initialSize.y = iHeight;

            Bitmap bitmap = BTBitmapUtils.decodeFile(fileName, options);
            // A null bitmap is turned into an exception so that showAd treats it like any other
            // load failure.
            if (bitmap == null) {
                throw new Exception("image decode failed!!!");
            }

            Flurry.logEvent("adscreen open");
            adImage.setImageBitmap(bitmap);
        }

        // Touch rects are relative; scale them to the displayed image size.
        for (AdOverlayRectUrl url : mTouchRect) {
            if (url == null) {
                continue;
            }
            BTRect touch = url.getTouchRt();
            if (touch == null) {
                continue;
            }
            // Rects arrive as fractions of the image and are scaled in place to pixels. For
            // example, x 0.1 on a 1080-wide image becomes 108. Scaling the same list a second time
            // would multiply again. If GIF decoding failed, this loop is not reached.
            touch.setX(initialSize.x * touch.getX());
            touch.setWidth(initialSize.x * touch.getWidth());
            touch.setY(initialSize.y * touch.getY());
            touch.setHeight(initialSize.y * touch.getHeight());
        }
        // Called after scaling, so the drawn overlays match the pixel positions that touchListener
        // tests.
        showTouchRects();
    }

    /**
     * Skip always finishes (force is true), even after a click. It records a skip count and
     * reports clickAdScreen code 3.
     */
    public void skipAd(View v) {
        logAdEvent(adOverlay, "Close_Ad", null);
        Flurry.logEvent("adscreeh click quit");
        AD_SCREEN_LAUNCHED = false;
        adScreenMgr.incAdScreenSkipedCount(adKey);
        adScreenMgr.clickAdScreen(1001, 3);

        fadeOut(true);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is not handled while the static image is visible; the base class handling is
        // skipped. With the GIF view shown, adImage is gone, so the key reaches super.
        if (adImage.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void fadeOut(boolean force) {
        // The countdown calls this with force false, which does nothing after a click. Skip and
        // click pass true. finishing makes finish() run only once.
        if (adClicked && !force) {
            return;
        }

        if (finishing) {
            return;
        }

        finishing = true;
        finish();
    }

    private void updateSkipButton(int secondsLeft) {
        if (skipButton != null) {
            int shownSeconds = secondsLeft;
            // Negative values clamp to 0, so the -1 returned after expiry shows as 0 seconds.
            if (shownSeconds < 0) {
                shownSeconds = 0;
            }
            String text = getResources().getString(R.string.ad_screen_skip_btn_title, shownSeconds);
            skipButton.setText(text);
        }
    }

    @Override
    protected void onHandleMsg(Message msg) {
        // Taken before super and getSecondsLeft, so diff below measures this tick's handling time.
        long nowTime = System.currentTimeMillis();
        super.onHandleMsg(msg);
        switch (msg.what) {
            case 1: {

                int result = getSecondsLeft(startTime, nowTime);
                updateSkipButton(result);

                // At zero or less the countdown stops because no further tick is scheduled. The
                // flag is cleared even when fadeOut does nothing after a click.
                if (result <= 0) {
                    //auto finish
                    Flurry.logEvent("adscreeh auto quit");
                    fadeOut(false);
                    AD_SCREEN_LAUNCHED = false;
                } else {
                    long diff = System.currentTimeMillis() - nowTime;
                    // restart check timing.
                    scheduleCountdownTick(diff);
                }
            }
            break;
        }
    }

    /**
     * Nothing is logged when no overlay is set.
     */
    private void logAdEvent(AdOverlay adOverlay, String event, HashMap<String, String> log) {
        if (adOverlay != null) {
            AliAnalytics.logAdV3(getPageName(), event, adOverlay.getLogTrackInfo(), log);
        }
    }

    /**
     * Changes the rect's URL in place through AdMonitor.replaceAdUrl; a null rect or null click
     * info is ignored.
     */
    private void replaceUrlMacros(AdOverlayRectUrl rectUrl, ClickInfo clickInfo) {
        if (rectUrl == null || clickInfo == null) {
            return;
        }
        rectUrl.setUrl(AdMonitor.replaceAdUrl(rectUrl.getUrl(), clickInfo));
    }

    /**
     * -999 marks any value that was not measured for the click.
     */
    class ClickInfo {
        public int overlayWidth = -999;
        public int overlayHeight = -999;
        public int rectWidth = -999;
        public int rectHeight = -999;
        public int downX = -999;
        public int downY = -999;
        public int offsetX = -999;
        public int offsetY = -999;
    }

    public static boolean adScreenLaunched() {
        return AD_SCREEN_LAUNCHED;
    }

    /**
     * Only the success event carries a Duration property.
     */
    public static void logRequest(boolean success, long dur) {
        if (success) {
            HashMap<String, String> log = new HashMap<>();
            log.put("Duration", String.valueOf(dur));
            AliAnalytics.logAdV3("Origin", "Request_Success", null, log);
        } else {
            AliAnalytics.logAdV3("Origin", "Request_Fail", null, null);
        }
    }

    /**
     * The event name depends on success, and the duration is logged in both cases. A null overlay
     * is logged with no track info.
     */
    public static void logAdScreenShow(AdOverlay adOverlay, long dur, boolean success) {
        HashMap<String, String> log = new HashMap<>();
        log.put("Duration", String.valueOf(dur));
        if (success) {
            AliAnalytics.logAdV3("Origin", "AdScreen_Show_Success",
                    adOverlay != null ? adOverlay.getLogTrackInfo() : null, log);
        } else {
            AliAnalytics.logAdV3("Origin", "AdScreen_Show_Timeout",
                    adOverlay != null ? adOverlay.getLogTrackInfo() : null, log);
        }
    }

    public static void logAdScreenDownloadFail(AdOverlay adOverlay) {
        AliAnalytics.logAdV3("Origin", "AdScreen_Download_Failed",
                adOverlay != null ? adOverlay.getLogTrackInfo() : null, null);
    }

    /**
     * The extra keys match the ones onCreate reads.
     */
    public static Intent buildIntent(Context context, boolean needRequest, long aid) {
        Intent intent = new Intent(context, AdScreenActivity.class);
        intent.putExtra("need_request", needRequest);
        intent.putExtra("aid", aid);
        return intent;
    }

    @Override
    public String getPageName() {
        return "AdScreen";
    }


}
