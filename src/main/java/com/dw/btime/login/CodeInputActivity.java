/*
 * Collects a verification code for a phone number with a calling-code prefix, then either signs
 * the user in or sends them to registration. `open` passes the number and a registered flag as
 * extras, `initIntent` reads them back, and `initDataV1` starts a resend countdown. The countdown
 * is held in the static `countTime` and `lastCodeAndPhone`, so reopening the page for the same
 * number keeps the remaining seconds. When `CodeInputView` reports a complete code,
 * `onCodeInputEnd` asks for a login or a code check, and the answers arrive through message
 * receivers that match on request id. A successful check either opens registration (request code
 * 134) or triggers a login, and a successful login leads to the main tab or the cancellation
 * status page.
 */
package com.dw.btime.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MainTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.RegisterMultNew;
import com.dw.btime.TitleBar;
import com.dw.btime.cancellation.CancellationStatusActivity;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.identification.api.IIdentification;
import com.bravero.webser.identification.api.IdentUserDataRes;
import com.bravero.webser.user.api.LoginRes;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.view.CodeInputView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.Map;

public class CodeInputActivity extends LoginBaseActivity implements CodeInputView.OnCodeInputListener {

    /**
     * Calling code; it is shown after a "+" and passed with the phone on every request.
     */
    private String intelCode;
    private String phone;
    private String inputCode;
    /**
     * Picks the path for an entered code (login when true, code check when false) and the
     * validation type used when the code is sent again.
     */
    private boolean phoneExisted;
    private TextView repullTv;
    private TextView phoneTv;
    private CodeInputView codeInputView;

    private LinearLayout codeSendView;
    /**
     * These request ids are zero when nothing is pending; each receiver drops messages whose
     * requestId differs and resets its id to zero once matched.
     */
    private int sendRequestId = 0;
    private int loginRequestId = 0;
    private int checkRequestId = 0;
    /**
     * Seconds left before resend is allowed. It is static, so a new instance of this page can keep
     * it, and only countdownRunnable and the resend paths change it.
     */
    public static int countTime = 0;
    /**
     * Formatted "+code phone" string of the number last shown; it is cleared after a successful
     * login or a back result from registration, so the next open restarts at 60.
     */
    public static String lastCodeAndPhone;

