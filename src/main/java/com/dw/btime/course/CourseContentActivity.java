/*
 * Shows a course page in a web view loaded from the "webview_url" intent extra. It adds a loading
 * indicator, an offline empty view with tap-to-retry, and a music play bar that slides with
 * vertical scrolling. The goingBack, needReload, loadedOnline and backKeyPressed flags are shared
 * by the web view callbacks, the key handlers and the retry click. onCreate must run initViews
 * before loadContent, because loadContent uses the web view and title bar that initViews binds.
 * Lifecycle methods pair web view state toggles and move the music service in and out of the
 * foreground.
 */
package com.dw.btime.course;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.WebViewEx;
import com.dw.btime.view.WebViewProgressBar;

public class CourseContentActivity extends BTUrlBaseActivity implements View.OnClickListener {
    private boolean pageStartSkipped = false;
    /**
     * Set on back key down and required on key up, so a back key up with no matching down in this
     * activity is ignored.
     */
    private boolean backKeyPressed = false;
    /**
     * Set after goBack so the next navigation callback skips the openbrowser check;
     * shouldOverrideUrlLoading, onPageStarted and onPageFinished all clear it.
     */
    private boolean goingBack = false;
    private String url;
    /**
     * Set when a load finishes or fails offline. The retry click acts only while it is true and
     * clears it, so repeated taps start one reload.
     */
    private boolean needReload = false;

