/*
 * Starts a password reset for the typed account. An account containing "@" is sent as an email and
 * anything else as a phone. The id the engine returns marks the request as pending. The
 * "/user/pwd/reset" listener acts only on that id, clears it, and on success shows a sent tip and
 * closes.
 */
package com.dw.btime;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;

/**
 * Asks the server to send a password-reset mail to the given address (or a code to a phone).
 */
public class ResetPwd extends BaseActivity {
    private EditText accountView;
    /**
     * 0 means no request is pending; otherwise it is the id of the one in flight, and only that
     * reply is handled.
     */
    private int requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_reset_pwd_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        accountView = (EditText) findViewById(R.id.et_account);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountView.getText().toString().trim();
                // An empty account, or a tap while a request is pending, is ignored.
                if (TextUtils.isEmpty(account) || requestId != 0) {
                    return;
                }
                boolean email = account.contains("@");
                requestId = BTEngine.singleton().getUserMgr().resetPwd(email ? null : account, email ? account : null, null);
                showBTWaittingDialog();
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/pwd/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg.getData().getInt("requestId", 0) != requestId) {
                    return;
                }
                // Reset to 0 on success and on failure alike, so the user can try again after an
                // error.
                requestId = 0;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(ResetPwd.this, R.string.str_reset_pwd_sent);
                    finish();
                } else {
                    CommonUI.showError(ResetPwd.this, msg.arg1);
                }
            }
        });
    }
}
