/*
 * Collects a phone number and area code for one of several account flows (plain sign-up,
 * social-account binding, binding or changing a phone, password reset, safe-login check), chosen
 * by boolean intent extras read once in onCreate. A tap on the main button first asks the server
 * whether the number may be used (validatePhone). The "/identification/phone/validate" listener
 * then shows a confirm dialog, an already-registered dialog or a password screen. Confirming sends
 * a verification code (sendVerifyCode), and the "/identification/phone/cert/code/send" listener
 * opens the next screen. Results from those screens come back through onActivityResult, which
 * usually finishes this activity with RESULT_OK.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.identification.api.IIdentification;
import com.dw.btime.dto.identification.IdentValidationCodeRes;
import com.bravero.webser.identification.api.IdentificationPhoneValidationRes;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.login.utils.LoginUtil;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterNew extends LoginBaseActivity {
    private MonitorTextView titleView;
    private EditText phoneEdit;
    private MonitorTextView countryCodeView;
    private TextView bindTipView;
    private Button registerButton;
    /**
     * Used only to change top margins in pushInputAreaDown and to hide the keyboard on touch.
     */
    private View inputLayout, rootView;

    private boolean fromRegister;
    private boolean fromBanding;
    private boolean isModify;
    private boolean fromForgetCode;
    private boolean fromDialog;
    /**
     * Mode flags from the launching intent; they stay false when no intent is present.
     */
    private boolean fromSnsBind, fromSafeLogin;

    /**
     * phone and intelCode are refreshed from the views on each button tap and reused by every
     * later step, such as dialogs, the code request and the extras for the next screen.
     */
    private String phone;
    private String intelCode;
    /**
     * Set in onPause and cleared in onResume; server replies that arrive while paused skip their
     * dialogs.
     */
    private boolean paused = false;

    /**
     * Sign-up UI variant sent from the server in the validate reply and forwarded to RegisterMult;
     * it stays 1 if the reply carries none.
     */
    private int registerUiCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;

        setContentView(R.layout.register_new);

        Intent intent = getIntent();
        if (intent != null) {
            fromRegister = intent.getBooleanExtra("is_from_register", false);
            fromBanding = intent.getBooleanExtra("frombanding", false);
            isModify = intent.getBooleanExtra("ismodify", false);
            fromForgetCode = intent.getBooleanExtra("isfromforgetcode", false);
            fromDialog = intent.getBooleanExtra("isfromdialog", false);
            fromSnsBind = intent.getBooleanExtra("from_sns_bind", false);
            fromSafeLogin = intent.getBooleanExtra("from_safe_login", false);
        }

        // Marks the phone-bind prompt as shown only when no phone is bound, the prompt has not
        // been shown yet and the visit count is at least 7.
        if (fromDialog) {
            Config config = BTEngine.singleton().getConfig();
            if (!Utils.isPhoneBinded() && !config.isConfigPhoneBindShow() &&
                    config.getComeTimes() >= 7) {
                config.setConfigPhoneBindShow(true);
            }
        }

        rootView = findViewById(R.id.root);
        // Returning false leaves the touch unconsumed, so other views still get it after the
        // keyboard is hidden.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(phoneEdit);
                return false;
            }
        });

        inputLayout = findViewById(R.id.rl_input);
        titleView = (MonitorTextView) findViewById(R.id.tv_title);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        registerButton = (Button) findViewById(R.id.btn_register);
        bindTipView = (TextView) findViewById(R.id.tv_bind_tip);
        countryCodeView = (MonitorTextView) findViewById(R.id.tv_country_code);
        // The label starts with the default area code; openAreaChoose replaces it through request
        // 169.
        countryCodeView.setBTText(getString(R.string.str_china_phone1));
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaChoose();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEdit != null) {
                    phone = phoneEdit.getText().toString().trim();
                    // The area code is read from the label, not the field, so the value picked in
                    // AreaChoose wins. "+86" becomes "86", for example.
                    intelCode = countryCodeView.getText().toString().trim();
                    if (!TextUtils.isEmpty(intelCode)) {
                        intelCode = intelCode.replace("+","");
                    }
                    if (TextUtils.isEmpty(phone)) {
                        CommonUI.showTipInfo(RegisterNew.this, R.string.err_phone_number_empty, Toast.LENGTH_SHORT);
                    } else {
                        // Safe-login only verifies the account here, with type 2. The
                        // "/user/verify" listener ignores every other type and calls validatePhone
                        // on success.
                        if (fromSafeLogin) {
                            BTEngine.singleton().getUserMgr().verifyAccount(phone, null, intelCode, 2);
                            return;
                        } else if (isModify) {
                            // When changing the phone, an entry equal to the bound number is
                            // rejected before any server call.
                            UserData userData = BTEngine.singleton().getConfig().getUser();
                            if (userData != null && !TextUtils.isEmpty(userData.getPhone())) {
                                // A stored phone in "code-number" form is split in two. For
                                // example, "44-7700900" matches code "+44" and number "7700900"
                                // after the "+" is stripped.
                                String[] strArray = userData.getPhone().split("-");
                                if (strArray != null && strArray.length == 2) {
                                    if (intelCode.equals(strArray[0]) && phone.equals(strArray[1])) {
                                        CommonUI.showTipInfo(RegisterNew.this, R.string.str_repeated_bind);
                                        return;
                                    }
                                } else {
                                    // A stored phone without a dash is compared as a whole, with
                                    // the area code taken from the user or the default string when
                                    // that is empty.
                                    String areaDefault = getString(R.string.str_area_code_china);
                                    String userAreaCode = areaDefault;
                                    if (!TextUtils.isEmpty(userData.getAreaCode())) {
                                        userAreaCode = userData.getAreaCode();
                                    }
                                    if (phone.equals(userData.getPhone()) && intelCode.equals(userAreaCode)) {
                                        CommonUI.showTipInfo(RegisterNew.this, R.string.str_repeated_bind);
                                        return;

                                    }
                                }
                            }
                        }
                        validatePhone();
                    }
                }
            }
        });

        final ImageView topLollipop = (ImageView) findViewById(R.id.top_lollipop);
        // On Lollipop and later this view is sized to the status bar height so the title bar sits
        // below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLollipop.getLayoutParams();
            params.height = ScreenUtils.getStatusBarHeight(this);
            topLollipop.setLayoutParams(params);
            topLollipop.setVisibility(View.VISIBLE);
        } else {
            topLollipop.setVisibility(View.GONE);
        }

        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setTitle("");
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View backView) {
                // The keyboard is hidden after finish() is called, while the edit view still
                // exists.
                finish();
                hideKeyboard(phoneEdit);
            }
        });

        // The first matching flag sets the layout, so social binding wins over binding, then
        // modify, then forgot-password. Plain sign-up is the fallback.
        if (fromSnsBind) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setBTText(getString(R.string.str_title_bar_banding_phone));
            bindTipView.setVisibility(View.GONE);
            registerButton.setText(getResources().getString(R.string.str_banding_text));

            pushInputAreaDown();
            topLollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            BTViewUtils.updateLoginTitleBar(this, titleBar);
        } else if (fromBanding) {
            bindTipView.setVisibility(View.VISIBLE);
            titleBar.setTitle(getString(R.string.str_title_bar_banding_phone));
            titleView.setBTText("");
            titleView.setVisibility(View.GONE);
            registerButton.setText(getResources().getString(R.string.str_banding_text));
            topLollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.title_bar_bg_fbfbfb)));
        } else if (isModify) {
            bindTipView.setVisibility(View.VISIBLE);
            registerButton.setText(getResources().getString(R.string.str_banding_text));
            titleBar.setTitle(R.string.str_title_bar_banding_new_phone);
            titleView.setBTText("");
            titleView.setVisibility(View.GONE);
            topLollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.title_bar_bg_fbfbfb)));
        } else if (fromForgetCode) {
            bindTipView.setVisibility(View.GONE);
            registerButton.setText(getResources().getString(R.string.str_title_bar_rbtn_confirm));
            titleView.setBTText(getString(R.string.str_title_bar_title_reset_pwd));

            pushInputAreaDown();
            topLollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            BTViewUtils.updateLoginTitleBar(this, titleBar);
        } else {
            bindTipView.setVisibility(View.GONE);
            registerButton.setText(getResources().getString(R.string.register));
            titleView.setBTText(getString(R.string.register));

            pushInputAreaDown();
            topLollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            BTViewUtils.updateLoginTitleBar(this, titleBar);
        }


    }


    // Moves the input area and the button further down.
    private void pushInputAreaDown() {
        RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
        inputParams.topMargin = ScreenUtils.dp2px(this, 50);
        inputLayout.setLayoutParams(inputParams);

        RelativeLayout.LayoutParams regParams = (RelativeLayout.LayoutParams) registerButton.getLayoutParams();
        regParams.topMargin = ScreenUtils.dp2px(this, 60);
        registerButton.setLayoutParams(regParams);
    }

    /**
     * Wraps the keyboard helper so touch, back and the validate reply all hide it the same way.
     */
    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    // Tells the user the phone is already registered and offers to go to login.
    private void showAlreadyRegisteredDialog() {
        // The positive button hands phone and intelCode back with "registered" = true, so the
        // caller can go to login with them.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_already_register,
                R.layout.bt_custom_hdialog, true, R.string.str_good, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logLoginV3(getPageName(), "Go_Login", null, null);
                        Intent intent = new Intent();
                        intent.putExtra("registered", true);
                        intent.putExtra("registered_info", phone);
                        intent.putExtra("intel_code", intelCode);
                        setResult(Activity.RESULT_OK, intent);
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
        // Reply to the safe-login verifyAccount call made in the button handler. Only activity
        // type 2 is handled, so the same broadcast from other screens is ignored.
        registerMessageReceiver("/user/verify", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int activityType = msg.getData().getInt("key_vertify_activity_type", -1);
                if (activityType != 2) {
                    return;
                }
                if(RegisterNew.isMessageOK(msg)){
                    validatePhone();
                }else{
                    CommonUI.showError(RegisterNew.this, msg.arg1);
                }
            }
        });

        // Reply to acquireVertifyCode. Only replies with type 1, the value sendVerifyCode passes,
        // are handled here.
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg.getData().getInt("type", -1) != 1) {
                    return;
                }
                hideWaitDialog();
                // Resets mState, which sendVerifyCode set to 8 while the request ran.
                mState = 0;
                if (RegisterNew.isMessageOK(msg)) {
                    IdentValidationCodeRes res = (IdentValidationCodeRes) msg.obj;
                    // A missing isRegister value counts as not registered, so in forgot-password
                    // mode an empty reply shows the not-exist tip.
                    boolean isRegister = false;
                    if (res != null && res.getIsRegister() != null) {
                        isRegister = res.getIsRegister();
                    }
                    if (fromForgetCode && !isRegister) {
                        CommonUI.showTipInfo(RegisterNew.this, R.string.str_phone_not_exist);
                    } else {
                        // Sign-up continues in RegisterMult (request 134). All other modes go to
                        // ValidatePhone (request 113) with their mode flags. Both results are
                        // handled in onActivityResult.
                        if (fromRegister) {
                            Intent registerMultIntent = new Intent(RegisterNew.this, RegisterMult.class);
                            registerMultIntent.putExtra("phone", phone);
                            registerMultIntent.putExtra("intel_code", intelCode);
                            registerMultIntent.putExtra("register_ui_code", registerUiCode);
                            startActivityForResult(registerMultIntent, 134);
                        } else {
                            Intent validatePhoneIntent = new Intent(RegisterNew.this, ValidatePhone.class);
                            validatePhoneIntent.putExtra("phone", phone);
                            validatePhoneIntent.putExtra("intel_code", intelCode);
                            validatePhoneIntent.putExtra("frombanding", fromBanding);
                            validatePhoneIntent.putExtra("ismodify", isModify);
                            validatePhoneIntent.putExtra("isfromforgetcode", fromForgetCode);
                            validatePhoneIntent.putExtra("isregistbysns", fromSnsBind);
                            startActivityForResult(validatePhoneIntent, 113);
                        }
                    }
                } else {
                    // The server error text is preferred, and the numeric code in arg1 is used
                    // only when that text is empty.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterNew.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterNew.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/validate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies flagged as coming from login belong to another screen and are skipped
                // without touching the wait dialog.
                boolean fromLogin = msg.getData().getBoolean("fromlogin", false);
                if (fromLogin) {
                    return;
                }
                hideKeyboard(phoneEdit);
                hideWaitDialog();
                // Resets mState, which validatePhone set to 11.
                mState = 0;
                if (RegisterNew.isMessageOK(msg)) {
                    IdentificationPhoneValidationRes res = (IdentificationPhoneValidationRes) msg.obj;
                    if (res != null && res.getRegUI() != null) {
                        registerUiCode = res.getRegUI();
                    }
                    // The confirm text is built from the prompt string, then "+", intelCode, a
                    // space and phone, for example "...+86 5550100".
                    String info = getResources().getString(R.string.str_send_msg_to) + "+" + intelCode + " " + phone;
                    if (!paused) {
                        showSendCodeDialog(info);
                    }
                } else if (msg.arg1 == 2012) {
                    if (fromRegister) {
                        if (!paused) {
                            showAlreadyRegisteredDialog();
                        }
                    } else if (fromSnsBind) {
                        // In social binding, this result leads to ValidatePassword (request 165)
                        // instead of an error.
                        AliAnalytics.logLoginV3(getPageName(), "Bind", null, null);
                        Intent validatePasswordIntent = new Intent(RegisterNew.this, ValidatePassword.class);
                        validatePasswordIntent.putExtra("phone", phone);
                        validatePasswordIntent.putExtra("intel_code", intelCode);
                        startActivityForResult(validatePasswordIntent, 165);
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterNew.this, getErrorInfo(msg));
                    }else {
                        CommonUI.showError(RegisterNew.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result other than RESULT_OK is ignored, including a cancelled area pick.
        if (resultCode != RESULT_OK) {
            return;
        }
        boolean close;

        switch (requestCode) {
            case 113: {
                // The next screen can ask to stay here by returning "back" = true. A null result
                // intent counts as done, and the same intent is passed on to the caller.
                close = (intent != null) ? !intent.getBooleanExtra("back", false) : true;
                if (close) {
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
            break;
            case 134: {
                close = (intent != null) ? !intent.getBooleanExtra("back", false) : true;
                if (close) {
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
            break;
            case 165: {
                // The password step returns no data, so only RESULT_OK is passed up.
                setResult(Activity.RESULT_OK);
                finish();
            }
            break;
            case 169:
                if (intent != null) {
                    // intelCode is overwritten even when empty, but only a non-empty code updates
                    // the label that the next tap reads.
                    intelCode = intent.getStringExtra("intel_code");
                    if (!TextUtils.isEmpty(intelCode)) {
                        countryCodeView.setBTText(getResources().getString(R.string.str_area_code, intelCode));
                    }
                }
                break;
            case 201: {
                if (intent != null) {
                    // The policy page reports consent via this extra, and only consent sends the
                    // code. Otherwise the user stays on this screen.
                    boolean isAgree = intent.getBooleanExtra("extra_is_agree_register_profile", false);
                    if (isAgree) {
                       sendVerifyCode();
                    }
                }
            }
                break;
            default:
                break;
        }
    }

    // Asks for confirmation before the code is sent to the given number.
    private void showSendCodeDialog(String info) {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                info, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_good), getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // When the policy page is enabled, sign-up and social binding must pass it
                        // (request 201) before the code is sent. Other modes send at once.
                        if (LoginUtil.isRegisterPolicyPage() && (fromSnsBind || fromRegister)) {
                            openPrivacyPolicy();
                        } else {
                            sendVerifyCode();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }


    // Requests the verification code for the entered phone.
    private void sendVerifyCode() {
        AliAnalytics.logLoginV3(getPageName(), "Send_Sms", null, null);
        // Forgot-password asks for the register validation type, and every other mode uses the
        // all-phones type.
        int validationType = fromForgetCode ? IIdentification.VALIDATION_PHONE_REGISTER :
                IIdentification.VALIDATION_PHONE_ALL;
        // mState stays 8 until the send-code reply resets it to 0.
        mState = 8;
        BTEngine.singleton().getUserMgr()
                .acquireVertifyCode(phone, 1, validationType,
                        fromRegister ? 0 : 1, intelCode);
        showWaitDialog();

        // Counted only for plain sign-up reached from login, not for binding, modify,
        // forgot-password or dialog launches.
        if (!fromBanding && !isModify && !fromForgetCode && !fromDialog) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "Register From Login");
            Flurry.logEvent("Register Percentage", map);
        }
    }

    private void openAreaChoose() {
        Intent intent = new Intent(RegisterNew.this, AreaChoose.class);
        startActivityForResult(intent, 169);
    }

    private void validatePhone() {
        // mState stays 11 until the validate reply resets it to 0.
        mState = 11;
        boolean needInvite = false;
        // needInvite is sent as 1 for every mode except sign-up and social binding.
        if (!fromRegister && !fromSnsBind) {
            needInvite = true;
        }

        BTEngine.singleton().getUserMgr().validatePhoneFromServer(phone, false, needInvite ? 1 : 0, intelCode, false);
        showWaitDialog();
    }

    @Override
    public String getPageName() {
        // This page name is the one logged with the events here, so social binding wins over
        // forgot-password.
        if (fromSnsBind) {
            return "SNS_Phone_Bind";
        } else if (fromForgetCode) {
            return "Find_Password";
        }else {
            return "Register_Phone_Input";
        }
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", "https://www.babyapp.example/common/staticPage/privacyPolicy");
        // With the policy page enabled, it opens for a result (request 201) and carries the phone,
        // and the agree extra then drives sendVerifyCode. Otherwise it only shows the page.
        if (LoginUtil.isRegisterPolicyPage()) {
            intent.putExtra("webview_action", 1018);
            intent.putExtra("phone", phone);
            startActivityForResult(intent, 201);
            overridePendingTransition(R.anim.activity_bottom_to_top, R.anim.activity_alpha_out);
        } else {
            startActivity(intent);
        }
    }
}
