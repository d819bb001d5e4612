/*
 * Turns a trial account into a regular one. The send button asks for a verification code for the
 * typed phone. The OK button sends phone, password and code as a registration and shows the
 * waiting dialog. The "/user/reg" listener hides the dialog; on success it opens the main tabs and
 * closes this screen, and otherwise it shows the error code.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravero.webser.user.api.UserData;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.identification.api.IIdentification;
import com.dw.btime.engine.BTEngine;

/**
 * A trial (visitor) account completes itself here: phone, verify code and password turn it into
 * a regular account, then the main screen opens.
 */
public class PerAccountInfo extends BaseActivity {
    private EditText phoneView;
    private EditText codeView;
    private EditText pwdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.per_account_info);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_per_account_info_title);
        phoneView = (EditText) findViewById(R.id.et_phone);
        codeView = (EditText) findViewById(R.id.et_code);
        pwdView = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneView.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    // Nothing is sent for an empty phone; the phone is trimmed, so spaces around
                    // it are not part of the number.
                    BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 1,
                            IIdentification.VALIDATION_PHONE_UNREGISTER, 0, null);
                }
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String phone = phoneView.getText().toString().trim();
        String code = codeView.getText().toString().trim();
        // The password is not trimmed, so spaces the user typed stay part of it.
        String pwd = pwdView.getText().toString();
        // An empty phone or code ends silently with no tip; only an empty password gets a message.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            CommonUI.showTipInfo(this, R.string.str_pwd_empty);
            return;
        }
        UserData data = new UserData();
        data.setPhone(phone);
        data.setPwd(pwd);
        BTEngine.singleton().getUserMgr().register(data, true, true, code, true, null, 0, null, false);
        showBTWaittingDialog();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Replies are handled without a request id check; the dialog is hidden for success and
        // failure alike.
        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    startActivity(new Intent(PerAccountInfo.this, MainTabActivity.class));
                    finish();
                } else {
                    CommonUI.showError(PerAccountInfo.this, msg.arg1);
                }
            }
        });
    }
}
