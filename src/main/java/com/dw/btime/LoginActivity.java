/*
 * Runs the login screen, which shows either a welcome view or a sign-in view in one container and
 * moves the user on to MainTabActivity after an account login, an SNS login or a registration.
 * onCreate picks the first view from the logout flag and the engine's auth and config state.
 * Requests go out through BTEngine managers, and their replies come back as BTMessageLooper
 * messages that the receivers set up in onRegisterMessageReceiver route to the handler methods.
 * Sub-screens started for a result are matched in onActivityResult by request code. Phone
 * registration depends on a fixed order: phone validation, then a confirmation dialog, then a code
 * request, then RegisterMult, with phoneNumber and intelCode kept in fields between these steps.
 */
package com.dw.btime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.identification.api.IIdentification;
import com.bravero.webser.identification.api.IdentificationPhoneValidationRes;
import com.bravero.webser.user.api.LoginRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.SignIn;
import com.dw.btime.view.Welcome;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends LoginBaseActivity implements AgencySNS.onSnsLoginListener {
    /**
     * Set to 1 only by the welcome view's login button; startAuthLogin and handleAuthMessage move
     * on to the sign-in view only when it is 1, so an auth reply caused by a server switch leaves
     * the screen as it is.
     */
    private int loginSource = 0;
    /**
     * 1 while the welcome view is shown and 2 while the sign-in view is shown; onKeyDown reads it
     * to decide whether back returns to the welcome view or closes the activity.
     */
    private int viewState = 1;
    private TitleBar titleBar;
    private ViewGroup contentContainer;
    private boolean isPaused = false;
    /**
     * Read once in onCreate and passed to the Welcome view and to the guide check.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    private UserMgr userMgr;
    private TextView emptyView;

    private Welcome welcomeView;
    private SignIn signInView;
    /**
     * Read from the "from_url" extra in onCreate and again in onNewIntent; openMainTab looks up
     * the stored link only when this is set, and forwards the flag to MainTabActivity.
     */
    private boolean fromUrl = false;
    /**
     * From the "is_logout" extra; when set, onCreate goes straight to sign-in, the sign-in title
     * bar gets no back arrow, and the back key closes the activity.
     */
    private boolean isLogout = false;

    /**
     * Phone number and country code stored when registration starts and read again by the
     * validation reply, the send-code dialog and the code-send reply, which passes both to
     * RegisterMult.
     */
    private String phoneNumber;
    private String intelCode;
    /**
     * Compared with baby nicknames by verifyMessageListener; showSignIn's parameter of the same
     * name shadows it and does not assign it.
     */
    private String userName;
    /**
     * Request id returned by refreshBabyAndLitClassList in openMainTab; the baby-list receiver
     * opens the main tab only for a reply carrying this id, and 0 means nothing is pending.
     */
    private int pendingRequestId = 0;

    //register
    private int registerUiCode = 1;

    /**
     * Built once in onRegisterMessageReceiver but not registered there; showWelcome, showSignIn
     * and onDestroy unregister it, and it unregisters itself on a successful match.
     */
    private BTMessageLooper.OnMessageListener verifyMessageListener;


    /**
     * Picks the first view. With is_logout it shows sign-in without a back arrow. On a first start
     * it shows the welcome view. Otherwise it shows the welcome view only when the engine is
     * authenticated and the config reports a new device, and sign-in for every other case. For
     * example, not first start, authenticated, not a new device gives sign-in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes a few lines later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fromUrl = getIntent().getBooleanExtra("from_url", false);
        isLogout = getIntent().getBooleanExtra("is_logout", false);
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        setContentView(R.layout.login);
        // Registers the SNS message receivers before any view can start an SNS login.
        registerSnsReceiver();
        userMgr = BTEngine.singleton().getUserMgr();
        contentContainer = (ViewGroup) findViewById(R.id.viewgroup);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        emptyView = (TextView) findViewById(R.id.empty);
        if (isLogout) {
            showSignIn(true, null);
        } else {
            boolean isAuth = BTEngine.singleton().isAuthDone()
                    || BTEngine.singleton().isAuth();
            boolean isNewDevice = BTEngine.singleton().getConfig().isNewDevice();
            boolean isFirstStart = BTEngine.singleton().getConfig().IsFirstStart();
            // Called with the measured screen size before the first view is chosen.
            BTEngine.singleton().getConfig().isGuideUpdated(screenWidth, screenHeight);
            if (isFirstStart ) {
                showWelcome();
            } else {
                if (isAuth && isNewDevice) {
                    showWelcome();
                } else {
                    showSignIn(false, null);
                }
            }
        }
    }

    /**
     * The activity is reused here, so setIntent makes getIntent return the new intent and both
     * flags are re-read from it; the SNS receivers and the login listener are attached again for
     * the new launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        fromUrl = getIntent().getBooleanExtra("from_url", false);
        isLogout = getIntent().getBooleanExtra("is_logout", false);
        registerSnsReceiver();
        BTEngine.singleton().getAgencySNS().setSnsLoginListener(this);
    }

    /**
     * Sets this activity as the SNS login listener on every resume so SNS results reach it, and
     * resumes the welcome view if it was built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        BTEngine.singleton().getAgencySNS().setSnsLoginListener(this);

        if (welcomeView != null) {
            welcomeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // emptyView is used only as the view to hide the soft keyboard from, so whichever view was
        // shown, the keyboard is closed when the screen goes to the background.
        hideKeyboard(emptyView);
        this.isPaused = true;
        if (welcomeView != null) {
            welcomeView.pause();
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled sub-screen leaves the current view
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // Request 112 is used by RegisterPhone and by the forgot-password RegisterNew. A
        // "registered" extra of true shows sign-in prefilled with "registered_info"; otherwise
        // registration is treated as done and the activity closes.
        if (requestCode == 112) {
            boolean noastEmail = false;
            String info = null;
            if (data != null) {
                noastEmail = data.getBooleanExtra("registered", false);
                info = data.getStringExtra("registered_info");
                intelCode = data.getStringExtra("intel_code");
            }
            if (noastEmail) {
                showSignIn(false, info);
            } else {
                handleRegisterDone();
                finish();
            }
        }else if (requestCode == 25 ) {
            // Opens MainTabActivity for the returned baby id, marked as a new baby, and clears the
            // logout and token-invalid flags; with no data the activity stays open.
            if (data != null) {
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("bid", data.getLongExtra("bid", 0L));
                intent.putExtra("is_new_baby", true);
                startActivity(intent);
                Config config = BTEngine.singleton().getConfig();
                config.setLogout(false);
                config.setTokenInvalid(false);
                finish();
            }
        } else if (requestCode == 134) {
            // Request 134 comes from RegisterMult; a "back" extra of true means the user returned
            // without finishing, so only a missing or false "back" completes registration.
            boolean back = false;
            if (data != null) {
                back = data.getBooleanExtra("back", false);
            }
            if (!back) {
                handleRegisterDone();
                finish();
            }
        } else if (requestCode == 166
                || requestCode == 170) {
            enterMainTab(true);
        }
        else if(requestCode == 169){
            // Request 169 is AreaChoose; the chosen country code is kept and pushed into whichever
            // of the two views exist, so switching views later keeps the same code.
            if(data != null){
                intelCode = data.getStringExtra("intel_code");
                if(welcomeView != null){
                    welcomeView.setIntelInfo(intelCode);
                }
                if(signInView != null){
                    signInView.setIntelInfo(intelCode);
                }
            }
        }
    }

    /**
     * Builds the Welcome view on first use and reuses it afterwards, so its listener is created
     * once. Each callback either starts auth, registration or area choice, or leaves the screen.
     */
    private void showWelcome() {
        viewState = 1;
        titleBar.setVisibility(View.GONE);
        hideKeyboard(emptyView);
        if (welcomeView == null) {
            welcomeView = new Welcome(this, screenWidth, screenHeight, new Welcome.OnWelcomeClickListener() {
                @Override
                public void onQbbLogin() {
                    AliAnalytics.logLoginV3(getPageName(), "Go_Login", null, null);
                    // Setting loginSource before startAuthLogin lets the later auth reply know
                    // that it should move on to the sign-in view.
                    loginSource = 1;
                    startAuthLogin(loginSource);
                }

                @Override
                public void onStart() {
                    Config c = BTEngine.singleton().getConfig();
                    // A user whose last session was as a visitor goes to PerAccountInfo; any other
                    // user goes to the main tab with the link check on.
                    if (c.lastIsVisitor()) {
                        Intent intent = new Intent(LoginActivity.this, PerAccountInfo.class);
                        startActivity(intent);
                        finish();
                    } else {
                        enterMainTab(true);
                    }
                }

                @Override
                public void onRegister(String phoneNum, EditText v, String intelCode) {
                    hideKeyboard(v);
                    // An empty number only shows a tip. Otherwise the number and code are stored
                    // before the request because the validation reply reads them from the fields,
                    // not from the message.
                    if (TextUtils.isEmpty(phoneNum)) {
                        CommonUI.showTipInfo(LoginActivity.this, R.string.err_phone_number_empty);
                    } else {
                        phoneNumber = phoneNum;
                        LoginActivity.this.intelCode = intelCode;
                        BTEngine.singleton().getUserMgr().validatePhoneFromServer(phoneNum, true, 0,intelCode, false);
                        showWaitDialog();
                    }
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
                    // Logs the time since page creation in milliseconds as text; a page created at
                    // 1000 and a tap at 4500 gives "3500".
                    long time = System.currentTimeMillis();
                    time = time - getPageCreateTime();
                    AliAnalytics.logLoginV3(getPageName(), "Guide_Enter_Qbb", null, AliAnalytics.getLogExtInfo(null, null,null,
                            null, String.valueOf(time), null, null, null));
                }

                @Override
                public void onRegister() {
                    long time = System.currentTimeMillis();
                    time = time - getPageCreateTime();
                    AliAnalytics.logLoginV3(getPageName(), "Go_Reg_Direct", null, AliAnalytics.getLogExtInfo(null, null, null,
                            null, String.valueOf(time), null, null, null));
                    openRegisterPhone();
                }
            });
        }
        // Clearing the container first keeps it holding a single view, which getPageName depends
        // on when it reads the last child.
        contentContainer.removeAllViews();
        contentContainer.addView(welcomeView);
        // The verify listener is taken off whenever the screen switches views, so a late
        // verification reply is not handled here.
        if(verifyMessageListener != null){
            unregisterMessageReceiver(verifyMessageListener);
        }
    }

    /**
     * Checks the network first and offers the Wi-Fi settings dialog when there is none. An
     * authenticated engine moves on at once to sign-in, but only for loginSource 1. Otherwise it
     * clears the cancel flag, starts auth, sets mState to 4 and shows a cancellable wait dialog;
     * the "/auth" receiver passes the reply to handleAuthMessage.
     */
    private void startAuthLogin(int loginSource) {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            showNetworkErrorDialog();
            return;
        }
            if (BTEngine.singleton().isAuth()) {
                Map<String, String> flurryMap = new HashMap<String, String>();
                flurryMap.put("From", "login");
                if(1 ==  loginSource){
                    Flurry.logEvent("Launcher with login", flurryMap);
                    showSignIn(true, null);
                }
            } else {
                mAuthRequest.canceled = false;
                BTEngine.singleton().doAuth(this);
                mState = 4;
                showLoginWaitDialog();
            }
    }

    /**
     * Shows the sign-in view and sets up the title bar: a back arrow that returns to the welcome
     * view only when showBack is true and this is not a logout launch. The SignIn view and its
     * listener are built once and then reused.
     */
    private void showSignIn(boolean showBack, String userName) {
        viewState = 2;
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle("");
        BTViewUtils.updateLoginTitleBar(this, titleBar);
        if (!isLogout && showBack) {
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
        if (signInView == null) {
            signInView = new SignIn(this, new SignIn.OnSignInClickListener() {
                @Override
                public void onLogin(String userName, String passWord, String identity) {
                    AliAnalytics.logLoginV3(getPageName(), "Login", null,
                            AliAnalytics.getLoginLogExtInfo(null, "Sns_Type_Phone", null));
                    loginWithAccount(userName, passWord, identity);
                }

                @Override
                public void onProblem() {
                    AliAnalytics.logLoginV3(getPageName(), "Problem", null, null);
                    String[] list = getResources().getStringArray(R.array.login_problem);
                    BTDialog.showListDialog(LoginActivity.this, R.string.str_prompt, list, true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            // Item 0 opens RegisterNew in forgot-password mode under request 112,
                            // so its result is handled like a phone registration; item 1 opens
                            // email login under request 170.
                            if (which == 0) {
                                //忘记密码入口
                                AliAnalytics.logLoginV3(getPageName(), "Forget_password", null, null);
                                Intent intent = new Intent(LoginActivity.this, RegisterNew.class);
                                intent.putExtra("isfromforgetcode", true);
                                startActivityForResult(intent, 112);
                            } else if (which == 1) {
                                //邮箱登陆入口
                                AliAnalytics.logLoginV3(getPageName(), "Go_Mailbox", null, null);
                                Intent intent = new Intent(LoginActivity.this, LoginByEmailActivity.class);
                                startActivityForResult(intent, 170);
                            }
                        }
                    });
                }

                @Override
                public void onLoginBySina() {
                    AliAnalytics.logLoginV3(getPageName(), "Login", null,
                            AliAnalytics.getLoginLogExtInfo(null, "Sns_Type_Weibo", null));
                    Map<String, String> flurryMap = new HashMap<String, String>();
                    flurryMap.put("From", "login");
                    Flurry.logEvent("Login with sina weibo", flurryMap);
                    // Sina, QQ and WeChat logins start in the base class; their result comes back
                    // through onLoginDone, or through onTokenGetDone for WeChat.
                    authFromSina(false, 1);
                }

                @Override
                public void onLoginByQQ() {
                    AliAnalytics.logLoginV3(getPageName(), "Login", null,
                            AliAnalytics.getLoginLogExtInfo(null, "Sns_Type_QQ", null));
                    Map<String, String> flurryMap = new HashMap<String, String>();
                    flurryMap.put("From", "login");
                    Flurry.logEvent("Login with tenxun qq", flurryMap);
                    authFromQQ(false, 1);
                }

                @Override
                public void onRegister() {
                    AliAnalytics.logLoginV3(getPageName(), "Go_Reg", null, null);
                    Map<String, String> flurryMap = new HashMap<String, String>();
                    flurryMap.put("Type", "Open Register In Login");
                    Flurry.logEvent("Register Percentage", flurryMap);
                    openRegisterPhone();
                }

                @Override
                public void onLoginByWechat() {
                    AliAnalytics.logLoginV3(getPageName(), "Login", null,
                            AliAnalytics.getLoginLogExtInfo(null, "Sns_Type_Wechat", null));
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
        // Only a non-empty name or code is written into the view, so reusing the view with null
        // keeps the text already typed.
        if (!TextUtils.isEmpty(userName)) {
            signInView.setUserName(userName);
        }
        if(!TextUtils.isEmpty(intelCode)){
            signInView.setIntelInfo(intelCode);
        }
        contentContainer.removeAllViews();
        contentContainer.addView(signInView);
        if(verifyMessageListener != null){
            unregisterMessageReceiver(verifyMessageListener);
        }
    }

    /**
     * Items 0, 1, 2 and 6 clear the farm data and its database, select server index 1, 0, 2 or 4,
     * and re-run auth behind a wait dialog. Items 3 and 4 only switch the operator flag on or off,
     * and item 5 asks for a custom host. For example, item 6 calls setServerUrl(4, null) before
     * doAuth.
     */
    private void showChangeServerDialog() {
        String[] list = getResources().getStringArray(R.array.change_server_opt);
        BTDialog.showListDialog(this, R.string.str_operation, list, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                Config config = BTEngine.singleton().getConfig();
                if (which == 0) {
                    config.setFarmDataList(null);
                    config.clearFarmDb();
                    config.setServerUrl(1, null);
                    showWaitDialog();
                    BTEngine.singleton().doAuth(LoginActivity.this);
                } else if (which == 1) {
                    config.setFarmDataList(null);
                    config.clearFarmDb();
                    config.setServerUrl(0, null);
                    showWaitDialog();
                    BTEngine.singleton().doAuth(LoginActivity.this);
                } else if (which == 2) {
                    config.setFarmDataList(null);
                    config.clearFarmDb();
                    config.setServerUrl(2, null);
                    showWaitDialog();
                    BTEngine.singleton().doAuth(LoginActivity.this);
                } else if (which == 3) {
                    Utils.setOperator(true);
                } else if (which == 4) {
                    Utils.setOperator(false);
                } else if (which == 5) {
                    showIpEntryDialog();
                } else if (which == 6) {
                    config.setFarmDataList(null);
                    config.clearFarmDb();
                    config.setServerUrl(4, null);
                    showWaitDialog();
                    BTEngine.singleton().doAuth(LoginActivity.this);
                }
            }
        });
    }

    /**
     * Empty input only shows a tip. Otherwise the text is placed between the http scheme and the
     * fixed api path with no other checks, stored as server index 3, and auth runs again like the
     * other server choices.
     */
    private void showIpEntryDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.alert_dialog_ip_entry, null);
        final EditText ipEdit = (EditText) v.findViewById(R.id.password_edit);
        BTDialog.showCommonDialog(this, R.string.str_prompt, 0, v,
                true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                String ip = ipEdit.getText().toString();
                if (TextUtils.isEmpty(ip)) {
                    CommonUI.showTipInfo(LoginActivity.this, R.string.ip_empty);
                } else {
                    String url = "http://" + ip + "/btime.webser/api/";
                    Config config = BTEngine.singleton().getConfig();
                    config.setFarmDataList(null);
                    config.clearFarmDb();
                    config.setServerUrl(3, url);
                    showWaitDialog();
                    BTEngine.singleton().doAuth(LoginActivity.this);
                }
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * Request 112 shares its result handling with the forgot-password flow in onActivityResult.
     */
    private void openRegisterPhone() {
        Intent intent = new Intent(this, RegisterPhone.class);
        startActivityForResult(intent, 112);
    }

    /**
     * Second step of phone registration: confirming sends a verification-code request for the
     * stored phoneNumber and intelCode with type VALIDATION_PHONE_ALL. The reply is handled by the
     * code-send receiver, which ignores replies whose "type" is not 0.
     */
    private void showSendCodeDialog(String message) {
        BTDialog.showCommonDialog(this, this.getResources().getString(R.string.str_prompt), message, R.layout.bt_custom_hdialog, true,
                this.getResources().getString(R.string.str_good), this.getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logLoginV3(getPageName(), "Send_Sms", null, null);
                        int type = IIdentification.VALIDATION_PHONE_ALL;
                        BTEngine.singleton().getUserMgr().acquireVertifyCode(
                                phoneNumber, 0, type, 0, intelCode);
                        showWaitDialog();
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("Type", "Start By Phone");
                        Flurry.logEvent("Register Percentage", parameters);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Confirming switches to sign-in prefilled with the stored phone number and no back arrow.
     */
    private void showAlreadyRegisteredDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_already_register, R.layout.bt_custom_hdialog, true,
                R.string.str_good, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showSignIn(false, phoneNumber);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The result is handled inside runOnUiThread because the success path starts a login and the
     * failure path shows a tip. Success continues the WeChat login with the returned id, token and
     * union id.
     */
    @Override
    protected void onTokenGetDone(final boolean success, final String id, final String token, final String unionId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    onLoginWechatComplete(id, token, unionId);
                } else {
                    CommonUI.showTipInfo(LoginActivity.this, R.string.str_sns_weixin_invalid_code);
                }
            }
        });
    }

    /**
     * Registers five path receivers. The /auth and validation receivers hide the wait dialog
     * before acting. The verify listener is only built here, so something else must register it
     * before it can receive anything.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/auth", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message aMsg) {
                hideWaitDialog();
                handleAuthMessage(aMsg);
            }
        });

        registerMessageReceiver("/identification/phone/validate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message aMsg) {
                // Replies without the "fromlogin" flag are left untouched, wait dialog included.
                boolean isFromLogin = aMsg.getData().getBoolean("fromlogin", false);
                if (!isFromLogin) return;
                hideWaitDialog();
                if (isMessageOK(aMsg)) {
                    IdentificationPhoneValidationRes res = (IdentificationPhoneValidationRes) aMsg.obj;
                    if (res != null && res.getRegUI() != null) {
                        // The regUI value from the server replaces the default so RegisterMult
                        // gets the layout code of this validation.
                        registerUiCode = res.getRegUI().intValue();
                    }
                    // The confirmation text is the localized prefix, a plus sign, the country
                    // code, a space and the phone number.
                    String info = getResources().getString(R.string.str_send_msg_to) +
                            "+" + intelCode + " " + phoneNumber;
                    showSendCodeDialog(info);
                } else {
                    // Error 2012 offers to sign in with the number instead. Other errors show the
                    // server's text when there is one, otherwise a message for the error code.
                    if (aMsg.arg1 == 2012) {
                        showAlreadyRegisteredDialog();
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(aMsg))) {
                            CommonUI.showError(LoginActivity.this, getErrorInfo(aMsg));
                        } else {
                            CommonUI.showError(LoginActivity.this, aMsg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message aMsg) {
                // A missing "type" reads as -1 and is ignored like any other non-zero type.
                int type = aMsg.getData().getInt("type", -1);
                if (type != 0)
                    return;
                hideWaitDialog();
                if (isMessageOK(aMsg)) {
                    // Third step of registration: RegisterMult gets the phone, country code and UI
                    // code, and its result under request 134 ends in handleRegisterDone.
                    Intent intent = new Intent(LoginActivity.this, RegisterMult.class);
                    intent.putExtra("phone", phoneNumber);
                    intent.putExtra("intel_code", intelCode);
                    intent.putExtra("register_ui_code", registerUiCode);
                    startActivityForResult(intent, 134);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(aMsg))) {
                        CommonUI.showError(LoginActivity.this, getErrorInfo(aMsg));
                    } else {
                        CommonUI.showError(LoginActivity.this, aMsg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/user/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message aMsg) {
                // Login replies flagged "from_sns_bind" are skipped so they do not trigger this
                // screen's account-login handling.
                if (aMsg.getData().getBoolean("from_sns_bind", false))
                    return;
                handleLoginMessage(aMsg);
            }
        });

        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final int requestId = msg.getData().getInt("requestId", 0);
                // The id check and the pendingRequestId != 0 guard keep list refreshes started
                // elsewhere from opening the main tab. Calling enterMainTab(false) skips the link
                // lookup, so the same missing baby cannot start another refresh.
                if (pendingRequestId != 0 && pendingRequestId == requestId) {
                    hideBTWaittingDialog();
                    enterMainTab(false);
                }
            }
        });
        if(verifyMessageListener == null){
            verifyMessageListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    hideWaitDialog();
                    boolean isSuccessful = false;
                    // A reply counts as a success only when it is OK, mVerifyRequest.canceled is false,
                    // and some baby's nickname equals the userName field. A null nickname or an
                    // empty list counts as a failure.
                    if (isMessageOK(msg) && !mVerifyRequest.canceled) {
                        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                        List<BabyData> babyList = mgr.getBabyList();
                        if(babyList != null && babyList.size() > 0){
                            for(int i = 0; i < babyList.size(); i++){
                                BabyData baby = babyList.get(i);
                                if(baby != null){
                                    String nickName = baby.getNickName();
                                    if(nickName != null && nickName.equals(userName)){
                                        isSuccessful = true;
                                        CommonUI.showTipInfo(LoginActivity.this, R.string.str_verify_successfully);
                                        BTEngine.singleton().getConfig().setLogout(false);
                                        // Unregistering before enterMainTab ensures that any later
                                        // reply reaches no handler here, and the loop stops at the
                                        // first matching nickname.
                                        BTEngine.singleton().getMessageLooper().unregisterReceiver(verifyMessageListener);
                                        enterMainTab(true);
                                        break;
                                    }
                                }
                            }
                        }
                        Map<String, String> flurryMap = new HashMap<String, String>();
                        if(isSuccessful){
                            flurryMap.put("Result","successful");
                        }else{
                            flurryMap.put("Result","fail");
                        }
                        // The analytics event is logged only for OK replies that were not
                        // cancelled, with "successful" or "fail" as the result.
                        Flurry.logEvent("Launcher with validate", flurryMap);
                    }
                    // These resets run for every reply, OK or not. The failure tip is shown for
                    // error replies too, unless mVerifyRequest.canceled is set.
                    mState = 0;
                    mVerifyRequest.requestId = 0;
                    if(!isSuccessful && !mVerifyRequest.canceled){
                        CommonUI.showTipInfo(LoginActivity.this, R.string.str_verify_failed);
                    }
                }
            };
        }
    }

    /**
     * Unregisters the SNS and verify receivers, destroys the welcome view, and clears the SNS
     * login listener so the engine no longer calls back into this finished activity.
     */
    @Override
    public void onDestroy() {
        unregisterSnsReceiver();
        if(verifyMessageListener != null){
            unregisterMessageReceiver(verifyMessageListener);
            verifyMessageListener = null;
        }
        super.onDestroy();
        contentContainer.removeAllViews();
        if(welcomeView != null){
            welcomeView.destroy();
            welcomeView = null;
        }
        signInView = null;
        BTEngine.singleton().getAgencySNS().setSnsLoginListener(null);
    }

    /**
     * Used only by startAuthLogin; the dialog can be cancelled by the user.
     */
    private void showLoginWaitDialog() {
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                // Cancelling does not stop the request. It sets mState back to 0 and sets
                // mAuthRequest.canceled, and handleAuthMessage checks that flag before treating a reply
                // as a success.
                dismissWaitDialog();
                mState = 0;
                mAuthRequest.canceled = true;
            }
        });
        showBTWaittingDialog(getString(R.string.loadinfo), true);
    }

    /**
     * Hides the BT waiting dialog used by auth and link waits, which is separate from the dialog
     * that showWaitDialog shows.
     */
    private void dismissWaitDialog(){
        hideBTWaittingDialog();
    }

    /**
     * Clears the cancel flag and sets mState to 1 before sending, and stores the request id. The
     * reply arrives on "/user/login" and goes to handleLoginMessage. Analytics record "Email" when
     * the name matches the email pattern and "phone" otherwise.
     */
    private void loginWithAccount(String Email, String password, String intelCode) {
        mLoginRequest.canceled = false;
        mState = 1;
        mLoginRequest.requestId = userMgr.login(Email, password, intelCode, null, false);
        showWaitDialog();
        Map<String, String> flurryMap = new HashMap<String, String>();
        if(RegexUtils.isValidEmail(Email)){
            flurryMap.put("Type", "Email");
        }else{
            flurryMap.put("Type", "phone");
        }
        Flurry.logEvent("Login with qinbaobao account", flurryMap);
    }

    /**
     * Resets the login state for every reply. A success that was not cancelled opens the main tab.
     * A cancelled success sets the logout flag instead. An error shows its code, and a reply that
     * is neither OK nor an error shows nothing.
     */
    private void handleLoginMessage(Message msg) {
        hideWaitDialog();
        mState = 0;
        mLoginRequest.requestId = 0;
        if (isMessageOK(msg)) {
            if (!mLoginRequest.canceled) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Type", "qinbaobao account");
                Flurry.logEvent("Login successfully", params);
                enterMainTab(true);
            } else {
                BTEngine.singleton().getConfig().setLogout(true);
            }
        } else if (isMessageError(msg)) {
            CommonUI.showError(this, msg.arg1);
        }
    }

    /**
     * Back from sign-in closes the activity on a logout launch; otherwise it returns to the
     * welcome view under the same auth and new-device test that onCreate uses, and closes the
     * activity if that test fails. Back from the welcome view always closes the activity, and the
     * method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewState == 2 || viewState == 3) {
                if (isLogout) {
                    finish();
                } else {
                    boolean isAuth = BTEngine.singleton().isAuthDone()
                            || BTEngine.singleton().isAuth();
                    boolean isNewDevice = BTEngine.singleton().getConfig().isNewDevice();
                    if (isAuth && isNewDevice) {
                        showWelcome();
                    } else {
                        finish();
                    }
                }
            } else {
                finish();
            }
        }
        return false;
    }

    private void hideKeyboard(TextView et) {
        KeyBoardUtils.hideSoftKeyBoard(this, et);
    }

    /**
     * Opens the main tab without a transition animation; checkUrl decides whether a stored link is
     * looked at.
     */
    private void enterMainTab(boolean checkUrl) {
        openMainTab(false, checkUrl);
    }

    /**
     * With checkUrl and fromUrl set, a stored link that parses as a timeline link gives a baby id;
     * a missing or non-numeric "bid" throws, is caught and leaves 0. For example, "bid" 42 with no
     * local baby 42 starts a list refresh and returns. Otherwise it clears the token-invalid flag,
     * starts MainTabActivity with from_url, applies the fade when anim is true, and closes this
     * activity.
     */
    private void openMainTab(boolean anim, boolean checkUrl) {
        long bid = 0;
        if (checkUrl && fromUrl) {
            String url = BTEngine.singleton().getConfig().getQbb6Url();
            if (!TextUtils.isEmpty(url)) {
                BTUrl urlObj = BTUrl.parser(url);
                if (urlObj != null && urlObj.is2Timeline()) {
                    try {
                        bid = Long.valueOf(urlObj.mParams.get("bid"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The linked baby is not known yet: refresh the list and wait for it first
            if (bid > 0) {
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                BabyData babyData = babyMgr.getBaby(bid);
                if (babyData == null) {
                    pendingRequestId = babyMgr.refreshBabyAndLitClassList();
                    // The wait dialog is shown without a message and stays until the baby-list
                    // receiver sees the matching reply.
                    showBTWaittingDialog(false);
                    return;
                }
            }
        }
        BTEngine.singleton().getConfig().setTokenInvalid(false);
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("from_url", fromUrl);
        startActivity(intent);
        if(anim){
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    /**
     * Confirming opens the Wi-Fi settings; ActivityNotFoundException is caught for devices with no
     * activity for that action.
     */
    private void showNetworkErrorDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.err_network_msg, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Clears the auth state for every reply. An OK reply that was not cancelled moves to sign-in
     * only when loginSource is 1. A cancelled OK reply does nothing, and a reply that is not OK
     * shows its error code. After a server switch loginSource is still 0, so a successful auth
     * leaves the view as it is.
     */
    private void handleAuthMessage(Message aMsg) {
        dismissWaitDialog();
        mState = 0;
        mAuthRequest.requestId = 0;
        if (isMessageOK(aMsg) && !this.mAuthRequest.canceled) {
            if(loginSource == 1) {
                Map<String, String> flurryMap = new HashMap<String, String>();
                flurryMap.put("From", "login");
                Flurry.logEvent("Launcher with login", flurryMap);
                showSignIn(true, null);
            }
        } else if (!isMessageOK(aMsg)) {
            CommonUI.showError(this, aMsg.arg1);
        }
    }

    private void handleRegisterDone() {
        // Same rule as handleLoginMessage: when mRegisterRequest.canceled is set, the logout flag is set
        // instead of entering the main tab. The registration time is recorded only on the success
        // path.
        if (!mRegisterRequest.canceled) {
            BTEngine.singleton().getConfig().setLastRegTime(System.currentTimeMillis());
            enterMainTab(true);
        } else {
            BTEngine.singleton().getConfig().setLogout(true);
        }
    }

    /**
     * Handles SNS login replies. For login types 1, 2 and 4 it copies the stored account's token,
     * expiry, auth time and id into the matching auth info when that SNS state is 1. For example,
     * type 2 with a QQ state of 1 stores a QQAuthInfo built from the QQ account's openId. A
     * new-user response also records the registration time.
     */
    @Override
    public void onLoginDone(Message msg) {
        hideWaitDialog();
        mState = 0;
        mLoginRequest.requestId = 0;
        if (isMessageOK(msg)) {
            if (!mLoginRequest.canceled) {
                Map<String, String> flurryMap = new HashMap<String, String>();
                int type = BTEngine.singleton().getConfig().getLoginType();
                Flurry.logEvent("Login successfully", flurryMap);
                Config config = BTEngine.singleton().getConfig();
                if(type == 1){
                    flurryMap.put("Type", "sina weibo");
                    int sinaState = Utils.getSinaState();
                    if(sinaState == 1) {
                        SinaAccount sinaAccount = config.getSinaAccount();
                        if (sinaAccount != null) {
                            SinaAuthInfo info = new SinaAuthInfo();
                            info.setToken(sinaAccount.getToken());
                            info.setExpires(sinaAccount.getExpires());
                            info.setAuthTime(sinaAccount.getAuthTime());
                            info.setSnsUid(sinaAccount.getUnionId());
                            config.setSinaAuthInfo(info);
                        }
                    }
                }else if(type == 2){
                    flurryMap.put("Type", "tenxun qq");
                    int qqState = Utils.getTencentState();
                    if (qqState == 1) {
                        QQAccount qqAccount = config.getQQAccount();
                        if (qqAccount != null) {
                            QQAuthInfo info = new QQAuthInfo();
                            info.setToken(qqAccount.getToken());
                            info.setExpires(qqAccount.getExpires());
                            info.setAuthTime(qqAccount.getAuthTime());
                            info.setOpenId(qqAccount.getOpenId());
                            config.setQQAuthInfo(info);
                        }
                    }
                }else if(type == 4){
                    flurryMap.put("Type", "wechat");
                    int wechatState = Utils.getWeiXinState();
                    if (wechatState == 1) {
                        WeiXinAccount wechatAccount = config.getWechatAccount();
                        if (wechatAccount != null) {
                            WeiXinAuthInfo info = new WeiXinAuthInfo();
                            info.setToken(wechatAccount.getToken());
                            info.setExpires(wechatAccount.getExpires());
                            info.setAuthTime(wechatAccount.getAuthTime());
                            info.setOpenId(wechatAccount.getOpenId());
                            config.setWeiXinAuthInfo(info);
                        }
                    }
                }
                LoginRes res = (LoginRes) msg.obj;
                if (res != null && res.isNewUser() != null && res.isNewUser()) {
                    BTEngine.singleton().getConfig().setLastRegTime(System.currentTimeMillis());
                }
                enterMainTab(true);
            } else {
                // As with account login, a cancelled success sets the logout flag instead of
                // entering the app.
                BTEngine.singleton().getConfig().setLogout(true);
            }
        } else if (isMessageError(msg)) {
            // Error 2021 opens RegisterNew in SNS-bind mode under request 166, whose OK result
            // enters the main tab; any other error shows its code.
            if(msg.arg1 == 2021){
                Intent intent = new Intent(this, RegisterNew.class);
                intent.putExtra("from_sns_bind", true);
                startActivityForResult(intent, 166);
            } else {
                CommonUI.showError(this, msg.arg1);
            }
        }
    }

    /**
     * Both SNS helpers do nothing when the engine has no SNS agency, so lifecycle calls never
     * dereference null here.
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

    /**
     * Request 169; the chosen code is applied to both views in onActivityResult.
     */
    private void openAreaChoose() {
        Intent intent = new Intent(this, AreaChoose.class);
        startActivityForResult(intent, 169);
    }

    /**
     * The page name is taken from the last child of the container, which is the only child because
     * each show method clears the container first. The welcome view with its register section
     * visible is "Register_Phone_Input"; every other case, including an empty container, is
     * "Login".
     */
    @Override
    public String getPageName() {
        View topView = null;
        if (contentContainer != null) {
            topView = contentContainer.getChildAt(contentContainer.getChildCount() - 1);
        }
        if (topView != null && topView instanceof Welcome && ((Welcome) topView).isRegisterVisible()) {
            return "Register_Phone_Input";
        } else {
            return "Login";
        }
    }

}
