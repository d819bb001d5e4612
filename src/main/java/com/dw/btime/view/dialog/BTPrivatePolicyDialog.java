/*
 * Shows a privacy-policy prompt built from a PrivacypolicyData. It sets the title, an HTML
 * reminder text with links, agree and disagree buttons, and a WebView that loads the first policy
 * URL. The WebView callbacks, the refresh button and the link handler share the loadFailed flag:
 * an error shows the refresh view, and tapping a link retries the policy URL if the last load
 * failed. The back key sends the app home instead of closing the dialog. Touches outside are
 * ignored. dismiss destroys the WebView, so an instance is not meant to be shown again afterwards.
 */
package com.dw.btime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.commons.PrivacypolicyData;
import com.dw.btime.dto.commons.PrivacypolicyUrlData;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.WebViewEx;

public class BTPrivatePolicyDialog {

    private Context context;
    private MonitorTextView titleTv;
    private MonitorTextView noAgreeTv;
    private MonitorTextView agreeTv;
    private WebViewEx policyWebView;
    private Dialog dialog;
    private MonitorTextView policyContentTitleTv;
    private View errorRefreshView;
    private View progressView;
    private MonitorTextView refreshTextTv;
    /**
     * Set by onReceivedError and cleared when the next page load starts; it decides whether the
     * error view is hidden and whether a link tap reloads the policy.
     */
    private boolean loadFailed;
    /**
     * Stays -1 when the data carries no pid; that value is what onClickAgree then receives.
     */
    private long pid = -1;
    private MonitorTextView remindTipTv;

    private OnPolicyDialogClickListener clickListener;
    private RelativeLayout firstLayout;

    private String policyUrl;
    private String policyTitle;

    public BTPrivatePolicyDialog(@NonNull Context context, @NonNull PrivacypolicyData data) {
        this.context = context;
        initDialog(context, data);
    }

