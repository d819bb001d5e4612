/*
 * Shows the web page named by the "webview_url" extra in a WebViewEx and copies each page title
 * into the title bar. Links followed inside the page are loaded again in the same view after
 * Utils.addTrackIdToURL has processed them. After each page finishes, the left title-bar tool
 * switches between a back tool and a Close text button, depending on whether the view has history.
 * Both that tool and the hardware back key finish the activity rather than stepping back through
 * web history.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.WebViewEx;

public class MallLogisticsActivity extends BaseActivity {
    
    private WebViewEx              webView;
    private TitleBar               titleBar;
    private View                   emptyView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("webview_url");
        setContentView(R.layout.mall_logistics);
        emptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        webView = (WebViewEx) findViewById(R.id.webview);
        webView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageStarted(WebViewEx webViewEx, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx webViewEx, String url) {
                // Returning true after loading the processed URL stops the WebView from also
                // loading the raw one.
                webViewEx.loadUrl(Utils.addTrackIdToURL(MallLogisticsActivity.this, url));
                return true;
            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx webViewEx, BTUrl btUrl) {
                return false;
            }

            @Override
            public void onPageFinished(WebViewEx webView, String url) {
                // History changes with each finished page, so the left tool is refreshed here.
                updateNavigation(webView.canGoBack());
            }

            @Override
            public void onProgressChanged(WebViewEx webViewEx, int progress) {

            }

            @Override
            public void onReceivedTitle(WebViewEx webView, String title) {
                titleBar.setTitle(title);
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

            }
        });
        webView.loadUrl(url);
        if (webView != null) {
            // Sets the initial left tool before any page has finished loading.
            updateNavigation(webView.canGoBack());
        }
        AliAnalytics.logMallV3(getPageName(), null, null);
        // Network is checked only once, at creation, to show or hide the empty view.
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            BTViewUtils.setEmptyViewVisible(emptyView, this, true, true);
        }else{
            BTViewUtils.setEmptyViewVisible(emptyView, this, false, false);
        }
    }
    
    private void updateNavigation(boolean canGoBack) {
        // In both branches a tap closes the whole page. Only the look of the tool and the listener
        // it uses differ.
        if (canGoBack) {
            // 5: text tool used as a close button
            TextView act = (TextView) titleBar
                    .setLeftTool(5);
            if (act != null) {
                act.setText(R.string.str_close);
                act.setTextColor(getResources().getColor(R.color.textcolor_323232));
            }
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                
                @Override
                public void onCancel(View v) {
                    closePage();
                }
            });
        } else {
            // 1: back tool
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                
                @Override
                public void onBack(View view) {
                    closePage();
                }
            });
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes the activity whatever the web history holds, and the method then
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
        }
        return false;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Lets the web view release its resources along with the activity.
            webView.onDestroy();
        }
    }
    
    private void closePage() {
        finish();
    }

    @Override
    public String getPageName() {
        return "Mall_Logistics";
    }
}
