/*
 * Collects a phone number and area code, sends them for server validation, and then either
 * requests a verification code or shows the privacy policy page before opening CodeInputActivity.
 * validatePhone starts the check. The "/identification/phone/validate" receiver handles its reply,
 * and the "/identification/phone/cert/code/send" receiver handles the code request.
 * validateRequestId and codeRequestId hold the pending request ids, with 0 meaning none, so
 * unrelated replies are dropped and repeated taps start nothing. phoneNumber, areaCode and
 * loginFlow are kept in fields because the later callbacks and onActivityResult reuse them.
 */
package com.dw.btime.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.AreaChoose;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.identification.api.IIdentification;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.utils.LoginUtil;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;

public class RegisterPhoneNew extends LoginBaseActivity {
    private Button                     registerButton;
    private EditText                   phoneEdit;
    /**
     * Id of the pending validation request; validatePhone only starts a new one while this is 0,
     * and the matching reply resets it.
     */
    private int                        validateRequestId    = 0;
    /**
     * Id of the pending verification-code request, 0 when idle; the validate receiver only
     * requests a code while this is 0.
     */
    private int                        codeRequestId        = 0;
    private ImageView                  clearButton;
    private TextView  countryCodeView;
    private String                     areaCode;
    private String                     phoneNumber;
    /**
     * Chooses between the VALIDATION_PHONE_LOGIN and VALIDATION_PHONE_UNREGISTER code types; set
     * by the validate reply and reused when the policy page returns under request 201.
     */
    private boolean                    loginFlow;

