/*
 * Runs the login screen by swapping one of three views (a welcome view, a remembered quick-login
 * view and an ordinary sign-in view) into a single container. onCreate picks the first view from
 * the logout extra, first-start and new-device flags, and any offline-kept user data. User actions
 * in those views start engine requests: phone validation, SMS code send, code check, password or
 * immediate login, and auth. The replies come back through receivers registered by path, and each
 * receiver acts only when the reply's request id matches the stored one. The shared fields phone,
 * intelCode and pageState link a request to its reply, and sub-screens started for a result report
 * back through onActivityResult by request code. A successful login opens the main tab and
 * finishes this activity.
 */
package com.dw.btime.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.AreaChoose;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MainTabActivity;
import com.dw.btime.PerAccountInfo;
import com.dw.btime.R;
import com.dw.btime.RegisterMult;
import com.dw.btime.RegisterMultNew;
import com.dw.btime.RegisterNew;
import com.dw.btime.TitleBar;
import com.dw.btime.cancellation.CancellationStatusActivity;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.identification.api.IIdentification;
import com.bravero.webser.identification.api.IdentUserDataRes;
import com.dw.btime.dto.identification.IdentValidationCodeRes;
import com.bravero.webser.identification.api.IdentificationPhoneValidationRes;
import com.bravero.webser.user.api.LoginRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.login.model.OfflineKeepUserInfo;
import com.dw.btime.login.utils.LoginUtil;
import com.dw.btime.login.utils.OnSignInClickListener;
import com.dw.btime.login.utils.OnSignInClickListenerImpl;
import com.dw.btime.login.view.SignInOrdinaryView;
import com.dw.btime.login.view.SignInRememberedView;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Welcome;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the SNS login listener so third-party login replies arrive in onLoginDone. mState,
 * mAuthRequest, mLoginRequest and mRegisterRequest are base-class fields that this class uses as
 * shared request state: it sets them when a request starts and resets them when the reply is
 * handled.
 */
public class LoginActivity extends LoginBaseActivity implements AgencySNS.onSnsLoginListener {
    /**
     * launchFlag becomes LAUNCH_FLAG_LOGIN only through the welcome view's onQbbLogin.
     * handleAuthResult and startAuthLogin show the sign-in view only when the flag has that value,
     * so an auth reply triggered from elsewhere, such as a server change, does not switch pages.
     */
    private static final int LAUNCH_FLAG_NOT_LAUNCH = 0;
    private static final int LAUNCH_FLAG_LOGIN = 1;

    /**
     * pageState chooses the SMS validation type in sendVerifyCode and decides what a successful
     * code send does. In the sign-in state the page stays and a countdown starts; in any other
     * state RegisterMult opens. showWelcome and the two sign-in builders set it.
     */
    private static final int PAGE_STATE_WELCOME = 1;
    private static final int PAGE_STATE_SIGIN = 2;
    private static final int PAGE_STATE_REGISTER = 3;

    private int launchFlag = LAUNCH_FLAG_NOT_LAUNCH;
    private int pageState = PAGE_STATE_WELCOME;
    private boolean isPaused = false;
    private int screenHeight = 0;
    private int screenWidth = 0;

    /**
     * When true, openMainTab looks for a baby id in the stored URL and may refresh the baby list
     * before it opens the main tab.
     */
    private boolean fromUrl = false;
    /**
     * Read from the intent extra. It decides the first view in onCreate, hides the back arrow in
     * showSignIn, and makes the back key go straight home.
     */
    private boolean isLogout = false;
    /**
     * Nonzero while a baby list refresh started by openMainTab is pending. The list receiver
     * matches it to open the main tab, and the 112 result path finishes the activity only while it
     * is 0, so the pending reply still has a live activity to land on.
     */
    private int babyListRequestId = 0;

    /**
     * phone and intelCode hold the last phone number and area code the user submitted.
     * sendVerifyCode, the dialogs and the registration intents reuse them, so every path that
     * validates a phone must set both first.
     */
    private String phone;
    private String intelCode;

    private TextView emptyView;
    private ViewGroup contentContainer;
    private TitleBar titleBar;

    private UserMgr userMgr;
    private Welcome welcomeView;
    private SignInOrdinaryView ordinarySignInView;
    private SignInRememberedView rememberedSignInView;
    /**
     * Passed to RegisterMult as register_ui_code. The validation reply overwrites it only when the
     * page is not in the sign-in state.
     */
    private int registerUiCode = 1;

    /**
     * Id of the pending phone validation. The validate receiver ignores replies with any other id
     * and resets this to 0 once it accepts one.
     */
    private int validateRequestId;
    /**
     * Id of the pending code-send request, matched and cleared the same way by the code-send
     * receiver.
     */
    private int sendCodeRequestId;
    /**
     * Maps intelCode concatenated with phone to the registered flag from the code-send reply. For
     * example, area code "86" and phone "5550100" give the key "865550100". Every page switch
     * resets the map to null, so an entry only holds for the page that asked for the code.
     */
    private HashMap<String, Boolean> registerStates;
    /**
     * The code given to checkVerifyCode, kept so the check-success receiver can forward it to
     * RegisterMultNew; it is cleared to an empty string after that.
     */
    private String verifyCode;
    /**
     * Id of the pending code check; the check receiver acts only on a matching reply.
     */
    private int checkRequestId;
    /**
     * Set from the validation reply's registered field; it is reset to false before each reply is
     * read. In register-policy mode a true value sends the user to the privacy page before any
     * code is sent.
     */
    private boolean isNotRegistered;
    /**
     * True when the password-error dialog asked for a code directly. The validation reply then
     * sends the code (or opens the privacy page) without the confirm dialog. onSendSms and the 201
     * result reset it to false.
     */
    private boolean isSmsRequested = false;
    /**
     * Set when the user agrees on the privacy page. onActivityResult runs before onResume, so the
     * switch to code input is repeated in onResume and the flag is then cleared.
     */
    private boolean pendingRestoreInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order of steps: read the extras, measure the display, set the layout, register the SNS
        // receiver, then find the views. The show methods below need contentContainer and
        // titleBar, so the views must be found before any branch runs.
        super.onCreate(savedInstanceState);

        fromUrl = getIntent().getBooleanExtra("from_url", false);
        isLogout = getIntent().getBooleanExtra("is_logout", false);

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        setContentView(R.layout.login);

        registerSnsReceiver();

        userMgr = BTEngine.singleton().getUserMgr();
        contentContainer = (ViewGroup) findViewById(R.id.viewgroup);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        emptyView = (TextView) findViewById(R.id.empty);
        boolean authDone = false;

        Config config = BTEngine.singleton().getConfig();
        OfflineKeepUserInfo offlineKeepUserInfo = null;
        if (config != null) {
            offlineKeepUserInfo = config.getOfflineKeepingUserData();
            if (offlineKeepUserInfo != null) {
                // Index 0 of the returned array is the area code and index 1 is the phone. The
                // normalized values are written back into the offline data before any view shows
                // them.
                String[] phones = LoginUtil.formatPhoneAndAreaCode(this, offlineKeepUserInfo.getAreaCode(), offlineKeepUserInfo.getPhone());
                offlineKeepUserInfo.setAreaCode(phones[0]);
                offlineKeepUserInfo.setPhone(phones[1]);
            }
        }