    /**
     * Extras are read back by initIntent under the same keys; the caller gets this page's result
     * through requestCode.
     */
    public static void open(Activity activity, String intelCode, String phone, boolean hasRegister, int requestCode) {
        Intent intent = new Intent(activity, CodeInputActivity.class);
        intent.putExtra("extra_code", intelCode);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_exist", hasRegister);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True only when the formatted number equals the last one shown and more than one second of
     * countdown remains, letting a caller skip sending a new code.
     */
    public static boolean isTheSamePhoneInTime(String code, String phoneNum) {
        String thePhoneNum = "+" + code + " " + phoneNum;
        if (!TextUtils.isEmpty(thePhoneNum) && TextUtils.equals(thePhoneNum, lastCodeAndPhone)) {
            return countTime > 1;
        }
        return false;
    }

    /**
     * false greys the text (G4) and shows the countdown built from countTime; true restores G3 and
     * the send-again text. All calls are skipped before repullTv is bound.
     */
    private void setResendEnabled(boolean mode) {
        if (repullTv != null) {
            repullTv.setEnabled(mode);
            repullTv.setClickable(mode);
            if (!mode) {
                repullTv.setTextColor(getResources().getColor(R.color.G4));
                repullTv.setText(getResources().getString(R.string.str_code_sent_repull, countTime));
            } else {
                repullTv.setTextColor(getResources().getColor(R.color.G3));
                repullTv.setText(R.string.str_send_again);
            }
        }
    }

    /**
     * Ticks once a second on the shared application handler. Starting from 60, 59 ticks bring
     * countTime down to 1, and the 60th tick sees 1, enables resend and stops, so resend waits
     * about 60 seconds.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countTime <= 1) {
                setResendEnabled(true);
                stopCountdown();
            } else {
                decrementCountdown();
                refreshSendText();
                MyApplication.mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The first tick comes after one second, so the starting value that setResendEnabled(false)
     * shows stays up for that second.
     */
    private void startCountdown() {
        MyApplication.mHandler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Removes pending posts of this runnable from the shared handler; releaseCache relies on it so
     * ticks don't keep running for a page that is gone.
     */
    private void stopCountdown() {
        MyApplication.mHandler.removeCallbacks(countdownRunnable);
    }

    private void decrementCountdown() {
        countTime--;
    }

    private void refreshSendText() {
        if (repullTv == null) {
            return;
        }
        repullTv.setText(getResources().getString(R.string.str_code_sent_repull, countTime));
    }

    @Override
    public void initIntent(Intent intent) {
        intelCode = intent.getStringExtra("extra_code");
        phone = intent.getStringExtra("extra_phone");
        // When the extra is missing this defaults to false, so an entered code goes to
        // checkVertifyCode, not to login.
        phoneExisted = intent.getBooleanExtra("extra_exist", false);
    }

    /**
     * Binds views and listeners; the countdown and phone text are set later in initDataV1.
     */
    @Override
    public void initViewsV1() {
        logLogin("View", null);
        TitleBar bar = (TitleBar) findViewById(R.id.title_bar);
        bar.setTitle("");
        bar.setLeftTool(1);
        bar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closePage();
            }
        });
        BTStatusBarUtil.layoutTitleBarRelativeParams(bar);
        codeInputView = (CodeInputView) findViewById(R.id.code_input_view);
        codeInputView.setCodeInputListener(this);
        codeSendView = (LinearLayout) findViewById(R.id.code_send_view);
        // Stacks the "code sent" row vertically for English and lays it out horizontally
        // otherwise.
        if (Config.isEnglish()) {
            codeSendView.setOrientation(LinearLayout.VERTICAL);
        } else {
            codeSendView.setOrientation(LinearLayout.HORIZONTAL);
        }
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        repullTv = (TextView) findViewById(R.id.repull_tv);
        repullTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new send is issued only when no earlier send is pending, but the countdown
                // below is reset either way.
                if (sendRequestId == 0) {
                    // Registered numbers use the login validation type with 0, others the
                    // unregistered type with 1; the response handler requires type 5, the same
                    // value passed here.
                    if (phoneExisted) {
                        sendRequestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(phone,
                                5, IIdentification.VALIDATION_PHONE_LOGIN, 0, intelCode);
                    } else {
                        sendRequestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(phone,
                                5, IIdentification.VALIDATION_PHONE_UNREGISTER, 1, intelCode);
                    }
                    // Reopens the keyboard after 100 ms so the user can type the new code.
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (codeInputView != null) {
                                codeInputView.showSoftKeyBoard();
                            }
                        }
                    }, 100);
                    showWaitDialog();
                }
                // Restarts at 60 seconds; startCountdown is called again without removing any tick
                // already queued.
                countTime = 60;
                startCountdown();
                setResendEnabled(false);
            }
        });
    }

    @Override
    public void initDataV1() {
        String thePhoneNum = "+" + intelCode + " " + phone;
        // Keeps the stored countdown only for the same formatted number with more than one second
        // left; any other number, or an expired count, starts again at 60.
        if (!TextUtils.equals(thePhoneNum, lastCodeAndPhone) || countTime <= 1) {
            countTime = 60;
        }
        startCountdown();
        setResendEnabled(false);
        phoneTv.setText(thePhoneNum);
        // Saved so a later open, or isTheSamePhoneInTime, can tell whether the countdown belongs
        // to this number.
        CodeInputActivity.lastCodeAndPhone = thePhoneNum;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.code_input_activity;
    }

    @Override
    public String getPageName() {
        return "Code_Input";
    }

    /**
     * Detaches the input listener and stops the countdown; countTime itself keeps its value for
     * the next open.
     */
    @Override
    public void releaseCache() {
        if (codeInputView != null) {
            codeInputView.setCodeInputListener(null);
        }
        stopCountdown();

    }

    /**
     * Registers three receivers: code send, code check and code login. Each one acts only on the
     * request id this page stored.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (sendRequestId != requestId) {
                    return;
                }
                sendRequestId = 0;
                // Only type 5 replies are handled; other types return after sendRequestId is
                // already cleared.
                int type = data.getInt("type", -1);
                if (type != 5) {
                    return;
                }
                hideWaitDialog();
                // Failure shows the server's error text when there is one, otherwise the code in
                // arg1. Success shows nothing, since the countdown is already running.
                if (!BaseActivity.isMessageOK(msg)) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(CodeInputActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(CodeInputActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (checkRequestId != requestId) {
                    return;
                }
                checkRequestId = 0;
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // The response's code, not the typed one, is what gets forwarded to
                    // registration or login.
                    IdentUserDataRes obj = (IdentUserDataRes) msg.obj;
                    if (obj != null) {
                        UserData userData = obj.getUserData();
                        String code = obj.getCode();
                        // No user data sends the user to registration; its result comes back
                        // through onActivityResult with 134.
                        if (userData == null) {
                            // 新用户
                            Intent intent = new Intent(CodeInputActivity.this, RegisterMultNew.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("intel_code", intelCode);
                            intent.putExtra("verification_code", code);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 134);
                        } else {
                            // 老用户
                            UserMgr userMgr = BTEngine.singleton().getUserMgr();
                            // Registered user: log in right away with the code from the check
                            // response.
                            loginRequestId = userMgr.loginImmediately(phone, code, intelCode, true);
                            showWaitDialog();
                        }
                    }
                } else {
                    // An empty error text opens the network dialog that can resubmit; otherwise
                    // the error text is shown and the input is reset.
                    String error = getErrorInfo(msg);
                    if (TextUtils.isEmpty(error)) {
                        showNetErrorDialog();
                    } else {
                        showCodeErrorDialog(error);
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleLoginResult(msg);
            }
        });
    }

    /**
     * The monitor event is logged before the request-id filter, so it records every login message,
     * including those not meant for this page.
     */
    private void handleLoginResult(Message msg) {
        AliAnalytics.logAppMonitor("Login_API", getPageName(), "Sns_Type_Code", msg.arg1);
        Bundle data = msg.getData();
        int requestId = data.getInt("requestId", 0);
        if (loginRequestId != requestId) {
            return;
        }
        hideWaitDialog();
        loginRequestId = 0;
        if (BaseActivity.isMessageOK(msg)) {
            Map<String, String> loginFlurryMap = new HashMap<>();
            loginFlurryMap.put("Type", "qinbaobao account");
            Flurry.logEvent("Login successfully", loginFlurryMap);
            LoginRes loginRes = (LoginRes) msg.obj;
            // If the engine reports a login, go to the main tab. Otherwise open the cancellation
            // status page with the cancellation date in milliseconds, or 0 when the response or
            // date is missing.
            if (BTEngine.singleton().isLogin()) {
                goToMainTab();
                lastCodeAndPhone = null;
            } else {
                CancellationStatusActivity.open(CodeInputActivity.this, loginRes != null && loginRes.getCancellationDate() != null ? loginRes.getCancellationDate().getTime() : 0);
                Intent intent = new Intent();
                // Tells the page that opened this one that the code step is over, so it can close
                // too.
                intent.putExtra("extra_code_input_finish", true);
                setResult(RESULT_OK, intent);
                finish();
                lastCodeAndPhone = null;
            }
        } else {
            String error = getErrorInfo(msg);
            if (TextUtils.isEmpty(error)) {
                showNetErrorDialog();
            } else {
                showCodeErrorDialog(error);
            }
        }
    }

    /**
     * Clears the token-invalid flag before the main tab starts, then finishes with the same
     * RESULT_OK and finish extra as the cancellation path.
     */
    private void goToMainTab() {
        BTEngine.singleton().getConfig().setTokenInvalid(false);
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_code_input_finish", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Called by CodeInputView with the full code. It is kept in inputCode so the network-error
     * dialog can resend it through this same method.
     */
    @Override
    public void onCodeInputEnd(String code) {
        inputCode = code;
        UserMgr userMgr = BTEngine.singleton().getUserMgr();
        if (phoneExisted) {
            loginRequestId = userMgr.loginImmediately(phone, code, intelCode, true);
        } else {
            checkRequestId = userMgr.checkVertifyCode(phone, code, intelCode);
        }
        showWaitDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a null data intent with no back flag, is
        // ignored here or treated as not going back.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 134: {
                Intent intent = data != null ? data : new Intent();
                boolean back = intent.getBooleanExtra("back", false);
                // Going back from registration clears the saved number and closes this page;
                // otherwise registration finished and the main tab opens.
                if (back) {
                    lastCodeAndPhone = null;
                    closePage();
                } else {
                    goToMainTab();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    public void hideSoftKeyBoard() {
        if (codeInputView != null) {
            codeInputView.hideSoftKeyBoard();
        }
    }

    /**
     * The keyboard is hidden before finish so it does not stay on screen over the previous page.
     */
    private void closePage() {
        hideSoftKeyBoard();
        finish();
    }

    private void logLogin(String action, String mode) {
        AliAnalytics.logLoginV3(getPageName(), action, mode, null);
    }

    /**
     * Has a single OK button. OK clears the entered digits and reopens the keyboard after 100 ms
     * so the user can retype.
     */
    private void showCodeErrorDialog(String detail) {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), detail, R.layout.bt_custom_hdialog, false,
                getResources().getString(R.string.str_ok), null, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (codeInputView != null) {
                            codeInputView.resetInputStatus();
                        }
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (codeInputView != null) {
                                    codeInputView.showSoftKeyBoard();
                                }
                            }
                        }, 100);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * OK resubmits the saved inputCode through onCodeInputEnd, which runs the same login or check
     * path; Cancel clears the input like the code-error dialog does.
     */
    private void showNetErrorDialog() {
        BTDialog.showCommonDialog(CodeInputActivity.this, R.string.str_prompt, R.string.str_code_sent_net_error_tip, R.layout.bt_custom_hdialog,
                false, R.string.str_ok, R.string.cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (!TextUtils.isEmpty(inputCode)) {
                            onCodeInputEnd(inputCode);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        if (codeInputView != null) {
                            codeInputView.resetInputStatus();
                        }
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (codeInputView != null) {
                                    codeInputView.showSoftKeyBoard();
                                }
                            }
                        }, 100);
                    }
                });
    }

}
