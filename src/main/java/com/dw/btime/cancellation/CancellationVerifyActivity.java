/*
 * Handles the SMS verification step of account cancellation. It sends a code to the phone given in
 * the intent, runs a 60-second resend countdown, and submits the entered code together with the
 * cancellation info. The countdown value lives in the static resendCountdown, which the BTHandler
 * callback lowers once per second through delayed MSG_COUNTDOWN_TICK messages. Because the counter
 * is static it outlives each instance: sendVerifyCode only requests a code when the counter is at
 * its idle value of 60, and resetTimeIfNeed lets callers restore that value. A successful commit
 * message opens CancellationEndActivity. Both the system back and the title-bar back go through a
 * leave-confirm dialog.
 */
package com.dw.btime.cancellation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.cancellation.CancelationInfo;
import com.bravero.webser.identification.api.IIdentification;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.dialog.BTDialog;

/**
 * 账号注销：手机验证码身分验证页。
 */
public class CancellationVerifyActivity extends LoginBaseActivity {

    /**
     * Taken from the intent; its code field is filled in just before the commit request.
     */
    private CancelationInfo cancellationInfo;
    private String phone;
    /**
     * Falls back to the China area code string when the intent has no intel_code.
     */
    private String areaCode;

    /**
     * Id returned by requestCancellationCommit; 0 means no commit has been sent, and releaseCache
     * uses this id to cancel the request.
     */
    private int commitRequestId = 0;
    private EditText verifyCodeEdit;
    private TextView recheckView;
    private Button submitButton;

    /**
     * Static and shared by all instances; 60 means no countdown is running.
     */
    private static int resendCountdown = 60;
    private BTHandler handler;
    private static final int MSG_COUNTDOWN_TICK = 1;
    private final String tag = "CancellationVerifyActivity";