        // Example: with isLogout true and offline data holding a phone, the remembered view is
        // shown and the non-logout block below is skipped entirely.
        if (isLogout) { //登出时进入
            //直接进入登录页面，如果存在离线数据，则显示快速登录
            if (offlineKeepUserInfo != null && !TextUtils.isEmpty(offlineKeepUserInfo.getPhone())) {
                showRememberedSignIn(offlineKeepUserInfo);
            } else {//进入手动输入
                showSignIn(true, null);
            }
        } else if (BTEngine.singleton().isAuthDone() || BTEngine.singleton().isAuth()) {
            authDone = true;
        }

        if (!isLogout) { //登出时进入，不需要检测是否是新设备，直接往下走到快速登录页面
            // Example: not first start, authDone true and newDevice true gives the welcome view.
            // With newDevice false and no offline phone, the ordinary sign-in view opens without a
            // back arrow.
            boolean newDevice = BTEngine.singleton().getConfig().isNewDevice();
            boolean isFirstStart = BTEngine.singleton().getConfig().IsFirstStart();
            BTEngine.singleton().getConfig().isGuideUpdated(screenWidth, screenHeight);
            if (!isFirstStart) {
                if (authDone && newDevice) {
                    showWelcome();
                } else {
                    //进入登录页面，如果存在离线数据，则显示快速登录
                    if (offlineKeepUserInfo != null && !TextUtils.isEmpty(offlineKeepUserInfo.getPhone())) {
                        showRememberedSignIn(offlineKeepUserInfo);
                    } else {//进入手动输入
                        showSignIn(false, null);
                    }
                }
            } else {
                showWelcome();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls read the new extras. The views already shown are
        // not rebuilt; only the flags are refreshed and the SNS receiver and listener are attached
        // again.
        super.onNewIntent(intent);
        setIntent(intent);
        fromUrl = getIntent().getBooleanExtra("from_url", false);
        isLogout = getIntent().getBooleanExtra("is_logout", false);
        registerSnsReceiver();
        AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
        agencySNS.setSnsLoginListener(this);
    }

    @Override
    public void onResume() {
        // The SNS listener is attached again on every resume because onDestroy clears it and
        // another screen may have taken it in the meantime.
        super.onResume();
        isPaused = false;
        AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
        agencySNS.setSnsLoginListener(this);

        if (welcomeView != null) {
            welcomeView.resume();
        }

        if (pendingRestoreInput) {
            switchSignInToVerifyInput();
            pendingRestoreInput = false;
        }

    }

    @Override
    public void onPause() {
        // Hides the keyboard and pauses the welcome view's playback state so it does not keep
        // running while the screen is in the background.
        super.onPause();
        hideKeyboard(emptyView);
        isPaused = true;
        if (welcomeView != null) {
            welcomeView.pause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are dropped for every request code, so cancelling a sub-screen
        // leaves this page as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request 112 comes from registration or forgot-password. If the result says registered,
        // the sign-in view opens with the phone filled in. If it carries the finish flag, the
        // activity finishes. Otherwise the user is sent to the cancellation status page or into
        // the main tab.
        if (requestCode == 112) {
            boolean registered = false;
            String phone = null;
            boolean finishToLogin = false;
            if (data != null) {
                registered = data.getBooleanExtra("registered", false);
                phone = data.getStringExtra("registered_info");
                // intelCode is overwritten here even when the result carries no area code, and
                // showSignIn then applies it to the view.
                intelCode = data.getStringExtra("intel_code");
                finishToLogin = data.getBooleanExtra("extra_code_input_finish", false);
            }

            if (registered) {
                showSignIn(false, phone);
            } else if (finishToLogin) {
                finish();
            } else {
                if (BTEngine.singleton().getUserMgr().isCancellationing()) {
                    CancellationStatusActivity.open(this, BTEngine.singleton().getSpMgr().getCancellationDate());
                }else {
                    onRegisterBack();
                }
                if (babyListRequestId == 0) {
                    finish();
                }
            }
        } else if (requestCode == 25) {
            if (data != null) {
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                long bid = data.getLongExtra("bid", 0);
                intent.putExtra("bid", bid);
                intent.putExtra("is_new_baby", true);
                startActivity(intent);
                Config config = BTEngine.singleton().getConfig();
                config.setLogout(false);
                config.setTokenInvalid(false);
                finish();
            }
        } else if (requestCode == 134) {
            boolean back = false;
            if (data != null) {
                back = data.getBooleanExtra("back", false);
            }
            if (!back) {
                onRegisterBack();
                finish();
            }
        } else if (requestCode == 201) {
            boolean agree = data.getBooleanExtra("extra_is_agree_register_profile", false);
            if (agree) {
                isSmsRequested = false;
                pendingRestoreInput = true;
                switchSignInToVerifyInput();

                sendVerifyCode();
            }
        } else if (requestCode == 169) {
            if (data != null) {
                intelCode = data.getStringExtra("intel_code");
                if (welcomeView != null) {
                    welcomeView.setIntelInfo(intelCode);
                }
                if (ordinarySignInView != null) {
                    ordinarySignInView.setIntelInfo(intelCode);
                }
            }
        } else if (requestCode == 166 || requestCode == 170) {
            enterMainTab(true);
        }
    }

    /**
     * Acts only on the view that is shown, and only while that view is in password input mode.
     * Calling it when the view is already in code input mode does nothing.
     */
    private void switchSignInToVerifyInput() {
        if (isOrdinaryViewShown()) {
            if (ordinarySignInView != null && ordinarySignInView.isInputPwd()) {
                ordinarySignInView.switchToVerifyInput();
            }
        } else if (isRememberedViewShown()) {
            if (rememberedSignInView != null && rememberedSignInView.isInputPwd()) {
                rememberedSignInView.switchToVerifyInput();
            }
        }
    }

    /**
     * Clearing registerStates here means a registered-state answer from a code sent on the sign-in
     * page does not carry over to the welcome page.
     */
    private void showWelcome() {
        registerStates = null;
        pageState = PAGE_STATE_WELCOME;
        titleBar.setVisibility(View.GONE);
        hideKeyboard(emptyView);

        if (welcomeView == null) {
            // The Welcome view is created once with these callbacks and reused on later calls.
            // onDestroy destroys it and sets it to null.
            welcomeView = new Welcome(this, screenWidth, screenHeight, new Welcome.OnWelcomeClickListener() {
                @Override
                public void onQbbLogin() {
                    AliAnalytics.logLoginV3(getPageName(), "Go_Login", null, null);
                    // The flag must be set before startAuthLogin, because the auth reply handled
                    // in handleAuthResult reads it to decide whether to show sign-in.
                    launchFlag = LAUNCH_FLAG_LOGIN;
                    startAuthLogin(launchFlag);
                }

                @Override
                public void onStart() {
                    // A last session as a visitor goes to the account info page and finishes this
                    // activity; any other session goes into the main tab.
                    if (BTEngine.singleton().getConfig().lastIsVisitor()) {
                        Intent intent = new Intent(LoginActivity.this, PerAccountInfo.class);
                        startActivity(intent);
                        finish();
                    } else {
                        enterMainTab(true);
                    }
                }

                @Override
                public void onRegister(String phone, EditText phoneEdit, String intelCode) {
                    hideKeyboard(phoneEdit);
                    if (TextUtils.isEmpty(phone)) {
                        CommonUI.showTipInfo(LoginActivity.this, R.string.err_phone_number_empty);
                        return;
                    }
                    LoginActivity.this.phone = phone;
                    LoginActivity.this.intelCode = intelCode;
                    // This call differs from the sign-in calls only in its last argument. The
                    // validate receiver reads the reply's fromlogin extra and continues only when
                    // it is set.
                    validateRequestId
                            = BTEngine.singleton().getUserMgr().validatePhoneFromServer(phone, true, 0, intelCode, false);
                    showWaitDialog();
                }

                @Override
                public void onShowSigin() {
                    showSignIn(false, null);
                }

                @Override
                public void onAreaChoose() {
                    openAreaChoose();
                }

                @Override
                public void onAddEnterLog() {
                    AliAnalytics.logLoginV3(getPageName(), "Guide_Enter_Qbb", null, AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(SystemClock.elapsedRealtime() - getPageCreateTime()), null, null, null));
                }

                @Override
                public void onRegister() {
                    AliAnalytics.logLoginV3(getPageName(), "Go_Reg_Direct", null, AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(SystemClock.elapsedRealtime() - getPageCreateTime()), null, null, null));
                    goRegister();
                }

            });
        }

        // Each show method empties the container before adding its view, so the container holds
        // one child. isOrdinaryViewShown and isRememberedViewShown rely on that by checking child
        // 0.
        contentContainer.removeAllViews();
        contentContainer.addView(welcomeView);
    }

