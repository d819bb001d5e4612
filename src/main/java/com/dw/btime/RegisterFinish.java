/*
 * Collects a new password, plus a nickname for plain registration, as the last step of several
 * account flows, then sends one engine request chosen by flags from the launching intent. onCreate
 * reads those flags, hides the fields the chosen flow does not use, and wires the finish button.
 * The click handler validates input, stores a request code in the inherited mState and calls the
 * user manager. onRegisterMessageReceiver listens on five reply routes; each listener hides the
 * wait dialog, resets mState to 0, and then either finishes with RESULT_OK or shows an error.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SNSUserDetail;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.MonitorTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The screen stays open until a reply arrives on one of the registered routes, or until the user
 * backs out.
 */
public class RegisterFinish extends LoginBaseActivity {
    private String phone;
    private String areaCode;
    private String verifyCode;
    private String email;
    private boolean fromForgetCode;
    /**
     * Only used to decide whether plain registration sends verifyCode to register or sends null.
     */
    private boolean notMe;
    private boolean fromBanding;
    /**
     * Treated exactly like fromBanding everywhere in this class.
     */
    private boolean modify;
    /**
     * Only read inside the fromBanding or modify branch, where it picks continueBinding over a
     * profile update.
     */
    private boolean rebind;
    private boolean fromEmail;
    private boolean registeredBySns;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText passwordRepeatInput;
    private EditText nickInput;
    private Button finishButton;
    private ImageView usernameDivider;
    private RelativeLayout usernameLayout;
    private MonitorTextView codeText;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_finish);

        Intent intent = this.getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            // A missing "intel_code" extra falls back to the China area code string, so with an
            // intent present areaCode is never null. Without an intent it stays null, and the
            // empty check further down skips the label.
            areaCode = intent.getStringExtra("intel_code") == null ? getString(R.string.str_area_code_china) : intent.getStringExtra("intel_code");
            verifyCode = intent.getStringExtra("code");
            email = intent.getStringExtra("email");
            fromForgetCode = intent.getBooleanExtra("isfromforgetcode", false);
            notMe = intent.getBooleanExtra("notme", false);
            fromBanding = intent.getBooleanExtra("frombanding", false);
            modify = intent.getBooleanExtra("ismodify", false);
            rebind = intent.getBooleanExtra("rebind", false);
            fromEmail = intent.getBooleanExtra("fromemail", false);
            registeredBySns = intent.getBooleanExtra("isregistbysns", false);
        }
        rootView = findViewById(R.id.root);
        // Returning false leaves the touch unconsumed, so taps on the background still reach other
        // handlers after the keyboard closes.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboards();
                return false;
            }
        });

        usernameInput = (EditText)findViewById(R.id.et_username);
        codeText = (MonitorTextView)findViewById(R.id.tv_code);
        if(!TextUtils.isEmpty(phone)) {
            usernameInput.setText(phone);
        }

        if(!TextUtils.isEmpty(areaCode)) {
            codeText.setBTText(getResources().getString(R.string.str_area_code, areaCode));
        }
        ImageView nickDivider = (ImageView) this.findViewById(R.id.div_nick);
        View nickLayout = (View) this.findViewById(R.id.rl_nick_container);
        usernameDivider = (ImageView)findViewById(R.id.username_div);
        nickInput = (EditText)findViewById(R.id.et_nick);
        usernameLayout = (RelativeLayout)findViewById(R.id.username_layout);
        // Only plain registration (no flow flag set, or just notMe) keeps the nickname row.
        // registeredBySns is absent from the next check, so an SNS user still sees the phone in
        // the username row.
        if (fromForgetCode || fromBanding || modify || fromEmail || registeredBySns) {
            nickDivider.setVisibility(View.GONE);
            nickLayout.setVisibility(View.GONE);
        }
        if (fromForgetCode || fromBanding || modify || fromEmail) {
            usernameDivider.setVisibility(View.GONE);
            usernameLayout.setVisibility(View.GONE);
        }

        passwordInput = (EditText)findViewById(R.id.et_psw);
        passwordRepeatInput = (EditText)findViewById(R.id.et_psw_repeat);
        finishButton = (Button)findViewById(R.id.btn_register_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means surrounding spaces do not count toward the length rule, so "
                // abc12 " becomes "abc12" and fails as too short.
                String psw = passwordInput.getText().toString().trim();
                String pswRepeat = passwordRepeatInput.getText().toString().trim();
                String nick = nickInput.getText().toString().trim();
                // Forget-code and plain registration need a phone number; if it is empty the click
                // does nothing and shows no tip.
                if (!fromBanding && !modify && !fromEmail && !registeredBySns && TextUtils.isEmpty(phone)) {
                    return;
                }
                if (TextUtils.isEmpty(psw)) {
                    CommonUI.showTipInfo(RegisterFinish.this, R.string.str_sign_in_please_input_pwd, Toast.LENGTH_SHORT);
                    return;
                }
                // Five characters are rejected and six are accepted. The repeat field is only
                // compared for equality and is not length-checked on its own.
                if (psw.length() < 6) {
                    CommonUI.showTipInfo(RegisterFinish.this, R.string.str_pwd_too_short, Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(pswRepeat)) {
                    CommonUI.showTipInfo(RegisterFinish.this, R.string.str_pwd_repeat_again, Toast.LENGTH_SHORT);
                    return;
                }
                if (!psw.equals(pswRepeat)) {
                    CommonUI.showTipInfo(RegisterFinish.this, R.string.error_welcome_inconsistent_psw, Toast.LENGTH_SHORT);
                    return;
                }
                // A nickname is demanded only in plain registration, matching the flows where its
                // row stays visible.
                if (TextUtils.isEmpty(nick) && !fromForgetCode && !fromBanding && !modify
                        && !fromEmail && !registeredBySns) {
                    CommonUI.showTipInfo(RegisterFinish.this, R.string.str_register_nick_hint, Toast.LENGTH_SHORT);
                    return;
                }
                UserData udata = new UserData();
                if (registeredBySns) {
                    // SNS registration depends on the SNS profile kept in the engine config. If
                    // that profile is null the handler returns before any request or wait dialog.
                    SNSUserDetail userDetail = BTEngine.singleton().getConfig().getSNSUserInfo();
                    if (userDetail != null) {
                        AliAnalytics.logLoginV3(getPageName(), "Complete", null, null);

                        udata.setPhone(phone);
                        udata.setPwd(psw);
                        udata.setAreaCode(areaCode);
                        mLoginRequest.cancelled = false;
                        // mState codes used here are 5 for register, 12 for reset-and-login, 10
                        // for phone or email binding and 13 for a profile update. Every reply
                        // listener sets mState back to 0.
                        mState = 5;
                        // Unlike plain registration, this call sends the SNS open id and type and
                        // always passes verifyCode.
                        BTEngine.singleton().getUserMgr().register(udata, false, true,
                                verifyCode, false, userDetail.getOpenId(), userDetail.getType(), null, true);
                    } else {
                        return;
                    }
                } else {
                    if (fromForgetCode) {
                        AliAnalytics.logLoginV3(getPageName(), "Complete", null, null);

                        mState = 12;
                        BTEngine.singleton().getUserMgr().resetPwdandLogin(phone, verifyCode,
                                psw, pswRepeat, areaCode);
                    } else if (fromBanding || modify) {
                        // rebind chooses a binding call that also takes the verification code.
                        // Otherwise only phone, area code and password go out as a profile update
                        // with no code.
                        if (rebind) {
                            mState = 10;
                            BTEngine.singleton().getUserMgr().continueBinding(verifyCode, phone,
                                    psw, pswRepeat, false, areaCode);
                        } else {
                            mState = 13;
                            udata.setPhone(phone);
                            udata.setAreaCode(areaCode);
                            udata.setPwd(psw);
                            BTEngine.singleton().getUserMgr().updateProFile(udata, false, 0);
                        }
                        showWaitDialog();
                    } else {
                        if (fromEmail) {
                            mState = 10;
                            BTEngine.singleton().getUserMgr().emailBinding(email, psw, pswRepeat, false);
                            showWaitDialog();
                        } else {
                            udata.setPhone(phone);
                            udata.setAreaCode(areaCode);
                            udata.setPwd(psw);
                            udata.setScreenName(nick);
                            udata.setAccountType(null);
                            mLoginRequest.cancelled = false;
                            mState = 5;
                            // With notMe the verification code goes to the server. Otherwise null
                            // is sent in its place.
                            if(notMe)
                                BTEngine.singleton().getUserMgr().register(udata, false, true, verifyCode, false, null, 0, null, true);
                            else
                                BTEngine.singleton().getUserMgr().register(udata, false, true, null, false, null, 0, null, true);
                            // This event is logged as soon as the request is sent, whatever the
                            // reply turns out to be.
                            Map<String, String> params = new HashMap<>();
                            params.put("Type", "Register Finish");
                            Flurry.logEvent("Register Percentage", params);
                        }
                    }
                }

                // Each branch that sent a request reaches this line. The dialog stays up until one
                // of the reply listeners hides it.
                showWaitDialog();
            }
        });

        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        // Does the same as onBackPressed: it returns RESULT_OK with a "back" extra, so the caller
        // can tell a back-out from a completed flow.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                Intent it = new Intent();
                it.putExtra("back", true);
                RegisterFinish.this.setResult(RESULT_OK, it);
                RegisterFinish.this.finish();
                hideKeyboards();
            }
        });
        BTViewUtils.updateLoginTitleBar(this, titleBar);

        MonitorTextView title = (MonitorTextView)findViewById(R.id.tv_title);
        // The checks run in this order, so when several flags are set, fromForgetCode wins over
        // registeredBySns, which wins over the binding flags.
        if (fromForgetCode) {
            finishButton.setText(R.string.str_title_bar_rbtn_done);
            title.setBTText(getString(R.string.str_editaccountinfo_set_new_pwd));
            titleBar.setTitle("");
        } else if (registeredBySns) {
            finishButton.setText(R.string.str_title_bar_rbtn_done);
            title.setBTText(getString(R.string.str_editaccountinfo_set_pwd));
            titleBar.setTitle("");
        } else if (fromBanding || modify || fromEmail){
            finishButton.setText(R.string.str_feedback_submit);
            title.setBTText(getString(R.string.str_editaccountinfo_set_pwd));
            titleBar.setTitle("");
        } else {
            finishButton.setText(R.string.str_finish_register);
            title.setBTText(getString(R.string.str_finish_account_info));
            titleBar.setTitle("");
        }
    }

    /**
     * Each of the four inputs is handed to the keyboard helper in turn, with no check of which one
     * holds focus.
     */
    private void hideKeyboards() {
        hideKeyboard(nickInput);
        hideKeyboard(passwordInput);
        hideKeyboard(passwordRepeatInput);
        hideKeyboard(usernameInput);
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Both register calls, SNS and plain, end here. This listener alone also clears
        // mRegisterRequest.requestId, and it logs the success event with Type "phone" even after
        // an SNS registration.
        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                mRegisterRequest.requestId = 0;
                if (isMessageOK(msg)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Type", "phone");
                    Flurry.logEvent("Login successfully", params);
                    setResult(RESULT_OK);
                    finish();
                    hideKeyboards();
                } else {
                    // A non-empty error text from the reply is shown first. Otherwise the error
                    // code carried in msg.arg1 is shown.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterFinish.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterFinish.this, msg.arg1);
                    }
                }
            }
        });
        // On success this listener just finishes with RESULT_OK; what the caller does next is up
        // to the caller.
        registerMessageReceiver("/identification/phone/pwdreset/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideKeyboards();
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterFinish.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterFinish.this, msg.arg1);
                    }
                }
            }
        });
        // Unlike the other routes, a failed profile update shows only the code in msg.arg1 and
        // never a server error text.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideKeyboards();
                } else {
                    CommonUI.showError(RegisterFinish.this, msg.arg1);
                }
            }
        });
        // Same handling as the reset route: finish with RESULT_OK on success, otherwise show the
        // error text or the error code.
        registerMessageReceiver("/identification/phone/rebind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideKeyboards();
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterFinish.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterFinish.this, msg.arg1);
                    }
                }
            }
        });
        // Handled exactly like the phone rebind route just above.
        registerMessageReceiver("/identification/email/rebind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideKeyboards();
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterFinish.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterFinish.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Backing out is reported as RESULT_OK, not as cancelled. The "back" extra is the only
        // thing that separates it from success.
        Intent it = new Intent();
        it.putExtra("back", true);
        RegisterFinish.this.setResult(RESULT_OK, it);
        RegisterFinish.this.finish();
        // The keyboards are hidden after finish(), which works because finish() does not tear down
        // the views at once.
        hideKeyboards();
    }

    @Override
    public String getPageName() {
        // SNS registration is checked before forget-code. Every other flow returns a null page
        // name, and that null is also passed to the analytics calls in the click handler.
        String pageName = null;
        if (registeredBySns) {
            pageName = "SNS_Register_Complete";
        } else if (fromForgetCode) {
            pageName = "Find_Password_Set";
        }
        return pageName;
    }
}