    /**
     * Whether the initial loadUrl was issued. Retry uses reload when true and loadUrl when false.
     */
    private boolean loadedOnline;
    private GestureDetector gestureDetector;
    private BBMusicBar musicPlayBar;
    /**
     * Start time of the latest page load, compared in onProgressChanged against the 500 ms
     * threshold.
     */
    private long lastPageStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("webview_url");
        setContentView(R.layout.activity_course_content);
        initViews();
        loadContent();
    }

    private void initViews() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);
        mWebViewProgressBar = findViewById(R.id.webview_progress);

        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        mWebView = findViewById(R.id.webview);
        mWebView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
                // A URL containing openbrowser=1 opens in the external browser and returns true,
                // so the web view does not load it; history navigation skips this check.
                if (!goingBack) {
                    if (url.contains("openbrowser=1")) {
                        Utils.openBrowser(CourseContentActivity.this,
                                url);
                        Utils.setNeedShowGesture(false);
                        Utils.setNeedAdScreenLaunch(true);
                        return true;
                    }
                }

                // Every call clears goingBack; returning false lets the web view load the URL
                // itself.
                goingBack = false;
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl btUrl) {
                return loadBTUrl(btUrl, null, 0,getPageName());
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    mTitleBar.setTitle(title);
                } else {
                    mTitleBar.setTitle(R.string.str_course_audio_content);
                }
            }

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {
                setWebViewProgress(newProgress);
                // At 100% the indicator is hidden at once if more than 500 ms passed since page
                // start. Example: start at t and completion at t+200 ms instead posts message 16
                // with a 500 ms delay. needReload is then set and the indicator hidden in either
                // branch.
                if (newProgress == 100) {

                    long curTime = System.currentTimeMillis();
                    if (curTime - lastPageStartTime > 500) {
                        setLoadingVisible(false);
                    } else {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(16, 500);
                        }
                    }

                    needReload = true;
                    setLoadingVisible(false);
                }
            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
                // When pageStartSkipped is true, the start time and empty-view updates are
                // skipped, and goingBack is not cleared.
                if (pageStartSkipped) {
                    return;
                }
                lastPageStartTime = System.currentTimeMillis();
                if (!goingBack) {
                    if (url.contains("openbrowser=1")) {
                        Utils.openBrowser(CourseContentActivity.this,
                                url);
                        Utils.setNeedShowGesture(false);
                        Utils.setNeedAdScreenLaunch(true);
                    } else {
                        // A normal page start hides the empty view when online. Offline, it hides
                        // the loader and shows the empty view with retry.
                        if (BTNetWorkUtils.networkIsAvailable(CourseContentActivity.this)) {
                            showEmptyView(false, false);
                        } else {
                            setLoadingVisible(false);
                            showEmptyView(true, true);
                        }
                    }
                }

                goingBack = false;
            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                // A finished page also clears goingBack, arms the retry and stops any
                // pull-to-refresh bar.
                sendProgressMsgIfNeed();
                goingBack = false;
                needReload = true;
                setLoadingVisible(false);
                if (mUpdateBar != null) {
                    mUpdateBar.finishRefresh();
                }
            }

            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app handles an ACTION_VIEW intent for the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Errors change the UI only when the network is unavailable; other load errors
                // leave the page as it is.
                if (!BTNetWorkUtils.networkIsAvailable(CourseContentActivity.this)) {
                    needReload = true;
                    showEmptyView(true, true);
                    setLoadingVisible(false);
                }
            }
        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches feed the gesture detector, and returning false lets the web view still
                // handle scrolling.
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        // The music play bar is bound before the gesture detector is built; the detector's scroll
        // handler reads that bar.
        showPayAlertDialog();
        hidePayAlertDialog();
    }

    @Override
    public String getPageName() {
        return "Course_Text_Content";
    }

    private void hidePayAlertDialog() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (musicPlayBar != null) {
                        // distanceY is the previous y minus the current y. A finger moving down by
                        // 10 px or more shows the bar, moving up by 10 px or more hides it, and
                        // smaller movements are ignored.
                        if (distanceY <= -10) {
                            musicPlayBar.showMusicPlayBar();
                        } else if (distanceY >= 10) {
                            musicPlayBar.hideMusicPlayBar();
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void showPayAlertDialog() {
        musicPlayBar = findViewById(R.id.music_play_bar);
        musicPlayBar.updateMusicPlayBar();
    }

    private void loadContent() {
        if (!TextUtils.isEmpty(url)) {
            if (mWebView != null) {
                // Double-tapping the title stops any fling and jumps the page to the top.
                mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
                    @Override
                    public void onDoubleClickTitle(View view) {
                        mWebView.flingScroll(0, 0);
                        mWebView.scrollTo(0, 0);
                    }
                });
            }
            // When offline at start, loadedOnline stays false and needReload is set, so the first
            // retry calls loadUrl rather than reload.
            if (BTNetWorkUtils.networkIsAvailable(this)) {
                if (mWebView != null) {
                    mWebView.loadUrl(url);
                }
                showEmptyView(false, false);
                loadedOnline = true;
            } else {
                needReload = true;
                loadedOnline = false;
                setLoadingVisible(false);
                showEmptyView(true, true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyBoardUtils.hideSoftKeyBoard(mWebView);
        if (mWebView != null) {
            // Paired with toggleWebViewState(false) in onResume.
            mWebView.toggleWebViewState(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.toggleWebViewState(false);
        }

        // Returning to this screen takes the music service out of the foreground. The play bar
        // stays hidden unless audio is playing or paused.
        BBMusicHelper.setUpBBStopForeground();

        if (!isAudioStopShowing()) {
            if (musicPlayBar != null) {
                musicPlayBar.clearAnimation();
                BTViewUtils.setViewGone(musicPlayBar);
            }
        }
    }

    private boolean isAudioStopShowing() {
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    @Override
    public void onStop() {
        super.onStop();
        // If audio is playing and the app is no longer resumed, the music service is moved to the
        // foreground so playback continues in the background.
        if (BBMusicHelper.getBBState() == BBState.Playing) {
            if (!AppUtils.isAppResume(this)) {
                BBMusicHelper.setUpBBAsForeground();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void closeWebview() {
        super.closeWebview();
        // After the superclass closes the web view, the activity finishes.
        showAudioStopDialog();
    }

    private void showEmptyView(boolean show, boolean hasNet) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this,
                show, hasNet, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry taps are ignored while mState is non-zero;
                        // setLoadingVisible(false) resets mState to 0.
                        if (mState != 0) {
                            return;
                        }
                        if (BTNetWorkUtils.networkIsAvailable(CourseContentActivity.this)) {
                            // The retry branch follows loadedOnline: reload after an online first
                            // load, loadUrl after an offline one.
                            if (loadedOnline) {
                                if (needReload) {
                                    needReload = false;
                                    if (mWebView != null) {
                                        mWebView.reload();
                                        setLoadingVisible(true);
                                        showEmptyView(false, false);
                                    }
                                }
                            } else {
                                if (needReload) {
                                    needReload = false;
                                    if (mWebView != null) {
                                        mWebView.loadUrl(url);
                                        setLoadingVisible(true);
                                        showEmptyView(false, false);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void setLoadingVisible(boolean loadingVisible) {
        if (mProgress != null) {
            if (loadingVisible) {
                if ((mProgress.getVisibility() == View.GONE)
                        || (mProgress.getVisibility() == View.INVISIBLE)) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                // Hiding the loader resets mState to 0, which re-enables the retry click.
                mState = 0;
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backKeyPressed) {
                return false;
            }
            backKeyPressed = false;

            // Back steps through web history while possible and marks goingBack; otherwise it
            // finishes the activity. Either way it consumes the event.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                goingBack = true;
                return true;
            } else {
                showAudioStopDialog();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showAudioStopDialog() {
        finish();
    }

    @Override
    public void updateRelatedUI(boolean isBuy) {
        // After a purchase while isCurrentPay is set, the course detail for the current set id is
        // requested again before the superclass updates the UI.
        if (isBuy && isCurrentPay) {
            requestCourseDetail(BBMusicHelper.getBBSetId());
        }
        super.updateRelatedUI(isBuy);
    }
}