    @Override
    public void initViewsV1() {
        // Records the page entry both as an app monitor event and as a "View" event through
        // logEvent.
        AliAnalytics.logAppMonitor("Register_Enter", getPageName());
        logEvent("View",null);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        // validatePhone reads the area code back from this label's text, so the label is the
        // source of truth, not the areaCode field.
        countryCodeView.setText(getString(R.string.str_china_phone1));
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaChoose();
            }
        });


        registerButton  = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePhone();
            }
        });

        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        // Shows the clear icon only when the field gains focus while holding text, and hides it
        // whenever focus leaves.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneEdit != null && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        if (clearButton != null) {
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (clearButton != null) {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEdit != null) {
                    phoneEdit.setText("");
                }
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
                hideKeyboard();
            }
        });
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);

        View serverView = findViewById(R.id.server_view);
        TextView agreementTv2 = (TextView) findViewById(R.id.server_tv2);
        agreementTv2.getPaint().setAntiAlias(true);
        agreementTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterPhoneNew.this, Help.class);
                intent.putExtra("webview_url", "https://www.app.example/common/staticPage/policy");
                startActivity(intent);
            }
        });


        TextView agreementTv4 = (TextView) findViewById(R.id.server_tv4);
        agreementTv4.getPaint().setAntiAlias(true);
        agreementTv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
        // In page mode the inline agreement links are hidden, because the policy is shown as its
        // own screen after validation instead.
        if (LoginUtil.isRegisterPolicyPage()) {
            BTViewUtils.setViewGone(serverView);
        } else {
            BTViewUtils.setViewVisible(serverView);
        }

    }

    private void validatePhone() {
        // Both values go into fields because the message receivers and onActivityResult use them
        // after this call returns.
        phoneNumber = phoneEdit.getText().toString().trim();
        areaCode = countryCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(areaCode)) {
            // A label such as "+44" becomes "44" before it is sent.
            areaCode = areaCode.replace("+", "");
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            CommonUI.showTipInfo(RegisterPhoneNew.this, R.string.err_phone_number_empty);
            return;
        }
        // A non-zero id means a validation is already pending, so the tap is ignored until its
        // reply clears the id.
        if (validateRequestId == 0) {
            validateRequestId = BTEngine.singleton().getUserMgr().validatePhoneFromServer(phoneNumber, false, 0, areaCode, false);
            showWaitDialog();
            hideKeyboard();
        }
    }


    private void openPrivacyPolicy() {
        Intent protocolIntent = new Intent(RegisterPhoneNew.this, Help.class);
        protocolIntent.putExtra("webview_url", "https://www.app.example/common/staticPage/privacyPolicy");
        // In page mode the policy opens for a result under request 201, with the phone number
        // attached, and the returned answer decides whether a code is requested; otherwise it is
        // only displayed.
        if (LoginUtil.isRegisterPolicyPage()) {
            protocolIntent.putExtra("webview_action", 1018);
            protocolIntent.putExtra("phone", phoneNumber);
            startActivityForResult(protocolIntent, 201);
            overridePendingTransition(R.anim.activity_bottom_to_top, R.anim.activity_alpha_out);
        } else {
            startActivity(protocolIntent);
        }
    }

    private void openAreaChoose() {
        Intent intent = new Intent(RegisterPhoneNew.this, AreaChoose.class);
        // The picked code comes back through onActivityResult under request 169.
        startActivityForResult(intent, 169);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/identification/phone/validate", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Replies to other requests, and replies arriving when nothing is pending, are
                // ignored.
                if (validateRequestId != requestId) {
                    return;
                }
                // Cleared before any branch so that a new validation can start whatever this reply
                // holds.
                validateRequestId = 0;
                boolean hasAccount = bundle.getBoolean("fromlogin", false);
                // When the reply carries the "fromlogin" flag, nothing more is done here and the
                // wait dialog is left showing.
                if(hasAccount) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    // On success with no code request pending, loginFlow becomes false and any
                    // code request uses VALIDATION_PHONE_UNREGISTER with flag value 1.
                    if (codeRequestId == 0) {
                        loginFlow = false;
                        // If CodeInputActivity reports the same number within its time window, the
                        // code screen opens at once without a new code request.
                        if (CodeInputActivity.isTheSamePhoneInTime(areaCode, phoneNumber)) {
                            hideWaitDialog();
                            CodeInputActivity.open(RegisterPhoneNew.this, areaCode, phoneNumber, loginFlow, 1000);
                            logEvent("Next", null);
                        } else {
                            // In page mode the code request is held back until the policy result
                            // arrives; otherwise it is sent now and the wait dialog stays until
                            // the send reply.
                            if (LoginUtil.isRegisterPolicyPage()) {
                                openPrivacyPolicy();
                                hideWaitDialog();
                            } else {
                                codeRequestId = BTEngine.singleton().getUserMgr().
                                        acquireVertifyCode(phoneNumber, 1, IIdentification.VALIDATION_PHONE_UNREGISTER, 1, areaCode);
                            }
                        }
                    } else {
                        // A code request is already pending, so only the dialog is closed.
                        hideWaitDialog();
                    }
                } else {
                    // Failure code 2012 follows the success steps, but with loginFlow true,
                    // VALIDATION_PHONE_LOGIN and flag value 0.
                    if (msg.arg1 == 2012) {
                        if (codeRequestId == 0) {
                            loginFlow = true;
                            if (CodeInputActivity.isTheSamePhoneInTime(areaCode, phoneNumber)) {
                                hideWaitDialog();
                                CodeInputActivity.open(RegisterPhoneNew.this, areaCode, phoneNumber, loginFlow, 1000);
                                logEvent("Next", null);
                            } else {
                                if (LoginUtil.isRegisterPolicyPage()) {
                                    openPrivacyPolicy();
                                    hideWaitDialog();
                                } else {
                                    codeRequestId = BTEngine.singleton().getUserMgr().
                                            acquireVertifyCode(phoneNumber, 1, IIdentification.VALIDATION_PHONE_LOGIN, 0, areaCode);
                                }
                            }
                        } else {
                            hideWaitDialog();
                        }
                    } else {
                        hideWaitDialog();
                        // Uses the server's error text when there is one, otherwise a message
                        // looked up from arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(RegisterPhoneNew.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(RegisterPhoneNew.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Matched the same way as the validation reply: only the reply to the pending code
                // request is handled.
                if (codeRequestId != requestId) {
                    return;
                }
                codeRequestId = 0;
                int type = bundle.getInt("type", -1);
                // Replies of another type return after the id is cleared, so the wait dialog stays
                // showing.
                if (type != 1) {
                    return;
                }
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // Opens the code screen under request 1000 and passes loginFlow so it follows
                    // the same path.
                    CodeInputActivity.open(RegisterPhoneNew.this, areaCode,phoneNumber, loginFlow, 1000);
                    logEvent("Next", null);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterPhoneNew.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterPhoneNew.this, msg.arg1);
                    }
                }
            }
        });
    }



    @Override
    public
    void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 169) {
            if (data != null) {
                // Overwrites the field even when the result is empty; the label changes only for a
                // non-empty code.
                areaCode = data.getStringExtra("intel_code");
                if (!TextUtils.isEmpty(areaCode)) {
                    // The picked code is shown with its display format. validatePhone strips
                    // "+" when it reads it back.
                    countryCodeView.setText(getResources().getString(R.string.str_area_code, areaCode));
                }
            }
        } else if (requestCode == 1000) {
            // When the code screen finishes with RESULT_OK, this screen passes the result on with
            // "extra_code_input_finish" set and closes; a null result still gets an intent.
            Intent intent = data;
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("extra_code_input_finish", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 201) {
            // Request 201 is only started by openPrivacyPolicy in page mode; agreement sends the
            // held-back code request, choosing the type and flag from loginFlow the same way the
            // validate receiver does.
            boolean confirmOk = data.getBooleanExtra("extra_is_agree_register_profile", false);
            if (confirmOk) {//用户同意协议
                codeRequestId = BTEngine.singleton().getUserMgr().
                        acquireVertifyCode(phoneNumber, 1, loginFlow ? IIdentification.VALIDATION_PHONE_LOGIN : IIdentification.VALIDATION_PHONE_UNREGISTER,
                                loginFlow ? 0 : 1, areaCode);
            }
        }
    }

    private void hideKeyboard() {
        KeyBoardUtils.hideSoftKeyBoard(phoneEdit);
    }

    /**
     * Logs an analytics event under this page's name with the given action and label.
     */
    private void logEvent(String action, String label){
        AliAnalytics.logLoginV3(getPageName(), action, label, null);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.register_photo_new;
    }

    @Override
    public String getPageName() {
        return  "Register_Phone_Input_New";
    }
}
