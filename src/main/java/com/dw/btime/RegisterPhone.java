/*
 * Registration screen that collects a phone number and SMS code and hands them to a follow-up
 * registration screen. Tapping resend first asks the server whether the number may register. On
 * success a confirmation dialog requests the SMS and starts a 60-second countdown that locks the
 * resend control, while error 2012 offers to go back to login instead. The register button sends
 * the typed code for checking, and a successful check opens RegisterMultNew with phone, area code
 * and code; that screen's OK result ends this one too. Server replies arrive as looper messages on
 * registered paths and read the shared phoneNumber and intelCode fields captured at tap time.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.webser.identification.api.IIdentification;
import com.bravero.webser.identification.api.IdentUserDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterPhone extends LoginBaseActivity {
    private EditText phoneEdit, codeEdit;
    /**
     * Snapshots of the inputs taken on each tap; the reply handlers and dialogs read these fields,
     * so they reflect the values at request time rather than later edits.
     */
    private String verifyCode, phoneNumber;
    private Button registerButton;
    private MonitorTextView titleView;
    /**
     * Area code without its leading plus, read from the area view on each tap or set from the area
     * picker result.
     */
    private String intelCode;
    private ImageView phoneClearView, codeClearView;
    private View rootView;
    private MonitorTextView countryCodeView;// 国际区号

    /**
     * True between onPause and onResume; the validate reply skips its dialogs while it is set.
     */
    private boolean paused;
    private MonitorTextView resendView;// 重新发送验证码
    /**
     * Seconds left before resend is allowed again; counts down to 1 and is put back to 60 by
     * stopCountdown.
     */
    private int countdown = 60;// 倒计时
    /**
     * Agreement checkbox state; starts checked, is toggled by the agreement area, and is the first
     * thing checked when register is tapped.
     */
    private boolean serverAgreed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        setContentView(R.layout.register_phone);
        rootView = findViewById(R.id.root);
        // Touching the background hides the keyboard; returning false leaves the touch for normal
        // handling.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboards();
                return false;
            }
        });
        titleView = (MonitorTextView) findViewById(R.id.tv_title);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_et);
        registerButton = (Button) findViewById(R.id.btn_register);
        resendView = (MonitorTextView) findViewById(R.id.repull_tv);
        countryCodeView = (MonitorTextView) findViewById(R.id.tv_country_code);
        phoneClearView = (ImageView) findViewById(R.id.iv_clear);
        codeClearView = (ImageView) findViewById(R.id.iv_code_clear);
        // 中国区号
        countryCodeView.setBTText(getString(R.string.str_china_phone1));
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read fresh on each tap, so a number edited after an earlier
                // request is the one that gets validated.
                phoneNumber = phoneEdit.getText().toString().trim();
                intelCode = countryCodeView.getText().toString().trim();
                if (!TextUtils.isEmpty(intelCode)) {
                    // Strips the plus so the server gets digits only, e.g. "+44" becomes "44"; the
                    // SMS prompt adds it back.
                    intelCode = intelCode.replace("+", "");
                }
                if (TextUtils.isEmpty(phoneNumber)) {
                    CommonUI.showTipInfo(RegisterPhone.this, R.string.err_phone_number_empty);
                } else {
                    // Starts the validate round trip; its reply, not this tap, decides whether an
                    // SMS is offered.
                    requestPhoneValidation();
                }
            }
        });
        // 手机号一键清空
        phoneClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEdit != null) {
                    phoneEdit.setText("");
                }
            }
        });
        codeClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeEdit != null) {
                    codeEdit.setText("");
                }
            }
        });
        // The clear icon shows only while the field is focused and non-empty; the phone icon uses
        // INVISIBLE, which keeps its layout space, while the code icon below uses GONE.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 有焦点时
                if (hasFocus) {
                    if (phoneEdit != null) {
                        String phone = phoneEdit.getText().toString();
                        if (!TextUtils.isEmpty(phone) && phoneClearView != null) {
                            phoneClearView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (phoneClearView != null)
                        // 无焦点时,隐去清空按钮
                        phoneClearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 有焦点时
                if (hasFocus) {
                    if (codeEdit != null) {
                        String code = codeEdit.getText().toString();
                        if (!TextUtils.isEmpty(code) && codeClearView != null) {
                            codeClearView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (codeClearView != null)
                        // 无焦点时,隐去清空按钮
                        codeClearView.setVisibility(View.GONE);
                }
            }
        });
        // The picker is started with request code 169, handled in onActivityResult.
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaChoose();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Register is enabled only when both fields hold text; each watcher checks the
                // other field because either one can be the last to change.
                if (!TextUtils.isEmpty(s.toString())) {
                    // 手机号不为空且验证码不为空
                    if (codeEdit != null && !TextUtils.isEmpty(codeEdit.getText().toString())) {
                        if (registerButton != null) {
                            registerButton.setEnabled(true);
                        }
                    } else {
                        if (registerButton != null) {
                            registerButton.setEnabled(false);
                        }
                    }
                    if (phoneClearView != null) {
                        phoneClearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (registerButton != null) {
                        registerButton.setEnabled(false);
                    }
                    if (phoneClearView != null) {
                        phoneClearView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // 手机号不为空且验证码不为空
                    if (phoneEdit != null && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        if (registerButton != null) {
                            registerButton.setEnabled(true);
                        }
                    } else {
                        if (registerButton != null) {
                            registerButton.setEnabled(false);
                        }
                    }
                    if (codeClearView != null) {
                        codeClearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (registerButton != null) {
                        registerButton.setEnabled(false);
                    }
                    if (codeClearView != null) {
                        codeClearView.setVisibility(View.GONE);
                    }
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = phoneEdit.getText().toString().trim();
                intelCode = countryCodeView.getText().toString().trim();
                if (!TextUtils.isEmpty(intelCode)) {
                    intelCode = intelCode.replace("+", "");
                }
                // Trimmed, so whitespace-only input counts as empty in the checks below.
                verifyCode = codeEdit.getText().toString().trim();
                // Checks run in the order agreement, phone, code, and only the first failing one
                // shows a tip.
                if (!serverAgreed) {
                    //用户协议+隐私协议未同意
                    CommonUI.showTipInfo(RegisterPhone.this, R.string.str_qbb_server_raw5);
                } else {
                    if (TextUtils.isEmpty(phoneNumber)) {
                        CommonUI.showTipInfo(RegisterPhone.this, R.string.err_phone_number_empty);
                    } else if (TextUtils.isEmpty(verifyCode)) {
                        CommonUI.showTipInfo(RegisterPhone.this, R.string.str_code_empty);
                    } else {
                        // The result arrives on the code check path, which opens the next step on
                        // success.
                        BTEngine.singleton().getUserMgr().checkVertifyCode(phoneNumber, verifyCode, intelCode);
                        // 埋点-下一步
                        logAliEvent("Next", null);
                    }
                }
            }
        });
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("");
        TextView tv = (TextView) titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View item) {
                finish();
                hideKeyboards();
            }
        });
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        tv.setText(R.string.str_title_bar_lbtn_back);
        tv.setTextColor(getResources().getColor(R.color.textcolor_title_bar_yellow));
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebar_back_yellow, 0, 0, 0);

        titleView.setBTText(getString(R.string.register));
        BTViewUtils.updateLoginTitleBar(this, titleBar);
        TextView ageNoteView = (TextView) findViewById(R.id.server_tv2);
        ageNoteView.getPaint().setAntiAlias(true);
        ageNoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegisterPhone.this, Help.class);
                i.putExtra("webview_url", "https://www.sample-host.example/common/staticPage/policy");
                startActivity(i);
            }
        });

        TextView privacyAgreeView = (TextView) findViewById(R.id.server_tv4);
        privacyAgreeView.getPaint().setAntiAlias(true);
        privacyAgreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegisterPhone.this, Help.class);
                i.putExtra("webview_url", "https://www.sample-host.example/common/staticPage/privacyPolicy");
                startActivity(i);
            }
        });
        final ImageView serverStateView = (ImageView) findViewById(R.id.server_state_iv);
        View clickView = findViewById(R.id.server_view);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the agreement state and swaps the checkbox image to match; no request is
                // made.
                serverAgreed = !serverAgreed;
                if (serverAgreed) {
                    serverStateView.setImageResource(R.drawable.ic_server_raw_square_selected);
                } else {
                    serverStateView.setImageResource(R.drawable.ic_server_raw_square_unselected);
                }
            }
        });
    }

    // 隐藏软键盘
    private void hideKeyboards() {
        hideKeyboard(phoneEdit);
        hideKeyboard(codeEdit);
    }

    // 隐藏软键盘
    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * Shown when validation reports the number as already registered; confirming returns RESULT_OK
     * with registered=true plus the number and area code so the caller can go to login, while
     * cancelling leaves the screen open.
     */
    private void showAlreadyRegisteredDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_already_register,
                R.layout.bt_custom_hdialog, true, R.string.str_good, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logLoginV3(getPageName(), "Go_Login", null, null);
                        Intent intent = new Intent();
                        intent.putExtra("registered", true);
                        intent.putExtra("registered_info", phoneNumber);
                        intent.putExtra("intel_code", intelCode);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // 获取用户验证手机号
        registerMessageReceiver("/identification/phone/validate",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        // Validate replies flagged as coming from login belong to another screen
                        // and are ignored here.
                        if (msg.getData().getBoolean("fromlogin", false)) {
                            return;
                        }
                        hideKeyboards();
                        // Ends the wait dialog opened by requestPhoneValidation.
                        hideWaitDialog();
                        // Clears the request state that requestPhoneValidation set before sending.
                        mState = 0;
                        // Success leads to the SMS confirmation, code 2012 to the
                        // already-registered dialog, and anything else to the server's error text
                        // or, without one, a message picked from the error code.
                        if (RegisterPhone.this.isMessageOK(msg)) {
                            // The prompt puts the plus back, e.g. intelCode "44" and number "7000"
                            // give "+44 7000" after the prefix string.
                            final String sendSmsText = getResources().getString(
                                    R.string.str_send_msg_to)
                                    + "+" + intelCode + " " + phoneNumber;
                            // Dialogs are skipped while paused, so a reply landing in the
                            // background shows nothing and the user has to tap resend again.
                            if (!paused) {
                                showSendSmsDialog(sendSmsText);
                            }
                        } else if (msg.arg1 == 2012) {
                            if (!paused) {
                                showAlreadyRegisteredDialog();
                            }
                        } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(RegisterPhone.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(RegisterPhone.this, msg.arg1);
                        }
                    }
                });

        // 发送验证码
        registerMessageReceiver("/identification/phone/cert/code/send",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        Bundle b = msg.getData();
                        // Only type 1, the type this screen requests in showSendSmsDialog, is
                        // handled; send replies for other types return early and leave this
                        // screen's wait dialog alone.
                        int type = b.getInt("type", -1);
                        // 仅处理注册类型的验证码
                        if (type != 1) {
                            return;
                        }
                        hideWaitDialog();
                        mState = 0;
                        // Success needs no action because the countdown already started when the
                        // dialog was confirmed; only failures are reported.
                        if (!RegisterPhone.this.isMessageOK(msg)) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(RegisterPhone.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(RegisterPhone.this, msg.arg1);
                            }
                        }
                    }
                });

        // 手机验证
        registerMessageReceiver("/identification/phone/cert/code/check",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        // Any check reply, good or bad, ends the wait state.
                        hideWaitDialog();
                        mState = 0;
                        if (RegisterPhone.this.isMessageOK(msg)) {
                            // A success with no payload does nothing further.
                            final IdentUserDataRes res = (IdentUserDataRes) msg.obj;
                            if (res != null) {
                                Intent i = new Intent(RegisterPhone.this, RegisterMultNew.class);
                                i.putExtra("phone", phoneNumber);
                                i.putExtra("intel_code", intelCode);
                                i.putExtra("verification_code", verifyCode);
                                // Request code 134 is handled in onActivityResult, where the next
                                // screen's OK result closes this one; after starting it the
                                // keyboard is hidden, the resend control is re-enabled and the
                                // countdown reset, so returning here starts fresh.
                                startActivityForResult(i, 134);

                                // 隐藏软键盘
                                hideKeyboards();
                                // 重置为初始状态
                                updateResendButton(true);
                                // 清空倒计时
                                stopCountdown();
                            }
                        } else {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(RegisterPhone.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(RegisterPhone.this, msg.arg1);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the validate reply to decide whether dialogs may be shown.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs RESULT_OK; a cancelled child leaves this screen as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 113) {
            // Finishes and forwards the child's data unless it set back=true; a null intent counts
            // as not going back.
            if (data != null ? !data.getBooleanExtra("back", false) : true) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 134) {
            if (data != null ? !data.getBooleanExtra("back", false) : true) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 165) {
            // Finishes with OK but without forwarding the child's data.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 169 && data != null) {
            //选择国际区号
            intelCode = data.getStringExtra("intel_code");
            // The picked code is only displayed through the str_area_code format; later taps read
            // it back from the view and strip the plus again.
            if (!TextUtils.isEmpty(intelCode)) {
                countryCodeView.setBTText(getResources().getString(R.string.str_area_code, intelCode));
            }
        }
    }

    private void showSendSmsDialog(String msg) {
        BTDialog.showCommonDialog(RegisterPhone.this,
                getResources().getString(R.string.str_prompt), msg,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_good),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // 埋点-发送短信
                        logAliEvent("Send_Sms", null);
                        // Marks the pending request state before sending; the send reply resets it
                        // to 0.
                        mState = 8;
                        // Type 1 is the value the send reply handler filters on, which ties this
                        // request to that handler.
                        BTEngine.singleton().getUserMgr()
                                .acquireVertifyCode(phoneNumber, 1,
                                        IIdentification.VALIDATION_PHONE_ALL, 0, intelCode);
                        showWaitDialog();

                        // Flurry Analytics
                        Map<String, String> flurryParams = new HashMap<String, String>();
                        // Analytics event recording that registration was reached from login.
                        flurryParams.put("Type", "Register From Login");
                        Flurry.logEvent("Register Percentage", flurryParams);
                        // 启动60秒重新获取倒计时
                        updateResendButton(false);
                        // The countdown starts when the user confirms, so resend is locked from
                        // this point whatever the send reply turns out to be.
                        startCountdown();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    // 国际区号选择页面
    private void openAreaChoose() {
        Intent intent = new Intent(this, AreaChoose.class);
        startActivityForResult(intent, 169);
    }

    private void requestPhoneValidation() {
        // Records the pending request state; the validate reply sets it back to 0.
        mState = 11;
        BTEngine.singleton().getUserMgr().validatePhoneFromServer(phoneNumber, false, 0, intelCode, false);
        showWaitDialog();
    }

    private void logAliEvent(String event, String info) {
        AliAnalytics.logLoginV3(getPageName(), event, info, null);
    }

    // 重新获取验证码
    private void updateResendButton(boolean enabled) {
        // Disabled shows the remaining seconds in the dimmed color and blocks clicks; enabled
        // restores the plain resend text and normal color.
        if (resendView != null) {
            resendView.setEnabled(enabled);
            resendView.setClickable(enabled);
            if (!enabled) {
                resendView.setTextColor(getResources().getColor(
                        R.color.parent_unread_news_count_dis));
                resendView.setText(getResources().getString(R.string.str_recheck_conut_down,
                        countdown));
            } else {
                resendView.setTextColor(getResources().getColor(R.color.parent_unread_news_count));
                resendView.setText(R.string.str_recheck);
            }
        }
    }

    // 开启倒计时
    private void startCountdown() {
        // First tick comes after one second; the handler is application-wide, so pending ticks
        // outlive this screen unless stopCountdown removes them.
        MyApplication.mHandler.postDelayed(countdownRunnable, 1000);
    }

    // 停止倒计时
    private void stopCountdown() {
        MyApplication.mHandler.removeCallbacks(countdownRunnable);
        // Resetting here means every new lock starts from 60.
        countdown = 60;
    }

    // 倒计时处理
    private void decrementCountdown() {
        countdown--;
    }

    /**
     * 刷新按钮上的文字
     */
    private void refreshCountdownText() {
        if (resendView != null) {
            resendView.setText(getResources().getString(R.string.str_recheck_conut_down, countdown));
        }
    }

    /**
     * Ticks once a second, e.g. from 60 it shows 59, 58 and so on down to 1, and on the tick after
     * 1 it unlocks resend and resets to 60 without posting again.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown <= 1) {
                updateResendButton(true);
                stopCountdown();
            } else {
                decrementCountdown();
                refreshCountdownText();
                MyApplication.mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick from the shared handler so it does not update this destroyed
        // screen.
        stopCountdown();
    }

    @Override
    public String getPageName() {
        // Page name sent with each analytics event logged here.
        return "Register_Phone_Input";
    }
}
