/*
 * Reads the phone and international code from the intent, sends them with the typed password to
 * the user manager's verifyAccount, and waits for the matching "/user/verify" message. requestId
 * links the click to its reply. The click stores the id the engine returns, and the listener
 * handles only messages carrying that id, so replies to other requests are ignored. A non-zero
 * requestId also marks a verification in flight.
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
 * Checks the password of the account registered under "phone" / "intel_code" (before an SNS
 * account is bound to it) and ends with RESULT_OK when it is right.
 */
public class ValidatePassword extends BaseActivity {
    private EditText pwdView;
    private String phone;
    private String intelCode;
    /**
     * 0 means no verification is pending; the OK click sets it and the reply to that request
     * clears it.
     */
    private int requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        intelCode = getIntent().getStringExtra("intel_code");
        setContentView(R.layout.validate_password);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_validate_pwd_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        pwdView = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdView.getText().toString();
                // An empty password is not sent, and taps are dropped while a reply is awaited, so
                // this screen never has two verifications in flight.
                if (TextUtils.isEmpty(pwd) || requestId != 0) {
                    return;
                }
                requestId = BTEngine.singleton().getUserMgr().verifyAccount(phone, pwd, intelCode, 0);
                showBTWaittingDialog();
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/verify", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies for other requests are skipped, and the waiting dialog stays up until
                // this screen's own reply arrives.
                if (msg.getData().getInt("requestId", 0) != requestId) {
                    return;
                }
                // Cleared before the outcome is checked, so after a failed attempt the user can
                // tap OK again.
                requestId = 0;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the screen stays open and msg.arg1 is handed to the error
                    // display.
                    CommonUI.showError(ValidatePassword.this, msg.arg1);
                }
            }
        });
    }
}
