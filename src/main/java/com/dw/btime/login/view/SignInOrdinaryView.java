/*
 * Builds a phone sign-in form that accepts either a password or an SMS verification code, plus
 * third-party login buttons, and reports every user action to an OnSignInClickListener instead of
 * performing logins itself. One shared click listener checks input and turns it into listener
 * calls. Focus listeners and text watchers show each field's clear button only when that field has
 * text. An animated switch swaps the password and code containers and flips inputPwdMode. A
 * one-second countdown on the application handler disables the resend-code control for about sixty
 * seconds after startCountIfNotCounting is called.
 */
package com.dw.btime.login.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.login.utils.OnSignInClickListener;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtPackageUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

/**
 * Also serves as its own touch listener so that touching the form background hides the soft
 * keyboard.
 */
public class SignInOrdinaryView extends LinearLayout implements View.OnTouchListener {
    private OnSignInClickListener listener;
    private View signInButton;
    private TextView thirdTitle;
    private EditText usernameInput;
    private EditText pwdInput;
    private EditText verifyCodeInput;
    private MonitorTextView recheckView;
    private MonitorTextView areaCodeView;
    private TextView registerView;
    private RelativeLayout pwdContainer;
    private RelativeLayout verifyContainer;
    private ImageView qqButton;
    private ImageView sinaButton;
    private ImageView wechatButton;
    /**
     * Starts true, so the form opens in password mode. It decides which field the sign-in click
     * reads and which login type code it sends.
     */
    private boolean inputPwdMode = true;
    private MonitorTextView switchTypeView;
    ImageView clearUsernameButton;
    ImageView clearPwdButton;
    ImageView clearVerifyCodeButton;
    /**
     * True between startCountdown and stopCountdown. It guards the public start and stop methods
     * so a second start cannot post a second chain of countdown tasks.
     */
    private boolean counting;
    /**
     * Seconds shown on the resend control while it is disabled. It drops by one per tick and is
     * reset to 60 only in stopCountdown.
     */
    private int countdownSeconds = 60;
    /**
     * Kept for resource lookups and tips. Some paths use getContext() instead, which returns the
     * same context passed to super.
     */
    private Context context;
    private TextView changeServerView;

