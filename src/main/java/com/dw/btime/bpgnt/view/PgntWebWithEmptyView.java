/*
 * Wraps a web view and an empty-state placeholder in one frame and shows one or the other
 * depending on whether a URL is supplied. Every constructor ends in initView, which inflates the
 * layout, sets the placeholder's prompt text and hides the placeholder. loadUrl then switches
 * visibility between the two children.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.WebViewEx;

public class PgntWebWithEmptyView extends FrameLayout{

    private View emptyView;
    private WebViewEx webView;

    public PgntWebWithEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public PgntWebWithEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntWebWithEmptyView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PgntWebWithEmptyView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Runs once per instance from the constructors. The placeholder starts hidden, so the empty
     * state appears only after loadUrl is called.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_web_with_emtpy,this,true);
        emptyView = this.findViewById(R.id.web_empty);
        TextView promptView = this.findViewById(R.id.tv_empty_prompt);
        promptView.setText(R.string.empty_prompt_no_data);
        emptyView.setVisibility(GONE);
        webView = this.findViewById(R.id.web_view);
    }

    /**
     * If the layout has no web view, the method only shows the placeholder. An empty or null URL
     * also sends "" to the web view before hiding it. A non-empty URL makes the web view visible
     * before loading.
     */
    public void loadUrl(String url){
        if (webView == null) {
            if (emptyView != null) {
                emptyView.setVisibility(VISIBLE);
            }
            return;
        }
        if (TextUtils.isEmpty(url)) {
            webView.loadUrl("");
            emptyView.setVisibility(VISIBLE);
            webView.setVisibility(GONE);
        } else {
            webView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
            webView.loadUrl(url);
        }
    }
    
}
