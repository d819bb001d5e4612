/*
 * Drives the phone verification-code step of login and registration. It shows where the code was
 * sent, waits 60 seconds before a resend is allowed, and submits the typed code to the user
 * manager. Requests go out through BTEngine's user manager, and their outcomes come back as
 * messages on three registered paths; each handler hides the wait dialog and clears mState. After
 * a successful code check, the launch flags decide whether to open RegisterFinish or
 * AlreadyVertify, or to update the profile directly. When a screen opened with request code 114 or
 * 115 returns RESULT_OK, that result is passed back to the caller and this screen closes.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.identification.api.IIdentification;
import com.bravero.webser.identification.api.IdentUserDataRes;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.Map;

public class ValidatePhone extends LoginBaseActivity {

    /**
     * The number the code was sent to, read from the "phone" extra; the screen closes if it is
     * missing.
     */
    private String phone;
    private EditText verifyCodeEdit;
    /**
     * Seconds left before a resend is allowed. It starts at 60 and is static, so every instance of
     * this activity shares it until resetCountdown puts it back to 60.
     */
    private static int countdownSeconds = 60;
    /**
     * Launch flags read from the intent. After a successful check they choose the follow-up screen
     * or action, and three of them also decide whether the registration analytics event is logged.
     */
    private boolean fromBanding;
    private boolean isModify;
    private boolean isFromForgetCode;
    private boolean isRegisterBySns;
    /**
     * Read from "intel_code", or set to the default area-code string resource when that extra is
     * absent; it goes with every request and is shown after a "+" sign.
     */
    private String areaCode;

    // Counts the resend button down once per second until it can be used again
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage msg) {
            // Only message 1 is a countdown tick. The display starts at 60, and each tick lowers
            // it by one and queues the next tick a second later. After 59 ticks it reads 1, and
            // the 60th tick re-enables resend and resets the count to 60.
            if (msg.what == 1) {
                if (countdownSeconds == 1) {
                    setRecheckEnabled(true);
                    resetCountdown();
                } else {
                    decreaseCountdown();
                    updateCountdownText();
                    handler.sendEmptyMessageDelayed(1, 1000L);
                }
            }
            return true;
        }
    });


    private TextView recheckText;
    private Button submitButton;

    /**
     * Starts this screen for a result. The extra keys written here are the ones onCreate reads,
     * and the caller gets RESULT_OK under requestCode when this screen finishes successfully.
     */
    public static void open(Activity act, String code, String phone, boolean fromBanding,
                            boolean isModify, boolean isFromForgetCode, boolean isRegisterBySns, int requestCode) {
        Intent intent = new Intent(act, ValidatePhone.class);
        intent.putExtra("phone", phone);
        intent.putExtra("intel_code", code);
        intent.putExtra("frombanding", fromBanding);
        intent.putExtra("ismodify", isModify);
        intent.putExtra("isfromforgetcode", isFromForgetCode);
        intent.putExtra("isregistbysns", isRegisterBySns);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * The positive button (wait) runs no code; the negative button (back) closes the screen and
     * hides the keyboard.
     */
    private void showBackConfirmDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_vertify_code_toast,
                R.layout.bt_custom_hdialog, true, R.string.str_wait,
                R.string.str_title_bar_lbtn_back, new BTDialog.OnDlgClickListener() {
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

    private void hideKeyboard(TextView edit){
        KeyBoardUtils.hideSoftKeyBoard(this, edit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_check);

        Intent intent = getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            areaCode = intent.getStringExtra("intel_code");
        // Sets areaCode when the intent has no "intel_code" extra, so the display and requests
        // below get a value whenever an intent is present.
        if (areaCode == null) areaCode = getString(R.string.str_area_code_china);
            fromBanding = intent.getBooleanExtra("frombanding", false);
            isModify = intent.getBooleanExtra("ismodify", false);
            isFromForgetCode = intent.getBooleanExtra("isfromforgetcode", false);
            isRegisterBySns = intent.getBooleanExtra("isregistbysns", false);
        }
        // Without a phone number there is nothing to verify, so the screen is closed.
        if (phone == null) {
            finish();
        }

        findViewById(R.id.root).
                setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Tapping anywhere on the root hides the keyboard. Returning false leaves
                        // the touch unconsumed, so child views still receive it.
                        hideKeyboard(verifyCodeEdit);
                        return false;
                    }
                });

        TextView textView = (TextView) findViewById(R.id.tv_msg_send);
        // Shows the target number; for example, area code 44 and phone 5550100 show the prompt
        // text followed by "+44 5550100".
        textView.setText(getResources().getString(R.string.str_msg_send_to_phone) +
                "+"+ this.areaCode + " " + phone);
        verifyCodeEdit = (EditText) findViewById(R.id.vertify_code_edit);

        recheckText = (TextView) findViewById(R.id.btn_recheck);
        recheckText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This text can only be tapped after the countdown has ended and reset to 60, so
                // no tick is pending. The tap resends the code, disables the text and starts a
                // fresh 60-second countdown while the wait dialog shows.
                AliAnalytics.logLoginV3(getPageName(), "Send_Sms", null, null);
                int validation = IIdentification.VALIDATION_PHONE_ALL;
                mState = 8;
                BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 2, validation, 1, areaCode);
                setRecheckEnabled(false);
                scheduleCountdownTick();
                showWaitDialog();
            }
        });

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (verifyCodeEdit != null) {
                    // The typed code is trimmed, so input of only spaces counts as empty and gets
                    // a prompt instead of a request.
                    String strCode = verifyCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(strCode)) {
                        CommonUI.showTipInfo(ValidatePhone.this, R.string.str_sign_in_please_input_verify_code, 0);
                        return;
                    } else {
                        AliAnalytics.logLoginV3(getPageName(), "Complete", null, null);
                        mState = 9;
                        BTEngine.singleton().getUserMgr().checkVertifyCode(phone, strCode, areaCode);
                        showWaitDialog();
                        // The "Register Percentage" event is logged only for plain registration,
                        // that is, when none of fromBanding, isFromForgetCode and isModify is set.
                        if(!fromBanding && !isFromForgetCode && !isModify) {
                            Map<String, String> evn = new HashMap<>();
                            evn.put("Type", "Verify Submit");
                            Flurry.logEvent("Register Percentage", evn);
                        }
                    }
                }
            }
        });

        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        // The title-bar back button behaves like the system back key and asks for confirmation
        // first.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                showBackConfirmDialog();
            }
        });

        // Bound-phone and modify flows get a fixed title on a light title-bar colour. Other flows
        // get an empty title, a white status bar and the login title-bar style.
        if (fromBanding || isModify) {
            BTStatusBarUtil.setDefaultScreenStatusBarColor(this, getResources().getColor(R.color.title_bar_bg_fbfbfb), false);
            titleBar.setTitle(R.string.str_vertify_phone);
        } else {
            titleBar.setTitle("");
            BTStatusBarUtil.setDefaultScreenStatusBarColor(this, getResources().getColor(R.color.white), false);
            BTViewUtils.updateLoginTitleBar(this, titleBar);
        }
        // The countdown starts as soon as the screen opens, so resend is unavailable for the first
        // 60 seconds.
        setRecheckEnabled(false);
        scheduleCountdownTick();
    }

    /**
     * When disabled, the text shows the current countdownSeconds in colour G4; when enabled, it
     * shows the plain resend label in G3. Both enabled and clickable are set, so taps are ignored
     * while the countdown runs.
     */
    private void setRecheckEnabled(boolean enable) {
        if (recheckText != null) {
            recheckText.setEnabled(enable);
            recheckText.setClickable(enable);

            if (!enable) {
                recheckText.setTextColor(getResources().getColor(R.color.G4));
                recheckText.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
            } else{
                recheckText.setTextColor(getResources().getColor(R.color.G3));
                recheckText.setText(R.string.str_recheck);
            }
        }
    }

    private void decreaseCountdown() {
        countdownSeconds--;
    }

    private void updateCountdownText() {
        if (recheckText != null) {
            recheckText.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
        }
    }

    /**
     * Queues one tick a second ahead, and each tick queues the next until the countdown ends. Call
     * it only when no tick is pending, or two chains would count down together.
     */
    private void scheduleCountdownTick() {
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    /**
     * Drops any queued tick before restoring 60, so no leftover tick can lower the new count.
     */
    private void resetCountdown() {
        handler.removeMessages(1);
        countdownSeconds = 60;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the countdown and every queued message, then drops the handler so nothing fires
        // after the activity is gone; the static count is back at 60 for the next instance.
        if(handler != null){
            resetCountdown();
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Handles only profile updates whose bundle sets isFromValidate. On success it returns
        // RESULT_OK to the caller and closes the screen; on failure it shows the error for the
        // code in arg1.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                boolean isFromValidate = bundle.getBoolean("isFromValidate", false);
                if (!isFromValidate) return;
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    hideKeyboard(verifyCodeEdit);
                    setResult(RESULT_OK);
                    finish();
                }else {
                    CommonUI.showError(ValidatePhone.this, msg.arg1);
                }
            }
        });

        // Handles the reply to a resend, but only replies of type 2. Only failures produce output:
        // the server's error text if there is one, otherwise the error code in arg1.
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int flag = bundle.getInt("type", -1);
                if(flag != 2) return;
                hideWaitDialog();
                mState = 0;
                if (!isMessageOK(msg)) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(ValidatePhone.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(ValidatePhone.this, msg.arg1);
                    }
                }
            }
        });

        // Handles the reply to a code check. On success the branches are tried in order:
        // isRegisterBySns, then isFromForgetCode, then plain registration (neither fromBanding nor
        // isModify), then the bound or modify flow. A null response body only hides the dialog,
        // and failures show errors as on the send path.
        registerMessageReceiver("/identification/phone/cert/code/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    IdentUserDataRes identUserDataRes = (IdentUserDataRes) msg.obj;
                    if (identUserDataRes != null) {
                        String code = identUserDataRes.getCode();
                        int existPwd = 0;
                        // A null existPassword is treated as 0; only 1 leads to the direct profile
                        // update below.
                        if (identUserDataRes.getExistPassword() != null) existPwd = identUserDataRes.getExistPassword();
                        UserData user = identUserDataRes.getUserData();
                        // SNS registration always continues to RegisterFinish, whether or not the
                        // phone already has an account.
                        if (isRegisterBySns) {
                            Intent finishIntent = new Intent(ValidatePhone.this, RegisterFinish.class);
                            finishIntent.putExtra("phone", phone);
                            finishIntent.putExtra("intel_code", areaCode);
                            finishIntent.putExtra("code", code);
                            finishIntent.putExtra("isregistbysns", isRegisterBySns);
                            startActivityForResult(finishIntent, 115);
                            hideKeyboard(verifyCodeEdit);
                        } else if (isFromForgetCode) {
                            // A password reset needs an existing account, so an unknown phone gets
                            // a tip and the screen stays open.
                            if (user == null) {
                                CommonUI.showTipInfo(ValidatePhone.this, R.string.str_phone_not_exist);
                            } else {
                                Intent finishIntent = new Intent(ValidatePhone.this, RegisterFinish.class);
                                finishIntent.putExtra("phone", phone);
                                finishIntent.putExtra("intel_code", areaCode);
                                finishIntent.putExtra("code", code);
                                finishIntent.putExtra("isfromforgetcode", isFromForgetCode);
                                startActivityForResult(finishIntent, 115);
                                hideKeyboard(verifyCodeEdit);
                            }
                        } else if ((!fromBanding) && (!isModify)) {
                            // A phone with no account continues in RegisterFinish. A phone that
                            // already has one opens AlreadyVertify with that account's name,
                            // avatar, gender and uid, which is 0 when the server sends none.
                            if (user == null) {
                                Intent finishIntent = new Intent(ValidatePhone.this, RegisterFinish.class);
                                finishIntent.putExtra("phone", phone);
                                finishIntent.putExtra("intel_code", areaCode);
                                finishIntent.putExtra("code", code);
                                startActivityForResult(finishIntent, 115);
                            } else {
                                String screenName = user.getScreenName();
                                String avatar = user.getAvatar();
                                String gender = user.getGender();
                                long uid = user.getUID() != null ? user.getUID() : 0;
                                String phone = ValidatePhone.this.phone;
                                Intent alreadyVertify = new Intent(ValidatePhone.this, AlreadyVertify.class);
                                alreadyVertify.putExtra("screenName", screenName);
                                alreadyVertify.putExtra("avatar", avatar);
                                alreadyVertify.putExtra("uid", uid);
                                alreadyVertify.putExtra("gender", gender);
                                alreadyVertify.putExtra("code", code);
                                alreadyVertify.putExtra("phone", phone);
                                alreadyVertify.putExtra("intel_code", areaCode);
                                startActivityForResult(alreadyVertify, 115);
                            }
                            hideKeyboard(verifyCodeEdit);
                        } else {
                            // This is the bound or modify flow for a phone with no account. If
                            // existPwd is 1, the phone and area code are saved to the profile here
                            // without opening another screen; otherwise RegisterFinish continues
                            // the flow.
                            if (user == null) {
                                if (existPwd == 1) {
                                    UserData userData = new UserData();
                                    userData.setPhone(phone);
                                    userData.setAreaCode(areaCode);
                                    mState = 13;
                                    BTEngine.singleton().getUserMgr().updateProFile(userData, true, 0);
                                    showWaitDialog();
                                } else {
                                    Intent finishIntent = new Intent(ValidatePhone.this, RegisterFinish.class);
                                    finishIntent.putExtra("phone", phone);
                                    finishIntent.putExtra("intel_code", areaCode);
                                    finishIntent.putExtra("ismodify", isModify);
                                    finishIntent.putExtra("frombanding", fromBanding);
                                    startActivityForResult(finishIntent, 115);
                                }
                            } else {
                                String screenName = user.getScreenName();
                                String avatar = user.getAvatar();
                                String gender = user.getGender();
                                long uid = user.getUID() != null ? user.getUID() : 0;
                                String phone = ValidatePhone.this.phone;
                                Intent alreadyVertify = new Intent(ValidatePhone.this, AlreadyVertify.class);
                                alreadyVertify.putExtra("screenName", screenName);
                                alreadyVertify.putExtra("avatar", avatar);
                                alreadyVertify.putExtra("uid", uid);
                                alreadyVertify.putExtra("gender", gender);
                                alreadyVertify.putExtra("code", code);
                                alreadyVertify.putExtra("phone", phone);
                                alreadyVertify.putExtra("intel_code", areaCode);
                                // Only this branch passes existPwd and uses request code 114;
                                // onActivityResult treats 114 and 115 the same way.
                                alreadyVertify.putExtra("existPwd", existPwd);
                                alreadyVertify.putExtra("ismodify", isModify);
                                alreadyVertify.putExtra("frombanding", fromBanding);
                                startActivityForResult(alreadyVertify, 114);
                                hideKeyboard(verifyCodeEdit);
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(ValidatePhone.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(ValidatePhone.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, keeps this screen open so the user
        // can try again.
        if(resultCode != RESULT_OK) return;
        // Both follow-up request codes forward their data to this screen's caller and close this
        // screen, so the caller sees one result for the whole flow.
        if (requestCode == 114 || requestCode == 115) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // The system back key asks for confirmation instead of closing at once.
        showBackConfirmDialog();
    }

    @Override
    public String getPageName() {
        // The page name sent with the analytics calls in the click handlers; every flow other than
        // forgotten password reports the SNS name.
        if(isFromForgetCode){
            return "Find_Password_Code_Input";
        }else {
            return "SNS_Code_Input";
        }
    }
}