    private void initDialog(Context context, PrivacypolicyData data) {
        // Width is the smaller of 284 dp and 79% of the screen, and height is width times 5/3. For
        // example, a 720 px screen where dp2px returns 568 gives 568.8, so width 568 and height
        // 946.
        int maxWidth = ScreenUtils.dp2px(context, 284);
        int screenWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.79f);
        int width = Math.min(maxWidth, screenWidth);
        int height = (int) (width * 1.666666666f);
        dialog = new Dialog(context, R.style.bt_dialog);
        // Installs keyListener, which sends the app home on the back key so this dialog cannot be
        // dismissed that way.
        dialog.setOnKeyListener(keyListener);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy, null);
        titleTv = (MonitorTextView) view.findViewById(R.id.tv_title);
        noAgreeTv = (MonitorTextView) view.findViewById(R.id.tv_no_agree);
        agreeTv = (MonitorTextView) view.findViewById(R.id.tv_agree);
        policyWebView = (WebViewEx) view.findViewById(R.id.wv_policy_content);
        policyContentTitleTv = (MonitorTextView) view.findViewById(R.id.tv_policy_content_title);
        errorRefreshView = view.findViewById(R.id.error_refresh);
        refreshTextTv = (MonitorTextView) view.findViewById(R.id.tv_refresh_text);
        progressView = view.findViewById(R.id.progress);
        progressView.setBackground(new ColorDrawable(Color.WHITE));
        remindTipTv = (MonitorTextView) view.findViewById(R.id.tv_remind_tip);
        firstLayout = (RelativeLayout) view.findViewById(R.id.rl_first_view);
        // This plain link handling is replaced by BTMovementMethod in bindData when the data has
        // content.
        remindTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        refreshTextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress view and hides the error view at once, before the reload
                // calls back.
                policyWebView.reload();
                BTViewUtils.setViewVisible(progressView);
                BTViewUtils.setViewGone(errorRefreshView);
            }
        });
        noAgreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Click_Disagree");
                if(clickListener != null){
                    clickListener.onClickNoAgree();
                }
            }
        });
        // The agree handler is wrapped by ViewUtils.createInternalClickListener with 400, and it
        // passes pid to the listener.
        agreeTv.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Click_Agree");
                if(clickListener != null){
                    clickListener.onClickAgree(pid);
                }
            }
        }, 400));
        policyWebView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {

            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
                // Each new load starts as not failed, so an earlier error does not carry over.
                loadFailed = false;
                BTViewUtils.setViewVisible(progressView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                BTViewUtils.setViewGone(progressView);
                // An error reported during this load keeps the refresh view visible after the page
                // finishes.
                if(!loadFailed){
                    BTViewUtils.setViewGone(errorRefreshView);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                BTViewUtils.setViewGone(progressView);
                BTViewUtils.setViewVisible(errorRefreshView);
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {

            }

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl url) {
                return false;
            }
        });
        // Must run after the views are bound and the WebView listener is set, because bindData may
        // start loading the policy URL.
        bindData(data);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    private void bindData(PrivacypolicyData data){
        if(data == null){
            return;
        }
        // Every field below overrides the layout's text only when the data supplies a non-empty
        // value.
        if(data.getPid() != null){
            pid = data.getPid();
        }
        if(!TextUtils.isEmpty(data.getTitle())){
            titleTv.setText(data.getTitle());
        }
        if(!TextUtils.isEmpty(data.getContent())){
            remindTipTv.setBTText(Html.fromHtml(data.getContent()));
            BTMovementMethod movementMethod = BTMovementMethod.getInstance();
            movementMethod.addOnBTMovementListener(new BTMovementMethod.OnBTMovementListener() {
                @Override
                public void onLinkClicked(String text,
                                          BTMovementMethod.LinkType type, String data) {
                    // A link tap hides the first layout. It reloads the stored policy URL only if
                    // the earlier load failed, and does nothing when there is no URL.
                    BTViewUtils.setViewGone(firstLayout);
                    if(loadFailed && !TextUtils.isEmpty(policyUrl)){
                        policyWebView.loadUrl(policyUrl);
                    }
                    logEvent("Click_Link");
                }
            });
            // Called with color B1 after the HTML is set and before the movement method is
            // switched, so it acts on the spans just created.
            Utils.replaceWithBTURLSpan(remindTipTv, context.getResources().getColor(R.color.B1));
            remindTipTv.setMovementMethod(movementMethod);
        }
        if(!TextUtils.isEmpty(data.getQuitBtnTitle())){
            noAgreeTv.setText(data.getQuitBtnTitle());
        }
        if(!TextUtils.isEmpty(data.getConfirmBtnTitle())){
            agreeTv.setText(data.getConfirmBtnTitle());
        }
        if(data.getUrls() != null && !data.getUrls().isEmpty()){
            // Only the first URL entry is used; later entries are ignored.
            PrivacypolicyUrlData urlData = data.getUrls().get(0);
            if(urlData != null){
                policyUrl = urlData.getUrl();
                if(!TextUtils.isEmpty(policyUrl)){
                    policyWebView.loadUrl(policyUrl);
                }
                policyTitle = urlData.getTitle();
                if(!TextUtils.isEmpty(policyTitle)){
                    policyContentTitleTv.setBTText(policyTitle);
                }
            }
        }
    }

    /**
     * Logs a page-view event each time it is called.
     */
    public void show(){
        dialog.show();
        logEvent("pageView");
    }

    private void logEvent(String event){
        AliAnalytics.logTimeLineV3("Privacy_Policy", event, null, null);
    }

    /**
     * The WebView is destroyed before the dialog closes, so this instance should not be shown
     * again.
     */
    public void dismiss(){
        policyWebView.destroy();
        dialog.dismiss();
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }

    public void setOnPolicyDialogClickListener(OnPolicyDialogClickListener listener){
        this.clickListener = listener;
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the back key, so the dialog stays open; every other key
            // falls through.
            if(keyCode == KeyEvent.KEYCODE_BACK){
                Utils.backHome(context);
                return true;
            }
            return false;
        }
    };



    public interface OnPolicyDialogClickListener{
        /**
         * 点击不同意
         */
        void onClickNoAgree();

        /**
         * 点击同意
         *
         * @param pid
         */
        void onClickAgree(long pid);
    }
}
