/*
 * Shows a fixed policy web page in a WebViewEx and adds a tracking id to the start URL and to the
 * links followed inside it. Each link loads in the same view, with the progress view shown until
 * progress reaches 100. After each page finishes, the title bar's left tool switches between a
 * back arrow and a close button, depending on whether the view has history. The back key walks
 * back through the web history before closing the screen.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.WebViewEx;

public class Policy extends BaseActivity {
    private TitleBar titleBar;
    private WebViewEx webView;
    private View progressView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_title_bar_title_disclaimer);
        webView = (WebViewEx) findViewById(R.id.webview);
        webView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl btUrl) {
                return false;
            }

            // Every navigation the view reports here is taken over: the tracking id is added, the
            // page loads in this view, and returning true stops the view from loading the original
            // URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
                url = Utils.addTrackIdToURL(Policy.this, url);
                view.loadUrl(url);
                progressView.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                // Each finished page re-checks the history, so the title bar turns into a close
                // button once the user has moved past the first page.
                boolean canBack = view.canGoBack();
                updateTitleBar(canBack);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {

            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }
        });
        String cUrl = "https://www.app.example/common/staticPage/policy";
        cUrl = Utils.addTrackIdToURL(Policy.this, cUrl);
        webView.loadUrl(cUrl);
        if (webView != null) {
            updateTitleBar(webView.canGoBack());
        }
        progressView = findViewById(R.id.progress);
    }

    /**
     * With history, tool 5 is used and labelled with the close string; without history, tool 1
     * gets a back listener. Both listeners finish the activity at once, and page-by-page
     * navigation is left to the back key in onKeyDown.
     */
    private void updateTitleBar(boolean canBack) {
        if (canBack) {
            TextView btn = (TextView) titleBar.setLeftTool(5);
            if (btn != null) {
                btn.setText(R.string.str_close);
                btn.setTextColor(getResources().getColor(R.color.textcolor_323232));
            }
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View view) {
                    Policy.this.finish();
                }
            });
        } else {
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View view) {
                    Policy.this.finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back one page while the view has history and otherwise finishes the
        // screen; either way the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRegisterMessageReceiver() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.webView != null) {
            // Releases the web view together with the activity.
            webView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            // The view gets false on resume and true on pause, so its state follows whether the
            // activity is in front.
            this.webView.toggleWebViewState(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.toggleWebViewState(true);
        }
    }
}
