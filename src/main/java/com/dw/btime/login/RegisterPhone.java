/*
 * Drives phone-number registration: the user enters a phone number and area code, asks for an SMS
 * code, types it in, and is sent on to the next registration screen once the server accepts the
 * code. Each server call through the user manager returns a request id kept in a field. The
 * message receivers for the matching identification paths compare each reply's requestId with that
 * field and ignore any other reply. The resend label first validates the phone. Success offers a
 * dialog that sends the code, sometimes after a privacy-policy screen, and starts a one-second
 * countdown. Results from child screens are passed back up through setResult.
 */
package com.dw.btime.login;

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

import com.dw.btime.AliAnalytics;
import com.dw.btime.AreaChoose;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.RegisterMultNew;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.identification.api.IIdentification;
import com.bravero.webser.identification.api.IdentUserDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.utils.LoginUtil;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterPhone extends LoginBaseActivity{
    private EditText phoneEdit, codeEdit;

    private ImageView phoneClearIv, codeClearIv;
    private MonitorTextView titleTv;
    private MonitorTextView countryCodeTv;

    private Button registerBtn;
    private MonitorTextView repullTv;
    /**
     * The phone, area code and verification code are re-read from the views on every button click,
     * so the labels, not these fields, are the source of truth between clicks.
     */
    private String phone, verifyCode, intelCode;
    /**
     * Set in onPause and cleared in onResume and onCreate; the reply handlers check it so that no
     * dialog is shown while the activity is not in the foreground.
     */
    private boolean paused = false;
    /**
     * Starts true, so when the agreement row is hidden (policy-page mode) the register button's
     * agreement check always passes.
     */
    private boolean serverAgreed = true;
    private View rootView;

    /**
     * Seconds left before resend is allowed again. stopCountDown resets it to 60, and
     * setResendEnabled(false) prints this value, so each new countdown starts its label at 60.
     */
    private int countDown = 60;
    /**
     * Each of these three ids holds the request id returned by the matching user-manager call. It
     * is reset to 0 once a reply matches, so a repeated reply for the same request is dropped.
     */
    private int validateRequestId;
    private int sendRequestId;
    private int checkRequestId;

    /**
     * Runs once a second on the application-wide handler. With countDown at 60 the label reads 60
     * at send time, then 59 after one second, down to 1 after 59 seconds. At 60 seconds countDown
     * is 1, so resend is re-enabled and the counter is reset instead of being decremented.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The check comes before the decrement, so the label never shows 0; the tick that
            // would reach 0 restores the resend label instead.
            if (countDown <= 1) {
                setResendEnabled(true);
                stopCountDown();
                return;
            }

            decrementCountDown();
            updateCountDownText();
            // Re-posting itself is what keeps the countdown going; stopCountDown breaks the chain
            // by removing the pending callback.
            MyApplication.mHandler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        AliAnalytics.logAppMonitor("Register_Enter", getPageName());
        setContentView(R.layout.register_phone);
        rootView = findViewById(R.id.root);
        // The listener returns false, so it does not consume the touch; it only closes the
        // keyboard when the user taps outside the fields.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboards();
                return false;
            }
        });
        titleTv = (MonitorTextView) findViewById(R.id.tv_title);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_et);
        registerBtn = (Button) findViewById(R.id.btn_register);
        repullTv = (MonitorTextView) findViewById(R.id.repull_tv);
        countryCodeTv = (MonitorTextView) findViewById(R.id.tv_country_code);
        phoneClearIv = (ImageView) findViewById(R.id.iv_clear);
        codeClearIv = (ImageView) findViewById(R.id.iv_code_clear);
        countryCodeTv.setBTText(getString(R.string.str_china_phone1));
        repullTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend label does not send a code directly. It validates the phone first,
                // and only a successful validation reply leads to the send dialog.
                phone = phoneEdit.getText().toString().trim();
                intelCode = countryCodeTv.getText().toString().trim();
                if (!TextUtils.isEmpty(intelCode)){
                    // The area code label carries a leading plus sign, which is stripped before
                    // the value goes to the server; for example "+44" becomes "44".
                    intelCode = intelCode.replace("+","");
                }
                if (TextUtils.isEmpty(phone)) {
                    CommonUI.showTipInfo(RegisterPhone.this, R.string.err_phone_number_empty);
                    return;
                }
                validatePhone();
            }
        });
        phoneClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEdit != null) {
                    phoneEdit.setText("");
                }
            }
        });
        codeClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeEdit != null) {
                    codeEdit.setText("");
                }
            }
        });
        // The clear icon only appears while the field has focus and holds text; losing focus hides
        // it even when text remains.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneEdit != null && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        if (phoneClearIv != null)
                            phoneClearIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The phone icon becomes INVISIBLE and keeps its layout space, while the code
                    // icon below becomes GONE and gives its space up.
                    if (phoneClearIv != null)
                        phoneClearIv.setVisibility(View.INVISIBLE);
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (codeEdit != null && !TextUtils.isEmpty(codeEdit.getText().toString())) {
                        if (codeClearIv != null)
                            codeClearIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (codeClearIv != null)
                        codeClearIv.setVisibility(View.GONE);
                }
            }
        });
        countryCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaChoose();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Shows or hides the clear icon on every edit, including text set by the clear button,
            // so clearing the field also hides its icon.
            @Override
            public void afterTextChanged(Editable s) {
                String phoneText = s.toString();
                if (!TextUtils.isEmpty(phoneText)) {
                    if (phoneClearIv != null)
                        phoneClearIv.setVisibility(View.VISIBLE);
                } else {
                    if (phoneClearIv != null)
                        phoneClearIv.setVisibility(View.INVISIBLE);
                }
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String codeText = s.toString();
                if (!TextUtils.isEmpty(codeText)) {
                    if (codeClearIv != null)
                        codeClearIv.setVisibility(View.VISIBLE);
                } else {
                    if (codeClearIv != null)
                        codeClearIv.setVisibility(View.GONE);
                }
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phoneEdit.getText().toString().trim();
                intelCode = countryCodeTv.getText().toString().trim();
                if (!TextUtils.isEmpty(intelCode)){
                    intelCode = intelCode.replace("+","");
                }
                verifyCode = codeEdit.getText().toString().trim();

                // The checks run in a fixed order: agreement first, then the phone, then the code.
                // Only the first failing check shows a tip, and nothing is sent to the server.
                if (!serverAgreed) {
                    CommonUI.showTipInfo(RegisterPhone.this, R.string.str_qbb_server_raw5);
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    CommonUI.showTipInfo(RegisterPhone.this, R.string.err_phone_number_empty);
                    return;
                }

                if (TextUtils.isEmpty(verifyCode)) {
                    CommonUI.showTipInfo(RegisterPhone.this, R.string.str_sign_in_please_input_verify_code);
                    return;
                }
                // The returned id is matched in the code-check receiver; the reply there decides
                // whether the next registration screen opens.
                checkRequestId = BTEngine.singleton().getUserMgr().checkVertifyCode(phone, verifyCode, intelCode);
                logLoginEvent("Next", null);

            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                // The screen finishes first and the keyboards are hidden afterwards.
                finish();
                hideKeyboards();
            }
        });
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleTv.setBTText(getString(R.string.register));
        BTViewUtils.updateLoginTitleBar(this, titleBar);
        TextView tv = (TextView) findViewById(R.id.server_tv2);
        tv.getPaint().setAntiAlias(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterPhone.this, Help.class);
                intent.putExtra("webview_url", "https://www.app.example/common/staticPage/policy");
                startActivity(intent);
            }
        });
        tv = (TextView) findViewById(R.id.server_tv4);
        tv.getPaint().setAntiAlias(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterPhone.this, Help.class);
                intent.putExtra("webview_url", "https://www.app.example/common/staticPage/privacyPolicy");
                startActivity(intent);
            }
        });
        // Declared final so the click listener below can swap its checked or unchecked image as
        // serverAgreed toggles.
        final ImageView iv = (ImageView) findViewById(R.id.server_state_iv);
        View v = findViewById(R.id.server_view);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverAgreed = !serverAgreed;
                if (serverAgreed) {
                    iv.setImageResource(R.drawable.ic_server_raw_square_selected);
                } else {
                    iv.setImageResource(R.drawable.ic_server_raw_square_unselected);
                }
            }
        });
        // In policy-page mode the agreement row is hidden and agreement is collected on the
        // privacy-policy screen opened from the send dialog instead.
        if (LoginUtil.isRegisterPolicyPage()){
            BTViewUtils.setViewGone(v);
        }else {
            BTViewUtils.setViewVisible(v);
        }
    }

    private void hideKeyboards() {
        hideKeyboard(phoneEdit);
        hideKeyboard(codeEdit);
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    private void showAlreadyRegisteredDialog() {
        // The positive button returns RESULT_OK with registered set to true, plus the phone and
        // area code, so the calling screen can move to login with these values.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_already_register, R.layout.bt_custom_hdialog, true, R.string.str_good, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                AliAnalytics.logLoginV3(getPageName(), "Go_Login", null, null);
                Intent intent=new Intent();
                intent.putExtra("registered", true);
                intent.putExtra("registered_info", phone);
                intent.putExtra("intel_code", intelCode);
                RegisterPhone.this.setResult(RESULT_OK, intent);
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
        registerMessageReceiver("/identification/phone/validate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                // Replies for other requests, or arriving after the id was cleared, are ignored. A
                // reply flagged fromlogin clears the id but is otherwise skipped, with no dialog
                // hidden and no message shown.
                if (validateRequestId != requestId)
                    return;
                validateRequestId = 0;
                if (data.getBoolean("fromlogin", false)){
                    return;
                }
                hideKeyboards();
                hideWaitDialog();
                mState = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    // Builds the confirmation text from the area code and phone; for area code
                    // "44" and phone "7700900000" the text ends with "+44 7700900000".
                    String tips = RegisterPhone.this.getResources().getString(R.string.str_send_msg_to) + "+" + intelCode +" " + phone;
                    if (!paused) {
                        showSendCodeDialog(tips);
                    }
                } else if (msg.arg1 == 2012) {
                    if (!paused) {
                        showAlreadyRegisteredDialog();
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

        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (sendRequestId != requestId)
                    return;
                // The id is cleared before the type check, so a matching reply whose type is not 1
                // is consumed silently and the wait dialog stays up.
                sendRequestId = 0;
                int type = data.getInt("type", -1);
                if (type != 1){
                    return;
                }

                hideWaitDialog();
                mState = 0;
                // Success needs no action here: the countdown was already started when the request
                // was sent, and a failure shows an error but leaves that countdown running.
                if (!BaseActivity.isMessageOK(msg)) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterPhone.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterPhone.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (checkRequestId != requestId)
                    return;
                checkRequestId = 0;
                hideWaitDialog();
                mState = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    // A successful reply without a result object returns early, after the wait
                    // dialog has already been hidden, and does not move on.
                    IdentUserDataRes identUserDataRes = (IdentUserDataRes)msg.obj;
                    if(identUserDataRes == null){
                        return;
                    }
                    Intent intent = new Intent(RegisterPhone.this, RegisterMultNew.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("intel_code", intelCode);
                    intent.putExtra("verification_code", verifyCode);
                    intent.putExtra("from", 1);
                    // Request code 134 is handled in onActivityResult, which finishes this screen
                    // with the child's result unless the child reports back.
                    startActivityForResult(intent, 134);
                    hideKeyboards();
                    // Resend is re-enabled and the counter reset, so returning to this screen
                    // shows a clean resend label.
                    setResendEnabled(true);
                    stopCountDown();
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
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // For 113 and 134 the child's data is passed up unchanged and this screen closes, unless
        // the child set back to true, in which case the user stays here.
        if (requestCode == 113) {
            boolean back = false;
            if(data != null){
                back = data.getBooleanExtra("back", false);
            }
            if (!back) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 134){
            boolean back = false;
            if(data != null){
                back = data.getBooleanExtra("back", false);
            }
            if (!back) {
                setResult(RESULT_OK, data);
                finish();
            }
        }  else if (requestCode == 165){
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 169){
            // A null intel_code is still stored, but the label keeps its old text, and later
            // clicks re-read the code from that label.
            if (data != null){
                intelCode = data.getStringExtra("intel_code");
                if (!TextUtils.isEmpty(intelCode)){
                    countryCodeTv.setBTText(getResources().getString(R.string.str_area_code, intelCode));
                }
            }
        } else if (requestCode == 201){
            // Request 201 comes from openPrivacyPolicy; the code is sent only if the policy screen
            // reports agreement.
            boolean isAgreePrivacyPolicy = data.getBooleanExtra("extra_is_agree_register_profile", false);
            if(isAgreePrivacyPolicy){
                sendVerifyCode();
            }
        }
    }

    private void showSendCodeDialog(String tips) {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), tips, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_good), getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // In policy-page mode the code is sent only after the privacy-policy screen
                // returns agreement through request 201; otherwise it is sent right away.
                if (LoginUtil.isRegisterPolicyPage()){
                    openPrivacyPolicy();
                }else {
                    sendVerifyCode();
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void openPrivacyPolicy(){
        Intent intent = new Intent(RegisterPhone.this, Help.class);
        intent.putExtra("webview_url", "https://www.app.example/common/staticPage/privacyPolicy");
        // Only in policy-page mode does the screen open for a result, with an action extra and the
        // phone, and with the bottom-to-top animation; otherwise it is a plain page view.
        if (LoginUtil.isRegisterPolicyPage()){
            intent.putExtra("webview_action", 1018);
            intent.putExtra("phone", phone);
            startActivityForResult(intent, 201);
            this.overridePendingTransition(R.anim.activity_bottom_to_top,R.anim.activity_alpha_out);
        }else {
            startActivity(intent);
        }
    }

    private void sendVerifyCode(){
        logLoginEvent("Send_Sms", null);
        mState = 8;
        // The 1 passed here matches the type value the send-reply receiver accepts.
        sendRequestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 1, IIdentification.VALIDATION_PHONE_UNREGISTER, 0, intelCode);
        showWaitDialog();
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("Type", "Register From Login");
        Flurry.logEvent("Register Percentage", flurryParams);
        // The countdown starts when the request is issued, not when its reply arrives.
        setResendEnabled(false);
        startCountDown();
    }

    @Override
    public String getPageName() {
        return "Register_Phone_Input";
    }

    private void openAreaChoose(){
        Intent intent = new Intent(RegisterPhone.this, AreaChoose.class);
        startActivityForResult(intent, 169);
    }

    private void validatePhone(){
        mState = 11;
        validateRequestId = BTEngine.singleton().getUserMgr().validatePhoneFromServer(phone, false, 0, intelCode, false);
        showWaitDialog();
    }

    private void logLoginEvent(String eventId, String funcId) {
        AliAnalytics.logLoginV3(getPageName(), eventId, funcId, null);
    }

    /**
     * Disabling both shows the grey label with the current countDown value and blocks clicks;
     * enabling shows the plain resend text.
     */
    private void setResendEnabled(boolean open) {
        if (repullTv != null) {
            repullTv.setEnabled(open);
            repullTv.setClickable(open);
            if (!open) {
                repullTv.setTextColor(getResources().getColor(R.color.G4));
                repullTv.setText(getResources().getString(R.string.str_recheck_conut_down, countDown));
            } else {
                repullTv.setTextColor(getResources().getColor(R.color.G3));
                repullTv.setText(R.string.str_recheck);
            }
        }
    }

    private void startCountDown() {
        // The first tick comes one second after the call; countDownRunnable reposts itself from
        // then on.
        MyApplication.mHandler.postDelayed(countDownRunnable, 1000L);
    }

    private void stopCountDown() {
        // Removing the callback ends the self-reposting chain; the reset to 60 readies the next
        // countdown's starting label.
        MyApplication.mHandler.removeCallbacks(countDownRunnable);
        countDown = 60;
    }

    private void decrementCountDown() {
        countDown--;
    }

    /**
     * Only the label text changes here. The enabled state is left to setResendEnabled.
     */
    private void updateCountDownText() {
        if (repullTv != null){
            repullTv.setText(getResources().getString(R.string.str_recheck_conut_down, countDown));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The runnable lives on an application-wide handler, so without this it would keep firing
        // and touching this activity's views after destruction.
        stopCountDown();
    }
}
