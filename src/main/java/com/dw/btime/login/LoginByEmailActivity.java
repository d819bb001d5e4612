/*
 * Email-and-password login screen built on LoginBaseActivity. The login button checks the fields,
 * then either logs in directly or, when opened with from_safe_login, first verifies the account
 * and logs in only after a matching /user/verify message. Replies arrive as /user/login messages
 * handled by onLoginResult. That method closes the screen with RESULT_OK or, on the safe-login
 * path, first asks whether to reset the gesture lock. mEmail and mPassword stay in fields because
 * the verify reply carries no credentials.
 */
package com.dw.btime.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.GesturePWDCreateActivity;
import com.dw.btime.R;
import com.dw.btime.ResetPwd;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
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
    private MonitorEditText mEmailEdit;
    private MonitorEditText mPwdEdit;
    private String mEmail;
    private String mPassword;
    /**
     * Read from the launching intent. It selects the verify-first path, adds the gesture-lock
     * dialog after success, and is forwarded to the reset-password screen.
     */
    private boolean mFromSafeLogin;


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

        // Any touch on the root hides the keyboard, which is all hideKeyboards below does.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboards();
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });
        MonitorTextView find = (MonitorTextView) findViewById(R.id.tv_find_pwd_email);
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginByEmailActivity.this, ResetPwd.class);
                intent.putExtra("from_safe_login", mFromSafeLogin);
                startActivity(intent);
            }
        });
        Button loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logAppMonitor("Login_Enter", getPageName(), "Sns_Type_Email");
                // Both values are trimmed, so a password of only spaces counts as empty. The
                // checks run in this order: email empty, email format, password empty. The first
                // failure shows its tip and stops.
                mEmail = mEmailEdit.getText().toString().trim();
                mPassword = mPwdEdit.getText().toString().trim();

                if (mEmail.equals("")) {
                    CommonUI.showTipInfo(LoginByEmailActivity.this, R.string.please_input_email);
                    return;
                }

                if (!RegexUtils.isValidEmail(mEmail)) {
                    CommonUI.showTipInfo(LoginByEmailActivity.this, R.string.error_welcome_invaild_username);
                    return;
                }
                if (TextUtils.isEmpty(mPassword)) {
                    CommonUI.showTipInfo(LoginByEmailActivity.this, R.string.str_sign_in_please_input_pwd);
                    return;
                }
                loginWithEmail(mEmail, mPassword);
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("");
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setLeftTool(1);
        BTViewUtils.updateLoginTitleBar(this, titleBar);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                LoginByEmailActivity.this.finish();
                hideKeyboards();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboards();
    }

    private void loginWithEmail(String email, String password) {
        // The /user/verify receiver acts only on messages whose type is 4, the value passed here.
        if (mFromSafeLogin) {
            BTEngine.singleton().getUserMgr().verifyAccount(email, password, null, 4);
        } else {
            AliAnalytics.logLoginV3(getPageName(), "Login", null, null);
            loginAccount(email, password);
        }
    }

    private void loginAccount(String email, String password) {
        // State and cancel flag are set before the dialog is shown, so the dialog is cancelable
        // and a cancel goes to cancelLogin with this request id.
        mLoginRequest.cancelled = false;
        mState = STATE_LOGIN;
        mLoginRequest.requestId = BTEngine.singleton().getUserMgr().login(email, password, null, null, false);
        showWaitDialog();
        Map<String, String> flurryParams = new HashMap<>();
        // Type is added to the event only when the email matches the regex.
        if (RegexUtils.isValidEmail(email)) {
            flurryParams.put("Type", "Email");
        }
        Flurry.logEvent("Login with qinbaobao account", flurryParams);
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }


    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/user/verify", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int type = bundle.getInt("key_vertify_activity_type", -1);
                // Other types are skipped. On success the stored mEmail and mPassword are used to
                // log in; on failure the error code in arg1 is shown.
                if (type != 4)
                    return;
                if (isMessageOK(msg)) {
                    loginAccount(mEmail, mPassword);
                } else {
                    CommonUI.showError(LoginByEmailActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/user/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Login messages flagged from_sns_bind are not handled by this screen.
                if (bundle.getBoolean("from_sns_bind", false))
                    return;
                onLoginResult(msg);
            }
        });
    }

    /**
     * Dialog, state and request id are reset for every reply handled. A success arriving after the
     * user cancelled is undone by marking the config logged out instead of closing the screen. An
     * error shows its code, and a reply that is neither OK nor error only resets state.
     */
    private void onLoginResult(Message msg) {
        hideWaitDialog();
        mState = STATE_IDLE;
        mLoginRequest.requestId = 0;
        AliAnalytics.logAppMonitor("Login_API", getPageName()
                , "Sns_Type_Email", msg.arg1);
        if (isMessageOK(msg)) {
            if (!mLoginRequest.cancelled) {
                Map<String, String> flurryParams = new HashMap<>();
                flurryParams.put("Type", "qinbaobao account");
                Flurry.logEvent("Login successfully", flurryParams);
                if (mFromSafeLogin) {
                    showResetLockPwdDialog();
                } else {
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

    /**
     * Both buttons clear the gesture data and finish with RESULT_OK, differing only in what they
     * do in between; setCancelable(false) means the user must pick one.
     */
    private void showResetLockPwdDialog() {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, R.style.custom_holo_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.setting) + getString(R.string.str_lock_pwd_title));
        builder.setMessage(R.string.str_lock_app_view_pwd_reset_tip);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_lock_app_view_pwd_reset, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Unlock state 2 opens the gesture creation screen; any other state broadcasts
                // sendNeedResetGesturePwd(true) instead.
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
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On cancel, only unlock state 1 broadcasts sendNeedResetGesturePwd(false); other
                // states just clear the data.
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
        // On API 14 and above the title divider is recoloured once the dialog shows. An exception
        // while creating or showing it is printed and no dialog appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BTDialog.changeTitleDividerColor((AlertDialog) dialog);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            builder.show();
        }
    }

    /**
     * Only hides the keyboard for both fields.
     */
    private void hideKeyboards() {
        hideKeyboard(mEmailEdit);
        hideKeyboard(mPwdEdit);
    }

    @Override
    public String getPageName() {
        // Used as the page name in this screen's AliAnalytics calls.
        return "Login_Email";
    }
}
