/*
 * A WebView set up for script pages that sends navigation, progress, title, error, download and
 * file-chooser events to listeners set from outside. Any URL that BTUrl can parse is handed to the
 * listener instead of being loaded. The page is told through a JavaScript call whether its host is
 * shown or hidden, either when the host calls toggleWebViewState or notifyWebViewState, or each
 * time a page finishes loading. Scroll positions are stored by string key in a map shared by every
 * instance, so a page reopened later can return to where it was left. onDestroy drops all
 * listeners and frees the view, and the view is not used after it.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dw.btime.util.bturl.BTUrl;

import java.util.HashMap;

/**
 * The app's web view: hands page events to one BTWebViewListener, routes app links (BTUrl) to it
 * instead of loading them, tells the page when the host is shown or hidden, and keeps each
 * page's scroll position for the next visit.
 */
public class WebViewEx extends WebView {

    /**
     * Each method here is called from the matching client callback set up in init. The return
     * value of shouldOverrideUrlLoading decides whether the web view loads the URL itself. The
     * return value of shouldLoadingBTUrl is ignored, because a parsed app link is never loaded.
     */
    public interface BTWebViewListener {
        boolean shouldOverrideUrlLoading(WebViewEx view, String url);

        boolean shouldLoadingBTUrl(WebViewEx view, BTUrl btUrl);

        void onPageStarted(WebViewEx view, String url, Bitmap favicon);

        void onPageFinished(WebViewEx view, String url);

        void onReceivedTitle(WebViewEx view, String title);

        void onProgressChanged(WebViewEx view, int newProgress);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
    }

    public interface OnFileChoosedListener {
        void onFileChoose(ValueCallback<Uri> uploadMsg);

        void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType);