    private void startAuthLogin(int launchFlag) {
        // Without a network, only the settings dialog appears and no auth is attempted.
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            showNetworkErrorDialog();
            return;
        }

        // If the engine is already authed, sign-in is shown at once for the login flag. Otherwise
        // auth starts, mState is set to 4, and the result arrives later through the "/auth"
        // receiver.
        if (BTEngine.singleton().isAuth()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("From", "login");
            if (LAUNCH_FLAG_LOGIN == launchFlag) {
                Flurry.logEvent("Launcher with login", map);
                showSignIn(true, null);
            }
        } else {
            mAuthRequest.cancelled = false;
            BTEngine.singleton().doAuth(this);
            mState = 4;
            showAuthWaitDialog();
        }
    }

    /**
     * Builds the ordinary sign-in page. The back arrow appears only when showBackNav is true and
     * the page was not opened by a logout, and it leads back to the welcome view. The phone
     * parameter fills the user name, while the area code comes from the intelCode field.
     */
    private void showSignIn(boolean showBackNav, String phone) {
        registerStates = null;
        pageState = PAGE_STATE_SIGIN;
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle("");

        BTViewUtils.updateLoginTitleBar(LoginActivity.this, titleBar);
        if (!isLogout && showBackNav) {
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    showWelcome();
                }
            });
        } else {
            titleBar.setLeftTool(-1);
        }

        titleBar.setRightTool(-1);

        if (ordinarySignInView == null) {
            // The listener is attached once, when the view is first created. Later calls reuse the
            // same view and listener and only refresh the phone and area code.
            ordinarySignInView = new SignInOrdinaryView(this, new OnSignInClickListener() {
                @Override
                public void onPasswordsInvalid(String phone, String intelCode) {
                    showPwdErrorDialog(phone, intelCode);
                }

                @Override
                public void onSendSms(String phone, String intelCode) {
                    isSmsRequested = false;
                    LoginActivity.this.phone = phone;
                    LoginActivity.this.intelCode = intelCode;
                    validateRequestId = BTEngine.singleton().getUserMgr().validatePhoneFromServer(phone, true, 0, intelCode, true);
                    showWaitDialog();
                }

                @Override
                public void onLogin(int loginType, String account, String pwd, String intelCode) {
                    AliAnalytics.logLoginV3(getPageName(), "Login", null, AliAnalytics.getLoginLogExtInfo(null, "Sns_Type_Phone", null));
                    // For type 21, a phone whose code-send reply said "not registered" has its
                    // code checked instead of being logged in, which leads to RegisterMultNew. A
                    // missing map, an empty account or an entry that is absent or true all count
                    // as registered.
                    if (loginType == 21) {
                        boolean isRegistered = true;
                        if (registerStates != null && !TextUtils.isEmpty(account)) {
                            Boolean b = registerStates.get(intelCode + account);
                            if (b != null && !b) {
                                isRegistered = false;
                            }
                        }
                        if (!isRegistered) {
                            checkVerifyCode(account, pwd, intelCode);
                        } else {
                            loginWithAccount(loginType, account, pwd, intelCode);
                        }
                    } else {
                        loginWithAccount(loginType, account, pwd, intelCode);
                    }
                }

                @Override
                public void onOptions() {
                    AliAnalytics.logLoginV3(getPageName(), "Problem", null, null);
                    String[] items = getResources().getStringArray(R.array.login_problem);
                    BTDialog.showListDialog(LoginActivity.this, R.string.str_prompt, items, true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            // Item 0 opens forgot-password (its result comes back as 112) and item
                            // 1 opens email login (its result comes back as 170).
                            if (which == 0) {
                                AliAnalytics.logLoginV3(getPageName(), "Forget_password", null, null);
                                Intent intent = new Intent(LoginActivity.this, RegisterNew.class);
                                intent.putExtra("isfromforgetcode", true);
                                startActivityForResult(intent, 112);
                            } else if (which == 1) {
                                AliAnalytics.logLoginV3(getPageName(), "Go_Mailbox", null, null);
                                Intent intent = new Intent(LoginActivity.this, LoginByEmailActivity.class);
                                startActivityForResult(intent, 170);
                            }
                        }
                    });
                }

                @Override
                public void onRegister() {
                    AliAnalytics.logLoginV3(getPageName(), "Go_Reg", null, null);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Type", "Open Register In Login");
                    Flurry.logEvent("Register Percentage", map);
                    goRegister();
                }

                @Override
                public void onLoginBySina() {
                    AliAnalytics.logLoginV3(getPageName(), "Login", null, AliAnalytics.getLoginLogExtInfo(null, "Sns_Type_Weibo", null));
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("From", "login");
                    Flurry.logEvent("Login with sina weibo", map);
                    authFromSina(false, 1);
                }

                @Override
                public void onLoginByQQ() {
                    AliAnalytics.logLoginV3(getPageName(), "Login", null, AliAnalytics.getLoginLogExtInfo(null, "Sns_Type_QQ", null));
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("From", "login");
                    Flurry.logEvent("Login with tenxun qq", map);
                    authFromQQ(false, 1);
                }

                @Override
                public void onLoginByWechat() {
                    AliAnalytics.logLoginV3(getPageName(), "Login", null, AliAnalytics.getLoginLogExtInfo(null, "Sns_Type_Wechat", null));
                    authFromWeiXin(false);
                }

                @Override
                public void onChangeServer() {
                    showChangeServerDialog();
                }

                @Override
                public void onChooseArea() {
                    openAreaChoose();
                }
            });
        }
        // The phone fills the user name only when it is non-empty, so a null phone keeps whatever
        // the view already holds.
        if (!TextUtils.isEmpty(phone)) {
            ordinarySignInView.setUserName(phone);
        }
        if (!TextUtils.isEmpty(intelCode)) {
            ordinarySignInView.setIntelInfo(intelCode);
        }
        contentContainer.removeAllViews();
        contentContainer.addView(ordinarySignInView);
    }

    /**
     * On confirm, the dialog works on whichever sign-in view is shown. It hides the keyboard,
     * switches to code input unless register-policy mode is on, stores phone and intelCode, then
     * starts validation with isSmsRequested set if sending is enabled. In policy mode the switch
     * waits for the validation reply, which either switches to code input (registered) or opens
     * the privacy page (not registered). No wait dialog is shown for this request.
     */
    private void showPwdErrorDialog(final String phone, final String intelCode) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_pwd_error_to_code_log,
                R.layout.bt_custom_hdialog,
                true, R.string.str_good, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (isOrdinaryViewShown()) {
                            ordinarySignInView.hideSoftInput();
                            if(!LoginUtil.isRegisterPolicyPage())  {
                                ordinarySignInView.switchToVerifyInput();
                            }
                            LoginActivity.this.phone = phone;
                            LoginActivity.this.intelCode = intelCode;
                            if (ordinarySignInView.isSendSmsEnable()) {
                                isSmsRequested = true;
                                validateRequestId = BTEngine.singleton().getUserMgr().validatePhoneFromServer(phone, true, 0, intelCode, true);
                            } else {
                                // When sending is not enabled in policy mode, there is no
                                // validation reply to do the switch, so the view is switched here
                                // directly.
                                if (LoginUtil.isRegisterPolicyPage()) {
                                    ordinarySignInView.switchToVerifyInput();
                                }
                            }
                        } else if (isRememberedViewShown()) {
                            rememberedSignInView.hideSoftInput();
                            if (!LoginUtil.isRegisterPolicyPage()) {
                                rememberedSignInView.switchToVerifyInput();
                            }
                            LoginActivity.this.phone = phone;
                            LoginActivity.this.intelCode = intelCode;
                            if (rememberedSignInView.isSendSmsEnable()) {
                                isSmsRequested = true;
                                validateRequestId = BTEngine.singleton().getUserMgr().validatePhoneFromServer(phone, true, 0, intelCode, true);
                            } else {
                                if (LoginUtil.isRegisterPolicyPage()) {
                                    rememberedSignInView.switchToVerifyInput();
                                }
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showChangeServerDialog() {
        // Positions 0, 1, 2 and 6 pick server slots 1, 0, 2 and 4; each clears the farm data and
        // database, then re-auths through the "/auth" receiver. Positions 3 and 4 only toggle the
        // operator flag. Position 5 opens the IP entry dialog.
        BTDialog.showListDialog(this, R.string.str_operation, getResources().getStringArray(R.array.change_server_opt), true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                Config config = BTEngine.singleton().getConfig();
                if (position == 0) {
                    config.setFarmDataList(null);
                    config.clearFarmDb();
                    config.setServerUrl(1, null);
                    showWaitDialog();
                    BTEngine.singleton().doAuth(LoginActivity.this);
                } else if (position == 1) {
                    config.setFarmDataList(null);
                    config.clearFarmDb();
                    config.setServerUrl(0, null);
                    showWaitDialog();
                    BTEngine.singleton().doAuth(LoginActivity.this);
                } else if (position == 2) {
                    config.setFarmDataList(null);
                    config.clearFarmDb();
                    config.setServerUrl(2, null);
                    showWaitDialog();
                    BTEngine.singleton().doAuth(LoginActivity.this);
                } else if (position == 3) {
                    Utils.setOperator(true);
                } else if (position == 4) {
                    Utils.setOperator(false);
                } else if (position == 5) {
                    showIpEntryDialog();
                } else if (position == 6) {
                    config.setFarmDataList(null);
                    config.clearFarmDb();
                    config.setServerUrl(4, null);
                    showWaitDialog();
                    BTEngine.singleton().doAuth(LoginActivity.this);
                }

                // Every choice except the two operator toggles also drops the update version item
                // and the offline-kept user data. This includes position 5, even before an IP is
                // entered.
                if (position != 3 && position != 4) {
                    config.removeUpdateVersionItem();
                    config.clearOfflineKeepingUserData();
                }
            }
        });
    }

    /**
     * Builds a server address in slot 3 from the typed host and re-auths against it. An empty
     * entry only shows a tip and leaves the configuration unchanged.
     */
    private void showIpEntryDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.alert_dialog_ip_entry, null);
        final EditText ipEdit = (EditText) view.findViewById(R.id.password_edit);

        BTDialog.showCommonDialog(this, R.string.str_prompt, 0, view, true,
                R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        String ip = ipEdit.getText().toString();
                        if (!TextUtils.isEmpty(ip)) {
                            String url = "http://" + ip + "/btime.webser/api/";
                            Config config = BTEngine.singleton().getConfig();
                            config.setFarmDataList(null);
                            config.clearFarmDb();
                            config.setServerUrl(3, url);
                            showWaitDialog();
                            BTEngine.singleton().doAuth(LoginActivity.this);
                        } else {
                            CommonUI.showTipInfo(LoginActivity.this, R.string.ip_empty);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void goRegister() {
        // 注册方式
        Class c = RegisterPhone.class;
        // Any nonzero registration UI setting picks RegisterPhoneNew. Both classes report back
        // under request 112.
        if (BTEngine.singleton().getSpMgr().getRegUi() != 0) {
            c = RegisterPhoneNew.class;
        }
        Intent intent = new Intent(LoginActivity.this, c);
        startActivityForResult(intent, 112);
    }

    /**
     * Shows the quick-login page for the offline-kept user. A new listener is set on every call,
     * replacing the earlier one, and the title bar's left tool is not touched here. Its onLogin
     * skips the registerStates check and always logs in directly.
     */
    private void showRememberedSignIn(@NonNull OfflineKeepUserInfo offlineKeepUserInfo) {
        registerStates = null;
        pageState = PAGE_STATE_SIGIN;
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle("");

        BTViewUtils.updateLoginTitleBar(LoginActivity.this, titleBar);
        titleBar.setRightTool(-1);

        if (rememberedSignInView == null) {
            rememberedSignInView = new SignInRememberedView(this);
        }

        rememberedSignInView.setPhone(offlineKeepUserInfo.getAreaCode(), offlineKeepUserInfo.getPhone());
        rememberedSignInView.setAvatar(
                offlineKeepUserInfo.getAvatar(),
                offlineKeepUserInfo.getAvatarLocal(),
                offlineKeepUserInfo.getUid(),
                offlineKeepUserInfo.getGender());
        rememberedSignInView.setOnSignInClickListener(new OnSignInClickListenerImpl() {
            @Override
            public void onSendSms(String phone, String intelCode) {
                isSmsRequested = false;
                LoginActivity.this.phone = phone;
                LoginActivity.this.intelCode = intelCode;
                validateRequestId = BTEngine.singleton().getUserMgr().validatePhoneFromServer(phone, true, 0, intelCode, true);
                showWaitDialog();
            }

            @Override
            public void onPasswordsInvalid(String phone, String intelCode) {
                super.onPasswordsInvalid(phone, intelCode);
                showPwdErrorDialog(phone, intelCode);
            }

            @Override
            public void onLogin(int loginType, String account, String pwd, String intelCode) {
                loginWithAccount(loginType, account, pwd, intelCode);
            }

            @Override
            public void onOptions() {
                String[] items = getResources().getStringArray(R.array.login_options);
                BTDialog.showListDialog(LoginActivity.this, R.string.str_prompt, items, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        // Item 0 falls back to the ordinary sign-in page with no prefilled phone,
                        // and item 1 starts registration.
                        if (which == 0) {
                            showSignIn(false, null);
                        } else if (which == 1) {
                            goRegister();
                        }
                    }
                });
            }
        });
        contentContainer.removeAllViews();
        contentContainer.addView(rememberedSignInView);
    }

    /**
     * On confirm, an unregistered phone in register-policy mode first goes to the privacy page;
     * the code is then sent from the 201 result. Any other case switches to code input and sends
     * the code at once.
     */
    private void showSendCodeDialog(String message) {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                message,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_good),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                        if (isNotRegistered && LoginUtil.isRegisterPolicyPage()) {
                            openPrivacyPolicy();
                        } else {
                            switchSignInToVerifyInput();
                            sendVerifyCode();
                        }

                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void sendVerifyCode() {
        AliAnalytics.logLoginV3(getPageName(), "Send_Sms", null, null);
        int type;
        // The type depends on pageState: login validation on a sign-in page, the broader type
        // anywhere else. The reply arrives at "/identification/phone/cert/code/send" and is
        // matched by sendCodeRequestId.
        if (pageState == PAGE_STATE_SIGIN) {
            type = IIdentification.VALIDATION_PHONE_LOGIN;
        } else {
            type = IIdentification.VALIDATION_PHONE_ALL;
        }
        sendCodeRequestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 0, type, 0, intelCode);
        showWaitDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "Start By Phone");
        Flurry.logEvent("Register Percentage", map);
    }

    /**
     * Confirming reopens the ordinary sign-in view with the stored phone filled in.
     */
    private void showAlreadyRegisteredDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_already_register,
                R.layout.bt_custom_hdialog,
                true, R.string.str_good, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showSignIn(false, phone);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    protected void onTokenGetDone(final boolean success, final String accessToken, final String openId, final String unionId) {
        // The token result is posted onto the UI thread before it touches views or shows tips.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    onLoginWechatComplete(accessToken, openId, unionId);
                } else {
                    CommonUI.showTipInfo(LoginActivity.this, R.string.str_sns_weixin_invalid_code);
                }
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Each receiver is keyed by a request path. Most of them drop replies whose requestId does
        // not match the id stored when the request was sent.
        registerMessageReceiver("/auth", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                handleAuthResult(msg);
            }
        });
        registerMessageReceiver("ssl_error_cause_local_time_wrong_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                CommonUI.showTipInfo(LoginActivity.this, R.string.str_ssl_error_cause_local_time_wrong);
            }
        });
        registerMessageReceiver("/identification/phone/validate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Only the matching validation reply continues. Its id is cleared before the
                // fromlogin check, so a reply without that flag is consumed without any further
                // action.
                if (validateRequestId != requestId) {
                    return;
                }
                validateRequestId = 0;
                boolean fromLogin = bundle.getBoolean("fromlogin", false);
                if (!fromLogin) {
                    return;
                }
                isNotRegistered = false;
                hideWaitDialog();
                CommonRes commonRes = (CommonRes) msg.obj;

                if (isMessageOK(msg)) {
                    String message = null;

                    if (!TextUtils.isEmpty(intelCode)) {
                        // Example: area code "86" and phone "5550100" give the prompt text
                        // followed by "+86 5550100". With no area code, the phone follows the
                        // prompt text directly.
                        message = getResources().getString(R.string.str_send_msg_to) + "+" + intelCode + " " + phone;
                    } else {
                        message = getResources().getString(R.string.str_send_msg_to) + phone;
                    }
                    IdentificationPhoneValidationRes identificationPhoneValidationRes
                            = (IdentificationPhoneValidationRes) commonRes;
                    if (identificationPhoneValidationRes != null) {
                        // The registration UI code is taken only outside sign-in, because only
                        // that path goes on to RegisterMult.
                        if (pageState != PAGE_STATE_SIGIN) {
                            if (identificationPhoneValidationRes.getRegUI() != null) {
                                registerUiCode = identificationPhoneValidationRes.getRegUI();
                            }
                        }
                        if (identificationPhoneValidationRes.getRegistered() != null) {
                            isNotRegistered = !identificationPhoneValidationRes.getRegistered();
                        }
                    }
                    // In policy mode, an unregistered phone goes to the privacy page when
                    // isSmsRequested is set, and otherwise to the confirm dialog. A registered
                    // phone switches to code input, then sends directly or asks first. Outside
                    // policy mode there is no privacy step, only send or ask.
                    if (LoginUtil.isRegisterPolicyPage()) {
                        if (isNotRegistered) {
                            if (isSmsRequested) {
                                openPrivacyPolicy();
                            } else {
                                showSendCodeDialog(message);
                            }
                        } else {//已经注册
                            switchSignInToVerifyInput();
                            if (isSmsRequested) {
                                isSmsRequested = false;
                                sendVerifyCode();
                            } else {
                                showSendCodeDialog(message);
                            }
                        }
                    } else {
                        if (isSmsRequested) {
                            isSmsRequested = false;
                            sendVerifyCode();
                        } else {
                            showSendCodeDialog(message);
                        }

                    }
                } else {
                    // Outside sign-in, error code 2012 shows the already-registered dialog. Any
                    // other failure shows the server's error text, or the code itself when the
                    // text is empty.
                    if (pageState != PAGE_STATE_SIGIN && msg.arg1 == 2012) {
                        showAlreadyRegisteredDialog();
                    } else if (!TextUtils.isEmpty(LoginActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(LoginActivity.this, LoginActivity.this.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(LoginActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (sendCodeRequestId != requestId) {
                    return;
                }
                sendCodeRequestId = 0;
                int type = bundle.getInt("type", -1);
                // The id is cleared before this check, so a matching reply of any type other than
                // 0 is consumed with no action and the wait dialog stays up.
                if (type != 0)
                {
                    return;
                }
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // On a sign-in page, success records the registered flag under intelCode plus
                    // phone, so the next type-21 login can choose between a code check and a
                    // direct login. It also starts the countdown on the shown view. Outside
                    // sign-in, success opens RegisterMult instead.
                    if (pageState == PAGE_STATE_SIGIN) {
                        IdentValidationCodeRes identValidationCodeRes = (IdentValidationCodeRes) msg.obj;
                        if (identValidationCodeRes != null && isOrdinaryViewShown()) {
                            logLogin(getPageName(), "Click_Obtain", identValidationCodeRes.getLogTrackInfo(), null);
                        }
                        if(identValidationCodeRes != null && identValidationCodeRes.getIsRegister()  != null){
                            if(registerStates == null){
                                registerStates = new HashMap<>();
                            }
                            registerStates.put(intelCode + phone, identValidationCodeRes.getIsRegister());
                        }
                        if (isRememberedViewShown()) {
                            rememberedSignInView.startCountIfNotCounting();
                        }
                        if (isOrdinaryViewShown()) {
                            ordinarySignInView.startCountIfNotCounting();
                        }
                    } else {
                        Intent intent = new Intent(LoginActivity.this, RegisterMult.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("intel_code", intelCode);
                        intent.putExtra("register_ui_code", registerUiCode);
                        startActivityForResult(intent, 134);
                    }

                } else {
                    if (!TextUtils.isEmpty(LoginActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(LoginActivity.this, LoginActivity.this.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(LoginActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/user/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Replies from SNS binding share this path, so they are skipped here and left to
                // the binding flow.
                boolean snsBind = bundle.getBoolean("from_sns_bind", false);
                if (snsBind)
                    return;
                handleLoginResult(msg, true);
            }
        });

        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bn = msg.getData();
                int requestId = bn.getInt("requestId", 0);
                // The zero guard keeps a refresh started elsewhere from opening the main tab.
                // Calling enterMainTab with false skips the URL check, so openMainTab opens the
                // tab instead of starting another refresh.
                if (babyListRequestId != 0 && babyListRequestId == requestId) {
                    hideBTWaittingDialog();
                    enterMainTab(false);
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Code logins share handleLoginResult. The false flag selects the code-login error
                // handling.
                handleLoginResult(msg, false);
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (checkRequestId != requestId) {
                    return;
                }
                checkRequestId = 0;
                hideWaitDialog();
                // Success with a body opens RegisterMultNew with the stored phone, area code and
                // the code that was checked. The countdown on the shown view then stops, and
                // verifyCode is cleared so a later check starts fresh.
                mState = 0;
                if (isMessageOK(msg)) {
                    IdentUserDataRes identUserDataRes = (IdentUserDataRes) msg.obj;
                    if (identUserDataRes == null) {
                        return;
                    }
                    Intent intent = new Intent(LoginActivity.this, RegisterMultNew.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("intel_code", intelCode);
                    intent.putExtra("verification_code", verifyCode);
                    intent.putExtra("should_show_unregistered_info", true);
                    intent.putExtra("from", 0);
                    startActivityForResult(intent, 134);
                    if (isOrdinaryViewShown()) {
                        ordinarySignInView.stopCountIfCounting();
                        ordinarySignInView.hideSoftInput();
                    }
                    if (isRememberedViewShown()) {
                        rememberedSignInView.stopCountIfCounting();
                        rememberedSignInView.hideSoftInput();
                    }
                    verifyCode = "";
                } else {
                    if (!TextUtils.isEmpty(LoginActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(LoginActivity.this, LoginActivity.this.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(LoginActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/file/config/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A config reply can bring an updated avatar, so the remembered view reloads it
                // from the offline data while that view is shown.
                if (isMessageOK(msg) && isRememberedViewShown()) {
                    OfflineKeepUserInfo offlineKeepUserInfo = BTEngine.singleton().getConfig().getOfflineKeepingUserData();
                    if (offlineKeepUserInfo != null) {
                        rememberedSignInView.setAvatar(
                                offlineKeepUserInfo.getAvatar(),
                                offlineKeepUserInfo.getAvatarLocal(),
                                offlineKeepUserInfo.getUid(),
                                offlineKeepUserInfo.getGender());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Countdowns are stopped before the views are dropped so no timer keeps a reference to
        // them. The SNS listener is set to null so later replies do not reach this destroyed
        // activity.
        unregisterSnsReceiver();

        if (ordinarySignInView != null) {
            ordinarySignInView.stopCountIfCounting();
        }

        if (rememberedSignInView != null) {
            rememberedSignInView.stopCountIfCounting();
        }

        super.onDestroy();
        contentContainer.removeAllViews();
        if (welcomeView != null) {
            welcomeView.destroy();
            welcomeView = null;
        }
        ordinarySignInView = null;
        rememberedSignInView = null;

        AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
        agencySNS.setSnsLoginListener(null);
        hideAuthWaitDialog();
        hideWaitDialog();
    }

    /**
     * The dialog can be cancelled. Cancelling marks the auth request as cancelled and resets
     * mState, so a late auth reply shows an error instead of the sign-in page.
     */
    private void showAuthWaitDialog() {
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideAuthWaitDialog();
                mState = 0;
                mAuthRequest.cancelled = true;
            }
        });
        showBTWaittingDialog(getString(R.string.loadinfo), true);
    }

    private void hideAuthWaitDialog() {
        hideBTWaittingDialog();
    }

    /**
     * Checks child 0 by equality; this is reliable because every show method leaves only one child
     * in the container.
     */
    private boolean isRememberedViewShown() {
        return (rememberedSignInView != null && contentContainer != null && contentContainer.getChildCount() > 0 && contentContainer.getChildAt(0).equals(rememberedSignInView));
    }

    private boolean isOrdinaryViewShown() {
        return (ordinarySignInView != null && contentContainer != null && contentContainer.getChildCount() > 0 && contentContainer.getChildAt(0).equals(ordinarySignInView));
    }

    /**
     * Checks the phone first, then the code, and shows a tip for the first empty value. Only when
     * both are present does it send the check and keep the code for forwarding.
     */
    private void checkVerifyCode(String phone, String pwd, String intelCode) {
        if (TextUtils.isEmpty(phone)) {
            CommonUI.showTipInfo(this, R.string.err_phone_number_empty);
        } else if (TextUtils.isEmpty(pwd)) {
            CommonUI.showTipInfo(this, R.string.str_code_empty);
        } else {
            checkRequestId = BTEngine.singleton().getUserMgr().checkVertifyCode(phone, pwd, intelCode);
            verifyCode = pwd;
        }
    }

    private void loginWithAccount(int loginType, String account, String pwd, String intelCode) {
        // The cancelled flag is reset and mState is set to 1 before sending. The returned request
        // id is stored in mLoginRequest, which handleLoginResult matches against the reply.
        mLoginRequest.cancelled = false;
        mState = 1;

        if (loginType == 21) {
            mLoginRequest.requestId = userMgr.loginImmediately(account, pwd, intelCode, true);
        } else {
            mLoginRequest.requestId = userMgr.login(account, pwd, intelCode, null, false);
        }
        showWaitDialog();

        Map<String, String> map = new HashMap<String, String>();
        // The analytics type is "Email" when the account matches the email pattern and "phone" for
        // anything else.
        if (RegexUtils.isValidEmail(account)) {
            map.put("Type", "Email");
        } else {
            map.put("Type", "phone");
        }
        Flurry.logEvent("Login with qinbaobao account", map);
    }

    private void handleLoginResult(Message msg, boolean isAccountLogin) {
        // The monitor event is logged before the request-id check, so replies that do not match
        // are still counted.
        AliAnalytics.logAppMonitor("Login_API", getPageName(),
                isAccountLogin ? "Sns_Type_Phone" : "Sns_Type_Code",
                msg.arg1);
        Bundle bundle = msg.getData();
        int requestId = bundle.getInt("requestId", 0);
        // Replies whose id does not match the pending login are dropped. On a match, the dialog,
        // mState and the stored id are all reset.
        if (mLoginRequest.requestId != requestId)
            return;

        hideWaitDialog();
        mState = 0;
        mLoginRequest.requestId = 0;

        if (isMessageOK(msg)) {
            if (!mLoginRequest.cancelled) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Type", "qinbaobao account");
                Flurry.logEvent("Login successfully", map);
                LoginRes loginRes = (LoginRes) msg.obj;
                // A successful login that leaves the engine not logged in is treated as an account
                // in cancellation. The status page gets the cancellation time in milliseconds, or
                // 0 when the reply carries no date.
                if(BTEngine.singleton().isLogin()){
                    enterMainTab(true);
                }else {
                    CancellationStatusActivity.open(this, loginRes != null && loginRes.getCancellationDate() != null ? loginRes.getCancellationDate().getTime() : 0);
                    finish();
                }
            } else { //在登录成功前取消登录，认为是登出
                BTEngine.singleton().getConfig().setLogout(true);
            }
        } else {
            if (isAccountLogin) {
                if (isMessageError(msg)) {
                    // For account logins, error codes of 1000 or more other than 2005, 1004 and
                    // 1009 offer the switch-to-code dialog, but only while the shown view is in
                    // password input. Example: 1001 shows the dialog, 1004 shows the login-failed
                    // tip, and 2005 or 999 show the generic error for that code.
                    if (msg.arg1 >= 1000 && msg.arg1 != 2005
                            && msg.arg1 != 1004
                            && msg.arg1 != 1009) {
                        if (isOrdinaryViewShown()) {
                            if (ordinarySignInView.isInputPwd()) {
                                showPwdErrorDialog(ordinarySignInView.getPhoneNum(), ordinarySignInView.getAreaCode());
                            }
                        } else if (isRememberedViewShown()) {
                            if (rememberedSignInView.isInputPwd()) {
                                showPwdErrorDialog(rememberedSignInView.getPhoneNum(), rememberedSignInView.getAreaCode());
                            }
                        }
                    } else {
                        if (msg.arg1 == 1004) {
                            CommonUI.showTipInfo(this, R.string.str_login_failed);
                        } else {
                            CommonUI.showError(this, msg.arg1);
                        }
                    }
                }
            } else {
                // Code-login failures show a network error by its code; any other failure shows
                // the server's error text.
                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                    CommonUI.showError(this, msg.arg1);
                } else {
                    CommonUI.showError(this, getErrorInfo(msg));
                }
            }
        }
    }

    private void hideKeyboard(TextView edit) { // 收起软键盘
        KeyBoardUtils.hideSoftKeyBoard(this, edit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from a sign-in or register state goes home after a logout. Otherwise it returns to
        // the welcome view only when the engine is authed and the device is new, and goes home in
        // every other case. On the welcome view it always goes home. Keys other than back return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageState == PAGE_STATE_SIGIN || pageState == PAGE_STATE_REGISTER) {
                if (isLogout) { //如果是登出，直接回到首页
                    Utils.backHome(LoginActivity.this);
                    return true;
                }

                boolean hasAuthObj = BTEngine.singleton().isAuthDone() || BTEngine.singleton().isAuth();
                boolean newDevice = BTEngine.singleton().getConfig().isNewDevice();
                if (hasAuthObj && newDevice) {
                    showWelcome();
                } else {
                    Utils.backHome(LoginActivity.this);
                }
            } else {
                Utils.backHome(LoginActivity.this);
            }
            return true;
        }
        return false;
    }

    private void enterMainTab(boolean fromWelcome) {
        openMainTab(false, fromWelcome);
    }

    /**
     * Example: fromUrl is true, the stored URL is a timeline link with bid 42, and baby 42 is not
     * loaded. The baby list is then refreshed, a wait dialog is shown and the method returns; the
     * list receiver later calls enterMainTab(false), which skips this block. A bid that fails to
     * parse stays 0, and the tab opens directly.
     */
    private void openMainTab(boolean animate, boolean fromWelcome) {
        long bid = 0;

        if (fromWelcome) {
            // 从链接进入时，若链接指向的宝宝尚未加载，先刷新宝宝列表
            if (fromUrl) {
                String url = BTEngine.singleton().getConfig().getQbb6Url();
                if (!TextUtils.isEmpty(url)) {
                    BTUrl btUrl = BTUrl.parser(url);
                    if (btUrl != null && (btUrl.is2Timeline())) {
                        try {
                            bid = Long.valueOf(btUrl.mParams.get("bid"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                if (bid > 0) {
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    if (babyMgr.getBaby(bid) == null) {
                        babyListRequestId = babyMgr.refreshBabyAndLitClassList();
                        showBTWaittingDialog(false);
                        return;
                    }
                }
            }
        }

        // The token-invalid flag is cleared before the main tab starts, and from_url is passed on
        // so the tab can handle the link.
        BTEngine.singleton().getConfig().setTokenInvalid(false);
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("from_url", fromUrl);
        startActivity(intent);
        if (animate) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    private void showNetworkErrorDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.err_network_msg,
                R.layout.bt_custom_hdialog,
                true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    // Opens the Wi-Fi settings page. If no activity can handle it, the exception
                    // is caught and printed and the dialog simply closes.
                    public void onPositiveClick() {
                        try {
                            Intent intent = new Intent(
                                    Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }

                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Success that was not cancelled shows sign-in only for the login launch flag. A cancelled or
     * failed auth shows the error for msg.arg1.
     */
    private void handleAuthResult(Message msg) {
        hideAuthWaitDialog();
        mState = 0;
        mAuthRequest.requestId = 0;

        if (isMessageOK(msg) && !mAuthRequest.cancelled) {
            if (launchFlag == LAUNCH_FLAG_LOGIN) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("From", "login");
                Flurry.logEvent("Launcher with login", map);
                showSignIn(true, null);
            }
        } else {
            CommonUI.showError(this, msg.arg1);
        }
    }

    /**
     * A registration that finished without being cancelled records the registration time and
     * enters the main tab. A cancelled one sets the logout flag instead.
     */
    private void onRegisterBack() {
        if (!mRegisterRequest.cancelled) {
            BTEngine.singleton().getConfig().setLastRegTime(System.currentTimeMillis());
            enterMainTab(true);
        } else { //在注册成功前取消注册，认为是登出
            BTEngine.singleton().getConfig().setLogout(true);
        }
    }

    @Override
    public void onLoginDone(Message msg) {
        hideWaitDialog();
        int loginType = BTEngine.singleton().getConfig().getLoginType();
        AliAnalytics.logAppMonitor("Login_API", getPageName(),
                fetchSinaUserInfo(loginType), msg.arg1);
        mState = 0;
        mLoginRequest.requestId = 0;

        if (isMessageOK(msg)) {
            if (!mLoginRequest.cancelled) {
                Map<String, String> map = new HashMap<String, String>();
                Config config = BTEngine.singleton().getConfig();
                if (loginType == 1) {
                    map.put("Type", "sina weibo");
                    // The account's token, expiry, auth time and id are copied into auth info only
                    // when the matching state helper returns 1.
                    if (Utils.getSinaState() == 1) {
                        SinaAccount sinaAccount = config.getSinaAccount();
                        if (sinaAccount != null) {
                            SinaAuthInfo authInfo = new SinaAuthInfo();
                            authInfo.setToken(sinaAccount.getToken());
                            authInfo.setExpires(sinaAccount.getExpires());
                            authInfo.setAuthTime(sinaAccount.getAuthTime());
                            authInfo.setSnsUid(sinaAccount.getUnionId());
                            config.setSinaAuthInfo(authInfo);
                        }
                    }
                } else if (loginType == 2) {
                    map.put("Type", "tenxun qq");
                    if (Utils.getTencentState() == 1) {
                        QQAccount qqAccount = config.getQQAccount();
                        if (qqAccount != null) {
                            QQAuthInfo authInfo = new QQAuthInfo();
                            authInfo.setToken(qqAccount.getToken());
                            authInfo.setExpires(qqAccount.getExpires());
                            authInfo.setAuthTime(qqAccount.getAuthTime());
                            authInfo.setOpenId(qqAccount.getOpenId());
                            config.setQQAuthInfo(authInfo);
                        }
                    }
                } else if (loginType == 4) {
                    map.put("Type", "wechat");
                    if (Utils.getWeiXinState() == 1) {
                        WeiXinAccount weiXinAccount = config.getWechatAccount();
                        if (weiXinAccount != null) {
                            WeiXinAuthInfo authInfo = new WeiXinAuthInfo();
                            authInfo.setToken(weiXinAccount.getToken());
                            authInfo.setExpires(weiXinAccount.getExpires());
                            authInfo.setAuthTime(weiXinAccount.getAuthTime());
                            authInfo.setOpenId(weiXinAccount.getOpenId());
                            config.setWeiXinAuthInfo(authInfo);
                        }
                    }
                }
                Flurry.logEvent("Login successfully", map);
                LoginRes loginRes = (LoginRes) msg.obj;
                // A reply that marks a new user records the registration time, the same as the
                // register-back path does.
                if (loginRes != null && loginRes.isNewUser() != null && loginRes.isNewUser()) {
                    BTEngine.singleton().getConfig().setLastRegTime(System.currentTimeMillis());
                }
                if(BTEngine.singleton().isLogin()){
                    enterMainTab(true);
                }else {
                    CancellationStatusActivity.open(this, loginRes != null && loginRes.getCancellationDate() != null ? loginRes.getCancellationDate().getTime() : 0);
                    finish();
                }
            } else { //在登录成功前取消登录，认为是登出
                BTEngine.singleton().getConfig().setLogout(true);
            }
        } else if (isMessageError(msg)) {
            // Error 2021 starts RegisterNew in SNS-bind mode; its OK result (166) enters the main
            // tab. Any other error shows that code. A failure that is not an error shows nothing.
            if (msg.arg1 == 2021) {
                Intent intent = new Intent(this, RegisterNew.class);
                intent.putExtra("from_sns_bind", true);
                startActivityForResult(intent, 166);
            } else {
                CommonUI.showError(this, msg.arg1);
            }
        }
    }

    /**
     * Both helpers check that the SNS agency exists before registering or unregistering this
     * activity with it.
     */
    private void registerSnsReceiver() {
        if (BTEngine.singleton().getAgencySNS() != null) {
            BTEngine.singleton().getAgencySNS().onRegisterMessageReceiver(this);
        }
    }

    private void unregisterSnsReceiver() {
        if (BTEngine.singleton().getAgencySNS() != null) {
            BTEngine.singleton().getAgencySNS().unRegisterMessageReceiver(this);
        }
    }

    private void openAreaChoose() {
        Intent intent = new Intent(LoginActivity.this, AreaChoose.class);
        // The chosen area comes back under request 169 and is applied to the welcome and sign-in
        // views.
        startActivityForResult(intent, 169);
    }

    @Override
    public String getPageName() {
        // Reads the last child of the container. A Welcome view showing its register part gives
        // "Register_Phone_Input", the remembered view gives "Login_Fast", and every other case,
        // including an empty container, gives "Login".
        View view = null;
        if (contentContainer != null) {
            view = contentContainer.getChildAt(contentContainer.getChildCount() - 1);
        }
        if (view != null && view instanceof Welcome) {
            if (((Welcome) view).isRegisterVisible()) {
                return "Register_Phone_Input";
            }
        }
        if (view != null && view instanceof SignInRememberedView) {
            return "Login_Fast";
        }
        return "Login";
    }

    /**
     * Static wrapper that passes the page name, action and track info to the analytics login
     * event.
     */
    private static void logLogin(String pageName, String action, String trackInfo, HashMap<String, String> kv) {
        AliAnalytics.logLoginV3(pageName, action, trackInfo, kv);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(LoginActivity.this, Help.class);
        String url;
        url = "https://www.app.example/common/staticPage/privacyPolicy";
        // The phone and a fixed action code go to the web page. The 201 result carries the
        // agreement flag that onActivityResult reads.
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_action", 1018);
        intent.putExtra("phone", phone);
        startActivityForResult(intent, 201);
    }

    /**
     * Returns the analytics label for a login type: 1, 2 and 4 map to the Weibo, QQ and Wechat
     * labels, and any other value falls back to "Sns_Type_Phone".
     */
    private String fetchSinaUserInfo(int loginType){
        String s = "Sns_Type_Phone";
        if (loginType == 1) {
            s = "Sns_Type_Weibo";
        } else if (loginType == 2) {
            s = "Sns_Type_QQ";
        } else if (loginType == 4) {
            s = "Sns_Type_Wechat";
        }
        return s;
    }
}
