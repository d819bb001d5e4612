/*
 * Shows scanned text that was not opened as a link, with a button that copies the text to the
 * clipboard. The text comes from the qrcode_result_url extra, which both the scan activity and
 * startErrorQRCode fill. When that text is empty or missing, the content container is made
 * invisible and only the title bar with its back action remains.
 */
package com.dw.btime.qrcode.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;

public class QRCodeScanResultActivity extends BTUrlBaseActivity {
    private RelativeLayout container;
    private TextView copyButton;
    private TextView urlText;
    public static final int TYPE_ERROR_QRCODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan_result);
        container = findViewById(R.id.ll_container);
        initTitleBar();
        // getResultUrl returns null when the extra is missing; TextUtils.isEmpty treats null and
        // empty the same, so both cases hide the content.
        if (TextUtils.isEmpty(getResultUrl())){
            container.setVisibility(View.INVISIBLE);
        }else{
            copyButton=findViewById(R.id.tv_copy);
            urlText=findViewById(R.id.tv_qrcode_url);
            urlText.setText(getResultUrl());
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the extra again rather than the text view, so the clipboard
                    // receives exactly the string that was set on urlText.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        ClipData clipData = ClipData.newPlainText("qrcode", getResultUrl());
                        cmb.setPrimaryClip(clipData);
                        CommonUI.showTipInfo(QRCodeScanResultActivity.this, R.string.str_article_copy);
                    }
                }
            });
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_prompt);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
    }

    /**
     * Returns an empty string only when there is no intent; an intent without the extra yields
     * null.
     */
    private String getResultUrl() {
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra("qrcode_result_url");
    }

    /**
     * Static entry point for other screens: it marks the intent with TYPE_ERROR_QRCODE under the
     * qrcode_error_url key and passes msg as the text to display.
     */
    public static void startErrorQRCode(Context context, String msg) {
        Intent intent = new Intent(context, QRCodeScanResultActivity.class);
        intent.putExtra("qrcode_error_url", TYPE_ERROR_QRCODE);
        intent.putExtra("qrcode_result_url", msg);
        context.startActivity(intent);
    }
}
