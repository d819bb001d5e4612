/*
 * Email and password login screen built on LoginBaseActivity. On click, the email must be
 * non-empty and well formed and the password at least six characters. It then either verifies the
 * account first, when opened from safe login, or logs in directly. The verify result message
 * triggers the real login with the stored email and password. The login result message either
 * closes the screen or, in safe-login mode, asks whether to reset the gesture lock. The login
 * button is enabled only while both fields hold text.
 */
package com.dw.btime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginByEmailActivity extends LoginBaseActivity {
    /**
     * This private field is separate from the private one in LoginBaseActivity. It selects
     * verify-then-login, and it decides whether the gesture dialog follows a successful login.
     */
    private boolean mFromSafeLogin;

    private MonitorEditText mEmailEdit;
    private MonitorEditText mPwdEdit;

    /**
     * Kept after a click so the verify message handler can log in with the same values.
     */
    private String mEmail;
    private String mPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_by_email);
        Intent intent = getIntent();
        if (intent != null) {
            mFromSafeLogin = intent.getBooleanExtra("from_safe_login", false);
        }
        mEmailEdit = (MonitorEditText) findViewById(R.id.et_email);
        mPwdEdit = (MonitorEditText) findViewById(R.id.et_pwd);
        View rootView = findViewById(R.id.root);
        // Touching the background hides the keyboard; returning false lets the touch go on to
        // other handling.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboards();
                return false;
            }
        });
        MonitorTextView findPwdTextView = (MonitorTextView) findViewById(R.id.tv_find_pwd_email);
        findPwdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginByEmailActivity.this, ResetPwd.class);
                // Carries safe-login mode on to the reset screen.
                intent.putExtra("from_safe_login", mFromSafeLogin);
                startActivity(intent);
            }
        });
        final Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a password made only of spaces counts as empty.
                mEmail = mEmailEdit.getText().toString().trim();
                mPassword = mPwdEdit.getText().toString().trim();
                if (mEmail.equals("")) {
                    CommonUI.showTipInfo(LoginByEmailActivity.this, R.string.error_welcome_invaild_username);
                    return;
                }
                else {
                    if (!RegexUtils.isValidEmail(mEmail)) {
                        CommonUI.showTipInfo(LoginByEmailActivity.this, R.string.error_welcome_invaild_username);
                        return ;
                    }
                }

                // For example, "abc12" has 5 characters and is rejected; the length check also
                // covers the empty case.
                if (mPassword.equals("") || mPassword.length() < 6) {
                    CommonUI.showTipInfo(LoginByEmailActivity.this, R.string.err_user_invalid_account_pwd);
                    return;
                }

                attemptLogin(mEmail, mPassword);
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("");
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        TextView textView = (TextView) titleBar.setLeftTool(1);
        textView.setText(R.string.str_title_bar_lbtn_back);
        textView.setTextColor(this.getResources().getColor(R.color.textcolor_title_bar_yellow));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebar_back_yellow, 0, 0, 0);
        BTViewUtils.updateLoginTitleBar(this, titleBar);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
                hideKeyboards();
            }
        });

        // Both watchers apply the same rule from opposite sides, so the button is enabled only
        // when neither field is empty. The text is not trimmed here, so spaces enable the button
        // and the click check then rejects them.
        mEmailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mPwdEdit.getText().toString())) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });

        mPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mEmailEdit.getText().toString())) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Login_Email";
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboards();
    }

    /**
     * In safe-login mode the account is verified first with type 4; the /user/verify handler below
     * matches that 4 and then calls loginByEmail.
     */
    private void attemptLogin(String email, String pwd) {
        if (mFromSafeLogin) {
            BTEngine.singleton().getUserMgr().verifyAccount(email,
                    pwd, null, 4);
        }else {
            AliAnalytics.logLoginV3(getPageName(), "Login", null, null);
            loginByEmail(email, pwd);
        }
    }

    /**
     * Sets STATE_LOGIN before showWaitDialog so the dialog is cancellable and a cancel calls
     * cancelLogin on this request id.
     */
    private void loginByEmail(String username, String pwd) {
        mLoginRequest.canceled = false;
        mState = STATE_LOGIN;
        mLoginRequest.requestId = BTEngine.singleton().getUserMgr().login(username,
                pwd, null, null, false);
        showWaitDialog();
        Map<String, String> params = new HashMap<String, String>();
        if (RegexUtils.isValidEmail(username)) {
            params.put("Type", "Email");
        }
        Flurry.logEvent("Login with qinbaobao account", params);
    }

    private void hideKeyboard(EditText edt) {
        KeyBoardUtils.hideSoftKeyBoard(this, edt);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Ignores verify results whose type is not 4, the value attemptLogin sends. An OK result
        // starts the login, and any other shows the error code from arg1.
        registerMessageReceiver("/user/verify", new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message msg) {
                int type = msg.getData().getInt("key_vertify_activity_type", -1);
                if (type == 4) {
                    if (BaseActivity.isMessageOK(msg)) {
                        loginByEmail(mEmail, mPassword);
                    } else {
                        CommonUI.showError(LoginByEmailActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/user/login", new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message msg) {
                // login messages coming from an SNS bind are not handled here
                boolean fromSNSBind = msg.getData().getBoolean("from_sns_bind", false);
                if (!fromSNSBind) {
                    onLoginMessage(msg);
                }
            }
        });
    }

    /**
     * Clears the dialog, state and request id before checking the result, so they reset on error
     * too. A success that arrives after the user cancelled is not kept: the config is marked
     * logged out and the screen stays open.
     */
    private void onLoginMessage(Message msg) {
        hideWaitDialog();
        mState = STATE_IDLE;
        mLoginRequest.requestId = 0;
        if (isMessageOK(msg)) {
            if (!mLoginRequest.canceled) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Type", "qinbaobao account");
                Flurry.logEvent("Login successfully", params);
                if (mFromSafeLogin)
                    showResetPwdDialog();
                else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                BTEngine.singleton().getConfig().setLogout(true);
            }
        } else if (isMessageError(msg)) {
            CommonUI.showError(this, msg.arg1);
        }
    }

    private void showResetPwdDialog() {
        AlertDialog.Builder builder;
        // The themed builder constructor needs API 14 or later; older versions use the default
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            builder = new AlertDialog.Builder(this,R.style.custom_holo_dialog_alert);
        else
            builder = new AlertDialog.Builder(this);

        String title = getString(R.string.setting) + getString(R.string.str_lock_pwd_title);
        builder.setTitle(title);
        builder.setMessage(R.string.str_lock_app_view_pwd_reset_tip);
        // Not cancellable, so the user must pick a button; both buttons clear the stored gesture
        // data and finish with RESULT_OK.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_lock_app_view_pwd_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With unlock state 2 the user goes straight to creating a new gesture; otherwise
                // a reset is requested by broadcast with true.
                if (GesturePWDUtils.getGesturePWDUnlockState() == 2) {
                    GesturePWDUtils.clearGestureData();
                    Intent intent = new Intent(LoginByEmailActivity.this, GesturePWDCreateActivity.class);
                    startActivity(intent);
                } else {
                    GesturePWDUtils.clearGestureData();
                    BTEngine.singleton().getBroadcastMgr().sendNeedResetGesturePwd(true);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The reset broadcast with false is sent only for unlock state 1; other states
                // just clear the data.
                if (GesturePWDUtils.getGesturePWDUnlockState() == 1) {
                    GesturePWDUtils.clearGestureData();
                    BTEngine.singleton().getBroadcastMgr().sendNeedResetGesturePwd(false);
                } else {
                    GesturePWDUtils.clearGestureData();
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        // Creating the dialog first lets an OnShowListener recolour the title divider once the
        // views exist; any exception is logged and swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                AlertDialog alertDialog = builder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BTDialog.changeTitleDividerColor((AlertDialog)dialog);
                    }
                });
                alertDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else {
            builder.show();
        }
    }

    /**
     * Hides the keyboard for both fields since either may hold focus; called on pause, on back and
     * on a background touch.
     */
    private void hideKeyboards() {
        hideKeyboard(mEmailEdit);
        hideKeyboard(mPwdEdit);
    }
}