    public SignInOrdinaryView(Context context, OnSignInClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Inflates with attachToRoot true, so view is this layout and later lookups search its
        // children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_sign_in_ordinary, this, true);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // Pushes the title below the status bar. For example, a 24 px status bar on a 2.0 density
        // screen gives 24 + 40 = 64 px of top margin.
        lp.topMargin = ScreenUtils.getStatusBarHeight(context) + ScreenUtils.dp2px(context, 20.0F);
        title.setLayoutParams(lp);
        thirdTitle = view.findViewById(R.id.tv_third_title);
        qqButton = view.findViewById(R.id.qq_btn);
        sinaButton = view.findViewById(R.id.sina_btn);
        wechatButton = view.findViewById(R.id.wechat_btn);
        // Must run after the title and three button fields are assigned, because it may hide them.
        updateThirdPartyVisibility();
        areaCodeView = (MonitorTextView) view.findViewById(R.id.tv_area_code);
        areaCodeView.setBTText(getResources().getString(R.string.str_china_phone1));
        clearUsernameButton = (ImageView) view.findViewById(R.id.iv_clear);
        usernameInput = (EditText) view.findViewById(R.id.et_username);
        verifyCodeInput = (EditText) view.findViewById(R.id.et_verify_code);
        recheckView = (MonitorTextView) findViewById(R.id.tv_sign_in_repull);
        clearVerifyCodeButton = (ImageView) view.findViewById(R.id.iv_verify_code_clear);
        TextView cancel = (TextView) view.findViewById(R.id.tv_forget_pwd);
        verifyContainer = (RelativeLayout) view.findViewById(R.id.ll_sign_in_input_verify_container);
        pwdInput = (EditText) view.findViewById(R.id.et_psw);
        clearPwdButton = (ImageView) view.findViewById(R.id.iv_pwd_clear);
        pwdContainer = (RelativeLayout) view.findViewById(R.id.ll_sign_in_pwd_input_container);
        switchTypeView = (MonitorTextView) findViewById(R.id.tv_sign_in_switch_type);
        signInButton = (View) view.findViewById(R.id.btn_signin);
        registerView = (TextView) view.findViewById(R.id.tv_register_new);
        usernameInput.requestLayout();
        // Touch listeners are set on the root, the forget-password text, the inputs and the
        // sign-in button. onTouch skips all of them except the root, so only background touches
        // hide the keyboard.
        view.setOnTouchListener(this);
        cancel.setOnTouchListener(this);
        cancel.setOnClickListener(clickListener);
        usernameInput.setOnTouchListener(this);
        usernameInput.setOnFocusChangeListener(focusListener);
        pwdInput.setOnTouchListener(this);
        pwdInput.setOnFocusChangeListener(focusListener);
        verifyCodeInput.setOnTouchListener(this);
        verifyCodeInput.setOnFocusChangeListener(focusListener);
        signInButton.setOnTouchListener(this);
        signInButton.setOnClickListener(clickListener);
        registerView.setOnClickListener(clickListener);
        qqButton.setOnClickListener(clickListener);
        sinaButton.setOnClickListener(clickListener);
        wechatButton.setOnClickListener(clickListener);
        areaCodeView.setOnClickListener(clickListener);
        clearUsernameButton.setOnClickListener(clickListener);
        clearPwdButton.setOnClickListener(clickListener);
        clearVerifyCodeButton.setOnClickListener(clickListener);
        switchTypeView.setOnClickListener(clickListener);
        recheckView.setOnClickListener(clickListener);
        // Each watcher shows its clear button while the field holds text, whatever the focus. The
        // focus listener adds the focus-based rule on top of this.
        usernameInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (clearUsernameButton == null) {
                    return;
                }
                if (!TextUtils.isEmpty(s)) {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameButton.setVisibility(View.GONE);
                }
            }
        });
        pwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (clearPwdButton == null) {
                    return;
                }
                if (!TextUtils.isEmpty(s)) {
                    clearPwdButton.setVisibility(View.VISIBLE);
                } else {
                    clearPwdButton.setVisibility(View.GONE);
                }
            }
        });
        verifyCodeInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (clearVerifyCodeButton == null) {
                    return;
                }
                if (!TextUtils.isEmpty(s)) {
                    clearVerifyCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeButton.setVisibility(View.GONE);
                }
            }
        });
        changeServerView = findViewById(R.id.tv_change_server);
        // Hidden here and never shown again by code in this class.
        changeServerView.setVisibility(GONE);
    }

    /**
     * Does nothing unless BTDeviceInfoUtils reports the Google channel, so other channels keep the
     * layout's default button visibility.
     */
    private void updateThirdPartyVisibility() {
        if (!BTDeviceInfoUtils.isGoogleChannel(getContext())) {
            return;
        }
        boolean isQQInstalled = BtPackageUtils.isQQInstall(getContext());
        boolean isWeiXinInstalled = BtPackageUtils.isWechatInstall(getContext());
        boolean isWeiboInstalled = BtPackageUtils.isSinaInstall(getContext());
        BTLog.d("initThirdPart", isQQInstalled + "" + isWeiXinInstalled + isWeiboInstalled);
        // If no supported app is installed, the title and all three buttons become invisible but
        // keep their layout space. Otherwise only the buttons of missing apps are removed with
        // GONE.
        if (!isQQInstalled && !isWeiXinInstalled && !isWeiboInstalled) {
            BTViewUtils.setViewInVisible(thirdTitle);
            BTViewUtils.setViewInVisible(qqButton);
            BTViewUtils.setViewInVisible(wechatButton);
            BTViewUtils.setViewInVisible(sinaButton);
        } else {
            if (!isQQInstalled) {
                BTViewUtils.setViewGone(qqButton);
            }
            if (!isWeiXinInstalled) {
                BTViewUtils.setViewGone(wechatButton);
            }
            if (!isWeiboInstalled) {
                BTViewUtils.setViewGone(sinaButton);
            }
        }
    }

    /**
     * Routes each clickable child by view id. Every branch that reaches the listener first checks
     * that it is non-null, so with no listener, clicks show tips at most.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_area_code:
                    if (listener != null) {
                        listener.onChooseArea();
                    }
                    break;
                case R.id.iv_clear:
                    if (usernameInput != null) {
                        usernameInput.setText("");
                    }
                    break;
                case R.id.btn_signin:
                    // Logs the attempt with the current mode before any checks, so failed checks
                    // still count as an attempt.
                    AliAnalytics.logAppMonitor("Login_Enter", "Login", inputPwdMode ? "Sns_Type_Phone" : "Sns_Type_Code");
                    String phoneNum = usernameInput.getText().toString().trim();
                    String area = areaCodeView.getText().toString().trim();
                    // The phone number is trimmed, so a number made only of spaces counts as
                    // empty.
                    if (TextUtils.isEmpty(phoneNum)) {
                        CommonUI.showTipInfo(context, R.string.str_mall_create_address_phone_tip, 0);
                        return;
                    }
                    // Holds the password or the verification code, whichever the current mode
                    // reads. The value is not trimmed, unlike the phone number.
                    String secretLogger;
                    if (inputPwdMode) {
                        secretLogger = pwdInput.getText().toString();
                        if (TextUtils.isEmpty(secretLogger)) {
                            CommonUI.showTipInfo(context, R.string.str_sign_in_please_input_pwd, 0);
                            return;
                        }
                        // A password shorter than six characters is not sent for login. The
                        // listener gets onPasswordsInvalid with the phone number and the area code
                        // without '+', and the click ends there.
                        if (secretLogger.length() < 6) {
                            if (listener != null) {
                                String userName = usernameInput.getText().toString().trim();
                                String areaCode = areaCodeView.getText().toString().trim();
                                if (TextUtils.isEmpty(userName)) {
                                    CommonUI.showTipInfo(context, R.string.err_phone_number_empty);
                                    return;
                                }
                                String nationCode;
                                if (!TextUtils.isEmpty(areaCode)) {
                                    // replace removes every '+', not only a leading one: "+1"
                                    // becomes "1". An empty code is passed on unchanged.
                                    nationCode = areaCode.replace("+", "");
                                } else {
                                    nationCode = areaCode;
                                }
                                listener.onPasswordsInvalid(userName, nationCode);
                            }
                            return;
                        }
                    } else {
                        secretLogger = verifyCodeInput.getText().toString();
                        if (TextUtils.isEmpty(secretLogger)) {
                            CommonUI.showTipInfo(getContext(), R.string.str_sign_in_please_input_verify_code, 0);
                            return;
                        }
                    }
                    // Strips '+' only now, after the checks, so the same text read earlier is what
                    // onLogin receives.
                    if (!TextUtils.isEmpty(area)) {
                        area = area.replace("+", "");
                    }
                    if (listener != null) {
                        // 12: phone number with password, 21: phone number with verify code
                        listener.onLogin(inputPwdMode ? 12 : 21, phoneNum, secretLogger, area);
                    }
                    break;
                case R.id.tv_forget_pwd:
                    if (listener != null) {
                        listener.onOptions();
                    }
                    break;
                case R.id.tv_register_new:
                    if (listener != null) {
                        listener.onRegister();
                    }
                    break;
                case R.id.wechat_btn:
                    AliAnalytics.logAppMonitor("Login_Enter", "Login", "Sns_Type_Wechat");
                    if (listener != null) {
                        listener.onLoginByWechat();
                    }
                    break;
                case R.id.qq_btn:
                    AliAnalytics.logAppMonitor("Login_Enter", "Login", "Sns_Type_QQ");
                    if (listener != null) {
                        listener.onLoginByQQ();
                    }
                    break;
                case R.id.sina_btn:
                    AliAnalytics.logAppMonitor("Login_Enter", "Login", "Sns_Type_Weibo");
                    if (listener != null) {
                        listener.onLoginBySina();
                    }
                    break;
                case R.id.tv_sign_in_switch_type:
                    toggleInputType();
                    break;
                // Resend-code request. It needs a phone number and sends the area code without
                // '+', the same way the short-password path does.
                case R.id.tv_sign_in_repull:
                    if (listener != null) {
                        String userName = usernameInput.getText().toString().trim();
                        String areaCode = areaCodeView.getText().toString().trim();
                        if (TextUtils.isEmpty(userName)) {
                            CommonUI.showTipInfo(context, R.string.err_phone_number_empty);
                            return;
                        }
                        String nationCode;
                        if (!TextUtils.isEmpty(areaCode)) {
                            nationCode = areaCode.replace("+", "");
                        } else {
                            nationCode = areaCode;
                        }
                        listener.onSendSms(userName, nationCode);
                    }
                    break;
                case R.id.iv_pwd_clear:
                    if (pwdInput != null) {
                        pwdInput.setText("");
                    }
                    break;
                case R.id.iv_verify_code_clear:
                    // Unlike the other clear branches, this one has no null check and relies on
                    // the constructor having assigned verifyCodeInput.
                    verifyCodeInput.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the trimmed phone text, or "" when the field or its text is null.
     */
    public String getPhoneNum() {
        if (usernameInput != null && usernameInput.getText() != null) {
            return usernameInput.getText().toString().trim();
        }
        return "";
    }

    /**
     * Returns the area code the way the sign-in click sends it, with every '+' removed. It returns
     * "" when the view or its text is null.
     */
    public String getAreaCode() {
        if (areaCodeView != null && areaCodeView.getText() != null) {
            String areaCode = areaCodeView.getText().toString().trim();
            if (!TextUtils.isEmpty(areaCode)) {
                areaCode = areaCode.replace("+", "");
            }
            return areaCode;
        }
        return "";
    }

    public boolean isInputPwd() {
        return inputPwdMode;
    }

    /**
     * Only called from the switch-type click. The click cannot fire twice mid-animation because
     * animateSwitch disables switchTypeView until an animation ends.
     */
    private void toggleInputType() {
        if (inputPwdMode) {
            switchToVerifyInput();
        } else {
            switchToPwdInput();
        }
    }

    /**
     * Both fields are cleared on every switch, so a password or code typed before switching is
     * lost. The switch label is set to offer the opposite mode.
     */
    private void switchToPwdInput() {
        logLoginEvent("Login", "Click_Secret");
        pwdInput.setText("");
        verifyCodeInput.setText("");
        switchTypeView.setText(R.string.str_sign_in_with_verify_code);
        animateSwitch(verifyContainer, pwdContainer);
        inputPwdMode = true;
    }

    /**
     * Public so callers can force code mode. It animates even when the form is already in code
     * mode, sliding the hidden password container out again.
     */
    public void switchToVerifyInput() {
        logLoginEvent("Login", "Click_Code");
        pwdInput.setText("");
        verifyCodeInput.setText("");
        switchTypeView.setText(R.string.str_sign_in_with_pwd);
        animateSwitch(pwdContainer, verifyContainer);
        inputPwdMode = false;
    }

    /**
     * True only when the resend control is both enabled and clickable. setRecheckBtnState changes
     * the two together, so this is false while a countdown runs.
     */
    public boolean isSendSmsEnable() {
        return (recheckView != null && recheckView.isEnabled() && recheckView.isClickable());
    }

    /**
     * Slides outView left by its own width while inView slides in from the right. Both use 330 ms
     * and start together. Widths are read now, so if layout has not happened yet both translations
     * are 0 and the swap is instant.
     */
    private void animateSwitch(final View outView, final View inView) {
        ObjectAnimator disappearAnimator = ObjectAnimator.ofFloat(outView, "translationX", 0, -outView.getWidth());
        disappearAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                outView.setEnabled(false);
                switchTypeView.setEnabled(false);
                // The outgoing view must be visible during its slide. It is made INVISIBLE at the
                // end, keeping its space so both containers stay the same size.
                outView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                outView.setVisibility(INVISIBLE);
                outView.setEnabled(true);
                switchTypeView.setEnabled(true);
                if (animator != null) {
                    // Removing listeners on end and on cancel keeps the closures that hold both
                    // views from staying on a finished animator.
                    animator.removeAllListeners();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (animator != null) {
                    animator.removeAllListeners();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        disappearAnimator.setDuration(330);

        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(inView, "translationX", inView.getWidth(), 0);
        appearAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                switchTypeView.setEnabled(false);
                inView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                inView.setVisibility(VISIBLE);
                // Either animator's end re-enables the switch. With equal durations both end at
                // about the same time.
                switchTypeView.setEnabled(true);
                if (animator != null) {
                    animator.removeAllListeners();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (animator != null) {
                    animator.removeAllListeners();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        appearAnimator.setDuration(330);

        appearAnimator.start();
        disappearAnimator.start();
    }

    /**
     * Disabled state uses color G4 and shows the countdown text with the current countdownSeconds.
     * Enabled state uses G3 and the plain resend text. Callers set countdownSeconds before calling
     * with false.
     */
    private void setRecheckBtnState(boolean isEnable) {
        if (recheckView != null) {
            recheckView.setEnabled(isEnable);
            recheckView.setClickable(isEnable);
            if (!isEnable) {
                recheckView.setTextColor(getResources().getColor(R.color.G4));
                recheckView.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
            } else {
                recheckView.setTextColor(getResources().getColor(R.color.G3));
                recheckView.setText(R.string.str_recheck);
            }
        }
    }

    /**
     * The first tick runs one second later. The starting value of 60 is drawn by
     * setRecheckBtnState(false), which startCountIfNotCounting calls next.
     */
    private void startCountdown() {
        counting = true;
        MyApplication.mHandler.postDelayed(countdownTask, 1000);
    }

    private void stopCountdown() {
        counting = false;
        // Removes pending ticks from the shared application handler, then resets the count so the
        // next start shows 60 again.
        MyApplication.mHandler.removeCallbacks(countdownTask);
        countdownSeconds = 60;
    }

    private void decrementCountdown() {
        countdownSeconds--;
    }

    private void updateCountdownText() {
        if (recheckView != null) {
            recheckView.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
        }
    }

    /**
     * On focus gain, a field shows its clear button only if it has text. On focus loss, the button
     * is hidden even if text remains. Each case checks for null before touching its views.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            switch (view.getId()) {
                case R.id.et_username:
                    if (b) {
                        if (usernameInput != null && !TextUtils.isEmpty(usernameInput.getText().toString())
                                && clearUsernameButton != null) {
                            clearUsernameButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (clearUsernameButton != null) {
                            clearUsernameButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.et_psw:
                    if (b) {
                        if (pwdInput != null && !TextUtils.isEmpty(pwdInput.getText().toString())
                                && clearPwdButton != null) {
                            clearPwdButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (clearPwdButton != null) {
                            clearPwdButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.et_verify_code:
                    if (b) {
                        if (verifyCodeInput != null && !TextUtils.isEmpty(verifyCodeInput.getText().toString())
                                && clearVerifyCodeButton != null) {
                            clearVerifyCodeButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (clearVerifyCodeButton != null) {
                            clearVerifyCodeButton.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Each tick either finishes or lowers the count and reposts itself. Trace: the control shows
     * 60 at start, each second lowers it by one to 1, and the tick that finds 1 re-enables the
     * control. That is 60 ticks in all, about 60 seconds.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds <= 1) {
                // Re-enabling first is safe, because the enabled branch of setRecheckBtnState does
                // not read countdownSeconds, which stopCountdown resets.
                setRecheckBtnState(true);
                stopCountdown();
                return;
            }
            decrementCountdown();
            updateCountdownText();
            MyApplication.mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on the press, so a single tap hides the keyboard once rather than on every
        // move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.et_username:
                case R.id.et_psw:
                case R.id.et_verify_code:
                case R.id.btn_signin:
                case R.id.tv_forget_pwd:
                    break;
                default:
                    KeyBoardUtils.hideSoftKeyBoard(getContext(), usernameInput);
            }
        }
        // Returning false leaves the event unconsumed, so focus changes and clicks on the same
        // view still happen.
        return false;
    }

    /**
     * No-op TextWatcher adapter, so the constructor's watchers override only afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Stops the ticks and resets the count to 60 before re-enabling the control. This gives an
     * immediate early end of the countdown; it does nothing when no countdown is running.
     */
    public void stopCountIfCounting() {
        if (counting) {
            stopCountdown();
            setRecheckBtnState(true);
        }
    }

    /**
     * Public entry point for the countdown. startCountdown resets nothing, so the 60 shown comes
     * from the initial value or the last stopCountdown.
     */
    public void startCountIfNotCounting() {
        if (!counting) {
            startCountdown();
            setRecheckBtnState(false);
        }
    }

    /**
     * Calls the hide helper once per input, since any of the three may hold the focus.
     */
    public void hideSoftInput() {
        if (usernameInput != null) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), usernameInput);
        }
        if (pwdInput != null) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), pwdInput);
        }
        if (verifyCodeInput != null) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), verifyCodeInput);
        }
    }

    /**
     * Empty or null names are ignored, so this cannot clear the field. Setting text fires the
     * watcher, which shows the clear button.
     */
    public void setUserName(String name) {
        if (usernameInput != null && !TextUtils.isEmpty(name)) {
            usernameInput.setText(name);
        }
    }

    /**
     * Formats the given area into the str_area_code resource text. Empty input keeps the current
     * area code.
     */
    public void setIntelInfo(String area) {
        if (TextUtils.isEmpty(area)) {
            return;
        }
        areaCodeView.setBTText(context.getResources().getString(R.string.str_area_code, area));
    }

    /**
     * Sends a login analytics event through AliAnalytics with the last two arguments left null.
     */
    private static void logLoginEvent(String name, String spm) {
        AliAnalytics.logLoginV3(name, spm, null, null);
    }

}
