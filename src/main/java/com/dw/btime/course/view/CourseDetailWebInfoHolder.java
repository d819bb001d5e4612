/*
 * Loads a course web page into a list row and shows a spinner until it is ready. setInfo starts a
 * load only for a new URL. Whichever of onPageFinished or onProgressChanged fires first ends the
 * load; the pageLoaded flag makes the reveal and the page script call run once per load. An error
 * while offline shows a tappable empty view that reloads the page.
 */
package com.dw.btime.course.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.WebViewEx;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CourseDetailWebInfoHolder extends BaseRecyclerHolder implements WebViewEx.BTWebViewListener {
    private WebViewEx webView;
    private FrameLayout contentView;
    private View progressView;
    private View emptyView;
    /**
     * Reset to false on each new load or retry, and set to true by the first completion callback.
     */
    private boolean pageLoaded = false;
    /**
     * URL of the last load started; setInfo compares against it so that rebinding the same page,
     * as when the row is reused, does nothing.
     */
    private String lastUrl;

    public CourseDetailWebInfoHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.content_view);
        progressView = itemView.findViewById(R.id.progress);
        emptyView = itemView.findViewById(R.id.empty);
        webView = itemView.findViewById(R.id.web_view);
        webView.getSettings().setSupportZoom(false);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBTWebViewListener(this);
    }

    public void setInfo(CourseDetailWebInfoItem webInfoItem) {
        if (webInfoItem == null) {
            return;
        }
        // An empty lastUrl means nothing has been loaded yet. The same URL on a rebind leaves the
        // current page as it is, so scrolling the list does not restart the load.
        if (TextUtils.isEmpty(lastUrl) || !TextUtils.equals(webInfoItem.webUrl, lastUrl)) {
            setProgressVisible(true);
            setEmptyVisible(false, false);
            pageLoaded = false;
            if (webView != null) {
                webView.loadUrl(webInfoItem.webUrl);
            }
            // Stays hidden until a completion callback shows it, so a half-drawn page is not seen.
            BTViewUtils.setViewInVisible(webView);
            lastUrl = webInfoItem.webUrl;
        }
    }


    /**
     * Rebuilds the retry handler on each call. Tapping it reloads the page and resets pageLoaded,
     * so the next completion callback reveals the page again.
     */
    private void setEmptyVisible(final boolean show, boolean login) {
        BTViewUtils.setClickableEmptyViewVisible(emptyView, itemView.getContext(), show, login, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null) {
                    webView.reload();
                    pageLoaded = false;
                    setEmptyVisible(false, false);
                    setProgressVisible(true);
                }
            }
        });
    }


    private void setProgressVisible(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(progressView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    /**
     * Removes the row's child views, then destroys the web view and sets it to null. After that,
     * the null checks in setInfo, the retry handler and relaodImage skip it.
     */
    public void destroy() {
        if (contentView != null) {
            contentView.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebViewEx view, String url) {
        if (!pageLoaded) {
            setProgressVisible(false);
            BTViewUtils.setViewVisible(webView);
            pageLoaded = true;
            relaodImage();
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    /**
     * Declines every link by returning false.
     */
    @Override
    public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl btUrl) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
        return false;
    }

    /**
     * Shows the empty view only when the device is offline. Other load errors leave the spinner
     * and the hidden page as they are.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!BTNetWorkUtils.networkIsAvailable(itemView.getContext())) {
            setEmptyVisible(true, true);
        }
    }

    /**
     * Progress of 99 or more counts as loaded, the same as onPageFinished. pageLoaded makes
     * whichever of the two arrives second do nothing.
     */
    @Override
    public void onProgressChanged(WebViewEx view, int newProgress) {
        if (!pageLoaded) {
            if (newProgress >= 99) {
                setProgressVisible(false);
                BTViewUtils.setViewVisible(webView);
                pageLoaded = true;
                relaodImage();
            }
        }
    }

    @Override
    public void onReceivedTitle(WebViewEx view, String title) {

    }


    /**
     * Calls the page's scrollTopSettedCallBack script function with an empty argument. After
     * destroy it does nothing.
     */
    public void relaodImage() {
        if (webView != null)
            webView.callJSFunction("scrollTopSettedCallBack", "");
    }


}