        void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        void onFileChoose(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * When this callback is set, its isResumed answer replaces the view's own paused flag in
     * notifyWebViewState.
     */
    public interface OnWebViewStateCallBack {
        boolean isResumed();
    }

    public interface OnScrollChangedListener {
        void OnScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Called from onScrollChanged on each scroll change that leaves the bottom of the content
     * within one pixel of the bottom of the view.
     */
    public interface OnScrollEndListener {
        void onScrollEnd(int x, int y, int oldX, int oldY);
    }

    /** JS function the page may define to learn whether it is shown ("1") or hidden ("0"). */
    private static final String JS_STATE_FUNCTION = "onWebViewStateChanged";
    /** Scroll positions by page key, kept for the app's lifetime. */
    private static final HashMap<String, Integer> sScrollCache = new HashMap<>();

    /**
     * A notification that is not forced reaches the page only while this is true. A forced one is
     * sent either way.
     */
    public boolean isLoaded;
    /** Set by the hosting page when it opened the web view for a device binding. */
    public boolean hdBind;

    private BTWebViewListener mListener;
    private OnFileChoosedListener mFileChoosedListener;
    private OnWebViewStateCallBack mStateCallBack;
    private OnScrollChangedListener mScrollChangedListener;
    private OnScrollEndListener mScrollEndListener;
    private Activity mActivity;
    private String mPageName;
    private boolean mIsAdScreen;
    private boolean mPaused;
    /**
     * The last state recorded for the page: 1 for shown, 0 for hidden, and -1 before any, so the
     * first notification always passes the has-it-changed check.
     */
    private int mLastNotifiedState = -1;

    public WebViewEx(Context context) {
        super(context);
        init();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * JavaScript has to be enabled for the javascript: URLs that callJSFunction and
     * notifyWebViewState load. Wide viewport with overview mode lays the page out at its own
     * viewport width and zooms it out to fit the view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL that parses as a BTUrl is consumed by returning true, whether or not a
                // listener is set. Any other URL is loaded by the web view unless a listener
                // returns true for it.
                BTUrl btUrl = BTUrl.parser(url);
                if (btUrl != null) {
                    if (mListener != null) {
                        mListener.shouldLoadingBTUrl(WebViewEx.this, btUrl);
                    }
                    return true;
                }
                return mListener != null && mListener.shouldOverrideUrlLoading(WebViewEx.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mListener != null) {
                    mListener.onPageStarted(WebViewEx.this, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mListener != null) {
                    mListener.onPageFinished(WebViewEx.this, url);
                }
                // The notification is forced because mLastNotifiedState belongs to the view and
                // not to the page. A newly loaded page would otherwise miss a state that matches
                // what an earlier page was told.
                notifyWebViewState(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mListener != null) {
                    mListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mListener != null) {
                    mListener.onProgressChanged(WebViewEx.this, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mListener != null) {
                    mListener.onReceivedTitle(WebViewEx.this, title);
                }
            }

            // Called by older systems through reflection.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                if (mFileChoosedListener != null) {
                    mFileChoosedListener.onFileChoose(uploadMsg);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (mFileChoosedListener != null) {
                    mFileChoosedListener.onFileChoose(uploadMsg, acceptType);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (mFileChoosedListener != null) {
                    mFileChoosedListener.onFileChoose(uploadMsg, acceptType, capture);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning false leaves the request to WebChromeClient's default handling.
                // Returning true commits the listener to call filePathCallback.
                if (mFileChoosedListener == null) {
                    return false;
                }
                mFileChoosedListener.onFileChoose(filePathCallback, fileChooserParams);
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (mListener != null) {
                    mListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    public void setBTWebViewListener(BTWebViewListener listener) {
        mListener = listener;
    }

    public void setOnFileChoosedListener(OnFileChoosedListener listener) {
        mFileChoosedListener = listener;
    }

    public void setOnWebViewStateCallBack(OnWebViewStateCallBack callBack) {
        mStateCallBack = callBack;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        mScrollEndListener = listener;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    public void setIsAdScreen(boolean isAdScreen) {
        mIsAdScreen = isAdScreen;
    }

    public void setTextZoom(int zoom) {
        getSettings().setTextZoom(zoom);
    }

    @SuppressWarnings("deprecation")
    public void setTextSize(WebSettings.TextSize size) {
        getSettings().setTextSize(size);
    }

    /** Calls the page's function fun with one string argument; an empty name does nothing. */
    public void callJSFunction(String fun, String arg) {
        if (TextUtils.isEmpty(fun)) {
            return;
        }
        // Backslashes are escaped before quotes. In the other order, the backslash added before a
        // quote would be doubled and the quote would end the string. For example, it's becomes
        // 'it\'s'. A null argument is sent as an empty string.
        String value = arg == null ? "" : arg.replace("\\", "\\\\").replace("'", "\\'");
        loadUrl("javascript:" + fun + "('" + value + "')");
    }

    /** Pauses (true) or resumes (false) the page's timers and media, then tells the page. */
    public void toggleWebViewState(boolean pause) {
        mPaused = pause;
        if (pause) {
            onPause();
        } else {
            onResume();
        }
        // The notification is not forced, so a pause or resume that does not change the state
        // sends nothing.
        notifyWebViewState();
    }

    public void notifyWebViewState() {
        notifyWebViewState(false);
    }

    /** Tells the page whether it is shown; unless forced, only when that changed. */
    public void notifyWebViewState(boolean force) {
        // Without a state callback, the state comes from the flag that toggleWebViewState last
        // set. The view starts out unpaused, so it counts as shown.
        boolean resumed = mStateCallBack != null ? mStateCallBack.isResumed() : !mPaused;
        int state = resumed ? 1 : 0;
        if (!force && state == mLastNotifiedState) {
            return;
        }
        // The state is recorded before the loaded check, so it counts as notified even when
        // nothing is sent.
        mLastNotifiedState = state;
        if (isLoaded || force) {
            // The script checks that the page defines the function before calling it, so pages
            // without it are unaffected.
            loadUrl("javascript:if(window." + JS_STATE_FUNCTION + "){" + JS_STATE_FUNCTION + "('" + state + "');}");
        }
    }

    public void saveScrollCache(String key) {
        if (!TextUtils.isEmpty(key)) {
            // The map is static, so a position saved here can be read back by any WebViewEx
            // instance for as long as the process runs.
            sScrollCache.put(key, getScrollY());
        }
    }

    public void scrollToLastPosition(String key) {
        Integer y = TextUtils.isEmpty(key) ? null : sScrollCache.get(key);
        // A position of 0 (or less) is not restored, since the page already starts at the top.
        if (y != null && y > 0) {
            scrollTo(0, y);
        }
    }

    /** Makes the view tall enough to hold the saved position of url while the page loads. */
    public void changeWebMinHeight(String url) {
        Integer y = TextUtils.isEmpty(url) ? null : sScrollCache.get(url);
        if (y != null && y > 0) {
            // The saved offset plus one view height. For example, a saved y of 1200 in an
            // 800-pixel-tall view sets the minimum height to 2000.
            setMinimumHeight(y + getHeight());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.OnScrollChanged(l, t, oldl, oldt);
        }
        if (mScrollEndListener != null) {
            // getContentHeight is in page units, and multiplying by the scale puts it in view
            // pixels to compare with the scroll offset. For example, 1000 × 2 = 2000 against an
            // 800-pixel view fires once t reaches 1199, which allows one pixel of slack. The
            // callback fires on every later scroll change that stays at the bottom.
            float contentHeight = getContentHeight() * getScale();
            if (contentHeight > 0 && t + getHeight() >= contentHeight - 1) {
                mScrollEndListener.onScrollEnd(l, t, oldl, oldt);
            }
        }
    }

    public void onDestory() {
        onDestroy();
    }

    /** Stops the page and frees the view; it is not used afterwards. */
    public void onDestroy() {
        // Listeners are dropped first, so callbacks raised while loading stops and the view is
        // torn down reach no one. The view is taken out of its parent before destroy() is called.
        mListener = null;
        mFileChoosedListener = null;
        mStateCallBack = null;
        mScrollChangedListener = null;
        mScrollEndListener = null;
        mActivity = null;
        stopLoading();
        setWebChromeClient(null);
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