    private void showLeaveConfirmDialog() {
        // The positive button ("wait") only closes the dialog, while the negative button leaves
        // the page.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_vertify_code_toast,
                R.layout.bt_custom_hdialog,
                true, R.string.str_wait, R.string.str_title_bar_lbtn_back,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                    }
                    @Override
                    public void onNegativeClick() {
                        finish();
                        hideKeyboard(verifyCodeEdit);
                    }
                });
    }

    private void hideKeyboard(TextView v) {
        KeyBoardUtils.hideSoftKeyBoard(this, v);
    }

    public CancellationVerifyActivity() {
        // The handler is created in the constructor, so it already exists when onCreate schedules
        // the first tick.
        handler = new BTHandler(this, new HandlerCallback() {
            @Override
            public boolean handleCallback(BTMessage msg) {
                if (msg.what == MSG_COUNTDOWN_TICK) {
                    // Starting from 60, each tick subtracts one and schedules the next tick, so
                    // the counter reaches 1 after 59 ticks. The 60th tick, one minute in,
                    // re-enables resend and resets the counter to 60 without scheduling another
                    // tick.
                    if (resendCountdown == 1) {
                        setResendEnabled(true);
                        stopCountdown();
                        return true;
                    }

                    decrementCountdown();
                    refreshCountdownText();
                    scheduleTick();
                }
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancellation_verify);

        Intent intent = getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            areaCode = intent.getStringExtra("intel_code") != null ? intent.getStringExtra("intel_code") : getString(R.string.str_area_code_china);
            cancellationInfo = (CancelationInfo) intent.getSerializableExtra("cancellation_info");
        }

        if (phone == null || cancellationInfo == null) {
            finish();
        }
        // Returning false lets the touch continue to child views after the keyboard is hidden.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(verifyCodeEdit);
                return false;
            }
        });
        TextView tvMsgSend = (TextView) findViewById(R.id.tv_msg_send);
        tvMsgSend.setText(getResources().getString(R.string.str_msg_send_to_phone) + "+" + areaCode + " "  + phone);
        verifyCodeEdit = (EditText) findViewById(R.id.vertify_code_edit);
        recheckView = (TextView) findViewById(R.id.btn_recheck);
        recheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike sendVerifyCode, this requests a new code without checking the counter. It
                // then disables the link and restarts the ticks, and the code-send receiver hides
                // the wait dialog.
                BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 4, IIdentification.VALIDATION_PHONE_CANCELLATION, 1, areaCode);
                setResendEnabled(false);
                scheduleTick();
                showWaitDialog();
            }
        });
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyCodeEdit != null) {
                    // The input is trimmed, so a code made only of spaces counts as empty and gets
                    // the prompt.
                    String code = verifyCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        CommonUI.showTipInfo(CancellationVerifyActivity.this, R.string.str_sign_in_please_input_verify_code, 0);
                    } else {
                        // The code is encoded with PwdMaker.encode before it is stored in the
                        // cancellation info and sent.
                        cancellationInfo.setCode(PwdMaker.encode(code));
                        commitRequestId = BTEngine.singleton().getUserMgr().requestCancellationCommit(cancellationInfo);
                    }
                }
            }
        });
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                showLeaveConfirmDialog();
            }
        });
        titleBar.setTitle("");

        BTStatusBarUtil.setDefaultScreenStatusBarColor(this, getResources().getColor(R.color.white), false);
        BTViewUtils.updateLoginTitleBar(this, titleBar);

        // While disabled, the link shows the current counter value, which is 60 unless an earlier
        // countdown is still in progress.
        setResendEnabled(false);

        // If an earlier instance left the counter below 60, no new code is sent, but the ticks
        // still continue from the stored value.
        sendVerifyCode();
        //倒计时开始
        scheduleTick();
    }

    private void sendVerifyCode() {
        // The 60 check stops a reopened page from sending a second code while the previous
        // countdown is still running.
        if (CancellationVerifyActivity.resendCountdown == 60) {
            BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 4, IIdentification.VALIDATION_PHONE_CANCELLATION, 1, areaCode);
        }
    }

    private void setResendEnabled(boolean enableRecheck) {
        if (recheckView != null) {
            recheckView.setEnabled(enableRecheck);
            recheckView.setClickable(enableRecheck);
            if (!enableRecheck) {
                recheckView.setTextColor(getResources().getColor(R.color.G4));
                // The disabled text includes the remaining seconds, and refreshCountdownText
                // updates it on every tick.
                recheckView.setText(getResources().getString(R.string.str_recheck_conut_down,
                        resendCountdown));
            } else {
                recheckView.setTextColor(getResources().getColor(R.color.G3));
                recheckView.setText(R.string.str_recheck);
            }
        }
    }

    /**
     * 60秒倒计时。
     */
    private void decrementCountdown() {
        CancellationVerifyActivity.resendCountdown--;
    }

    private void refreshCountdownText() {
        if (recheckView != null) {
            recheckView.setText(getResources().getString(R.string.str_recheck_conut_down,
                    resendCountdown));
        }
    }

    private void scheduleTick() {
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
    }

    private void stopCountdown() {
        // Removes any pending tick and restores the idle value, so the next sendVerifyCode call
        // sends a code.
        handler.removeMessages(MSG_COUNTDOWN_TICK);
        CancellationVerifyActivity.resendCountdown = 60;
    }

    /**
     * Only the counter is reset here; ticks already queued on a live handler are left in place.
     */
    public static void resetTimeIfNeed() {
        if (CancellationVerifyActivity.resendCountdown != 60) {
            CancellationVerifyActivity.resendCountdown = 60;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending ticks are dropped, but resendCountdown is not reset, so a new instance resumes
        // from whatever value it held.
        if (handler != null) {
            handler.removeMessages(MSG_COUNTDOWN_TICK);
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Messages not marked isFromValidate are ignored; matching ones reset mState and, on
        // success, return RESULT_OK and close the page.
        registerMessageReceiver("/user/profile/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        boolean isFromValidate = data.getBoolean("isFromValidate", false);
                        if (!isFromValidate) {
                            return;
                        }
                        hideWaitDialog();
                        mState = 0;
                        if (isMessageOK(msg)) {
                            hideKeyboard(verifyCodeEdit);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            CommonUI.showError(CancellationVerifyActivity.this, msg.arg1);
                        }
                    }
                });

        // Only results whose type is 4, the type used in both code requests here, are handled.
        // Only failures are shown, using the server message when there is one and the error code
        // otherwise.
        registerMessageReceiver("/identification/phone/cert/code/send",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        int vptype = data.getInt("type", -1);
                        if (vptype != 4) return;
                        hideWaitDialog();
                        if (!isMessageOK(msg)) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(CancellationVerifyActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(CancellationVerifyActivity.this, msg.arg1);
                            }
                        }
                    }
                });

        // On success the keyboard is hidden and the end page opens. On failure the server message
        // is shown when present, otherwise the error code.
        registerMessageReceiver("/user/account/cancellation/commit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BTLog.d(tag, "submit success");
                    hideKeyboard(verifyCodeEdit);
                    CancellationEndActivity.open(CancellationVerifyActivity.this);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(CancellationVerifyActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(CancellationVerifyActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For either of these request codes, a successful result is passed straight back to the
        // caller and this page closes.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 114:
            case 115:
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showLeaveConfirmDialog();
    }

    @Override
    public void releaseCache() {
        // Cancels the commit request if one was sent, so its result does not reach a released
        // page.
        if (commitRequestId != 0) {
            BTEngine.singleton().getUserMgr().cancelRequest(commitRequestId);
        }
    }

    @Override
    public String getPageName() {
        return "SNS_Code_Input";
    }

}
