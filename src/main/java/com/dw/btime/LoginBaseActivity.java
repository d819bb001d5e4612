/*
 * Shared base for login screens that signs in through a third-party provider via the engine's SNS
 * agency, then logs in to the app with the resulting account. Each provider path authenticates,
 * stores the token, expiry string, uid and auth time in fields, shows a wait dialog, fetches the
 * provider profile and then calls loginWithSns. loginWithSns builds an SnsAccount and records the
 * request id in mLoginRequest. The mState field decides whether the wait dialog may be cancelled
 * and which request a cancel aborts. WeChat auth codes arrive by a broadcast receiver registered
 * in onCreate and unregistered in onDestroy, and the exchanged token is handed to the overridable
 * onTokenGetDone.
 */
package com.dw.btime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dw.btime.dto.user.SnsAccount;
import com.bravero.webser.user.api.SnsUserDetail;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.engine.SNSUserDetail;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.Date;

public class LoginBaseActivity extends BaseActivity {
    /**
     * Operation codes kept in mState; showWaitDialog reads them to decide whether the dialog can
     * be cancelled, and its cancel listener reads them to choose which request to abort.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_LOGIN = 1;
    protected static final int STATE_RESET = 2;
    protected static final int STATE_VERIFY = 3;
    protected static final int STATE_AUTH = 4;
    protected static final int STATE_REGISTER = 5;
    protected static final int STATE_LOGIN_SNS = 7;
    protected static final int STATE_ACQUIRE_CODE = 8;
    protected static final int STATE_VERTIFY_CODE = 9;
    protected static final int STATE_REBIND = 10;
    protected static final int STATE_VALIDATE = 11;
    protected static final int STATE_RESTEPWD_LOGIN = 12;
    protected static final int STATE_UPDATE = 13;


    protected Handler mHandler = new Handler();
    protected int mState = STATE_IDLE;

    /**
     * Each pair tracks one pending engine request id plus a cancel flag; an id of 0 means nothing
     * is in flight, and canceled is checked by async callbacks that arrive after the user
     * dismissed the dialog.
     */
    protected RequestPair mLoginRequest = new RequestPair();
    protected RequestPair mAuthRequest = new RequestPair();
    protected RequestPair mVerifyRequest = new RequestPair();
    protected RequestPair mRegisterRequest = new RequestPair();

    /**
     * Values from the latest provider auth, read later by loginWithSns; mAuthTime is the
     * wall-clock millis at auth success, used to turn a relative expiry into an absolute one.
     */
    protected String mSNSToken;
    protected String mSNSExpires;
    protected String mSNSUid;
    /**
     * Stops one auth result from being handled twice: each auth path resets it to false before
     * starting, and the first accepted callback sets it to true so later callbacks are dropped.
     */
    protected boolean mAuthComplete;
    protected long mAuthTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWeixinReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterWeixinReceiver();
        super.onDestroy();
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        // The user may dismiss the dialog only in the idle, login, verify, auth and register
        // states; for example, with mState equal to STATE_LOGIN_SNS, cancelable is false.
        boolean cancelable = !(mState == STATE_RESET
                || mState == STATE_LOGIN_SNS
                || mState == STATE_ACQUIRE_CODE
                || mState == STATE_VERTIFY_CODE
                || mState == STATE_REBIND
                || mState == STATE_VALIDATE
                || mState == STATE_RESTEPWD_LOGIN
                || mState == STATE_UPDATE);
        // On cancel only the verify, login and register states abort a request, and every state
        // then returns to idle.
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                if (mState == STATE_VERIFY) {
                    cancelVerify();
                } else if (mState == STATE_LOGIN) {
                    cancelLogin();
                } else if (mState == STATE_REGISTER) {
                    cancelRegister();
                }
                mState = STATE_IDLE;
            }
        });
        showBTWaittingDialog(cancelable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login result
        if (requestCode == 11101 && BTEngine.singleton().getAgencySNS().getTencentUiListener() != null) {
            // Hands the result to the listener the SNS agency set up for the QQ auth; skipped when
            // no listener is set.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    BTEngine.singleton().getAgencySNS().getTencentUiListener());
        }
        super.onActivityResult(requestCode, resultCode, data);

        // sina
        SsoHandler ssoHandler = null;
        try {
            // The Sina SSO handler gets every result whatever the request code; any exception is
            // logged and swallowed so result handling does not crash the activity.
            ssoHandler = BTEngine.singleton().getAgencySNS().getSsoHandler();
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Sina auth. Only errCode 0 is acted on, and the success handler is posted to mHandler
     * so it runs on the main thread, where this activity's Handler was created.
     */
    protected void authFromSina(final boolean fromSafeLogin, final int type) {
        mFromSafeLogin = fromSafeLogin;
        mAuthComplete = false;
        BTEngine.singleton().getAgencySNS().authFromSina(this, true, type, new AgencySNS.OnSinaAuthListener() {
            @Override
            public void onAuth(int errCode, final String token, final String expires, final String uid) {
                if (errCode == 0 && !mAuthComplete) {
                    mAuthComplete = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSinaAuthSuccess(token, expires, uid, type);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts QQ auth. A result with no error message continues only when token, expires and uid
     * are all non-empty. A non-empty errMsg is shown as a tip even after auth has already
     * completed.
     */
    protected void authFromQQ(final boolean fromSafeLogin, final int type) {
        mFromSafeLogin = fromSafeLogin;
        mAuthComplete = false;
        BTEngine.singleton().getAgencySNS().authFromQQ(this, true, type, new AgencySNS.onQQAuthListener() {
            @Override
            public void onAuth(final String token, final String expires, final String uid, final String errMsg) {
                if (TextUtils.isEmpty(errMsg) && !mAuthComplete) {
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(uid)) {
                        mAuthComplete = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onQQAuthSuccess(token, expires, uid, type);
                            }
                        });
                    }
                } else if (!TextUtils.isEmpty(errMsg)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUI.showTipInfo(LoginBaseActivity.this, errMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * WeChat auth comes back asynchronously through mWeixinReceiver, so only the safe-login flag
     * is stored here; mAuthComplete is reset later in onWeixinAuthCode.
     */
    protected void authFromWeiXin(final boolean fromSafeLogin) {
        mFromSafeLogin = fromSafeLogin;
        BTEngine.singleton().getAgencySNS().authFromWeiXin(this);
    }

    /**
     * Chooses the boolean passed to loginBySns in loginWithSns; each authFrom method sets it
     * before auth starts.
     */
    private boolean mFromSafeLogin = false;

    /**
     * Exchanges a WeChat auth code for a token; a null or empty code is ignored. The first token
     * callback wins and is passed to onTokenGetDone whether it succeeded or not.
     */
    private void onWeixinAuthCode(String code) {
        if (TextUtils.isEmpty(code))
            return;

        mAuthComplete = false;
        BTEngine.singleton().getAgencySNS().requestWechatToken(code, new AgencySNS.onWechatTokenGetListener() {
            @Override
            public void onTokenGet(boolean success, String token, String expires, String uid) {
                if (!mAuthComplete) {
                    mAuthComplete = true;
                    onTokenGetDone(success, token, expires, uid);
                }
            }
        });
    }

    /**
     * Hook for subclasses; empty here, so without an override the WeChat token goes nowhere.
     */
    protected void onTokenGetDone(boolean success, String token, String expires, String uid) {

    }

    /**
     * Clears the previous login request, stores the Sina credentials and auth time, then fetches
     * the Sina profile before logging in.
     */
    private void onSinaAuthSuccess(String token, String expires,
                                   String uid, int type) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.requestId = 0;
        mLoginRequest.canceled = false;
        mSNSToken = token;
        mSNSExpires = expires;
        mAuthTime = System.currentTimeMillis();
        mSNSUid = uid;
        showWaitDialog();
        requestSinaUserInfo(type);
    }

    /**
     * Builds the account from the stored credentials plus any profile cached in the engine config,
     * and sends the login. The returned id goes into mLoginRequest so cancelLogin can abort it.
     * The Sina path passes 1, QQ passes 2 and WeChat passes 4.
     */
    private void loginWithSns(int platform) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.canceled = false;
        SnsAccount account = new SnsAccount();
        account.setSnsToken(mSNSToken);
        account.setSnsType(platform);
        account.setSnsUid(mSNSUid);

        SNSUserDetail userDetail = BTEngine.singleton().getConfig().getSNSUserInfo();
        SnsUserDetail detail = convertUserDetail(userDetail);
        if (detail != null) {
            account.setUserDetail(detail);
        }
        // For example, auth at 1,000,000 ms with expires "7200" gives 1,000,000 + 7,200,000 =
        // 8,200,000 ms. If parsing fails, expires stays 0 and the expiry date becomes the epoch.
        long expires = 0;
        try {
            // sina delivers an absolute expiry, the others a lifetime in seconds
            if (platform == 1) {
                expires = Long.parseLong(mSNSExpires);
            } else {
                expires = mAuthTime + Long.parseLong(mSNSExpires) * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        account.setExpireDate(new Date(expires));
        if (mFromSafeLogin) {
            mLoginRequest.requestId = BTEngine.singleton().getUserMgr().loginBySns(account, true);
        } else {
            mLoginRequest.requestId = BTEngine.singleton().getUserMgr().loginBySns(account, false);
        }
    }

    /**
     * Copies the cached profile into the request detail: the whole object as JSON, plus each field
     * only when it is non-empty. The union id is encoded with PwdMaker before it is set. Gender
     * maps "m" to 1 and "f" to 2; anything else, including empty, maps to 0.
     */
    private SnsUserDetail convertUserDetail(SNSUserDetail detail) {
        if (detail == null) {
            return null;
        }
        SnsUserDetail d = new SnsUserDetail();
        d.setJsonData(GsonUtil.createGson().toJson(detail));
        d.setType(detail.getType());

        if (!TextUtils.isEmpty(detail.getUnionid())) {
            String unionId = PwdMaker.encode(detail.getUnionid());
            d.setUnionID(unionId);
        }
        if (!TextUtils.isEmpty(detail.getOpenId())) {
            d.setOpenID(detail.getOpenId());
        }
        if (!TextUtils.isEmpty(detail.getScreenName())) {
            d.setNickName(detail.getScreenName());
        }
        if (!TextUtils.isEmpty(detail.getAvatar())) {
            d.setAvatarUrl(detail.getAvatar());
        }
        if (!TextUtils.isEmpty(detail.getProvince())) {
            d.setProvince(detail.getProvince());
        }
        if (!TextUtils.isEmpty(detail.getCity())) {
            d.setCity(detail.getCity());
        }
        if (!TextUtils.isEmpty(detail.getGender())) {
            String gender = detail.getGender();
            if (gender.equals("m")) {
                d.setGender(1);
            } else if (gender.equals("f")) {
                d.setGender(2);
            } else {
                d.setGender(0);
            }
        } else {
            d.setGender(0);
        }
        return d;
    }

    /**
     * When the Sina profile request finishes, login goes ahead whatever errCode is, unless the
     * user cancelled in the meantime, in which case only the dialog is hidden.
     */
    private void requestSinaUserInfo(int type) {
        BTEngine.singleton().getAgencySNS().getSinaUserInfo(mSNSUid, type, new AgencySNS.OnSinaGetUserInfoListener() {
            @Override
            public void onGetUserInfo(int errCode) {
                if (!mLoginRequest.canceled) {
                    loginWithSns(1);
                } else {
                    hideWaitDialog();
                }
            }
        });
    }

    /**
     * Same setup as the Sina path, but the QQ profile and the login that follows are requested
     * only when type is 1; for other types nothing further is started here.
     */
    private void onQQAuthSuccess(String token, String expires, String uid, int type) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.requestId = 0;
        mLoginRequest.canceled = false;
        mSNSToken = token;
        mSNSExpires = expires;
        mSNSUid = uid;
        mAuthTime = System.currentTimeMillis();
        showWaitDialog();
        if (type == 1) {
            requestQQUserInfo(type);
        }
    }

    /**
     * Starts the WeChat login once a token is known; it mirrors the Sina and QQ setup and then
     * loads the WeChat profile.
     */
    protected void onLoginWechatComplete(String token, String expires, String uid) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.requestId = 0;
        mLoginRequest.canceled = false;
        mSNSToken = token;
        mSNSExpires = expires;
        mSNSUid = uid;
        mAuthTime = System.currentTimeMillis();
        showWaitDialog();
        requestWechatUserInfo();
    }

    private void requestQQUserInfo(int type) {
        BTEngine.singleton().getAgencySNS().getQQUserInfo(type, new AgencySNS.onQQGetUserInfoListener() {
            @Override
            public void onGetUserInfo(String userInfo) {
                if (!mLoginRequest.canceled) {
                    loginWithSns(2);
                } else {
                    hideWaitDialog();
                }
            }
        });
    }

    /**
     * After the profile callback, login proceeds with platform 4 whatever err is, unless the login
     * was cancelled.
     */
    private void requestWechatUserInfo() {
        AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
        agencySNS.getWechatUserInfo(mSNSToken, mSNSUid, new AgencySNS.onWechatPersonInfoGetListener() {
            @Override
            public void onInfoGet(boolean err) {
                if (!mLoginRequest.canceled) {
                    loginWithSns(4);
                } else {
                    hideWaitDialog();
                }
            }
        });
    }

    /**
     * Besides cancelling through the user manager, the canceled flag stops pending profile
     * callbacks from calling loginWithSns. LoginByEmailActivity also checks it when a login
     * success arrives.
     */
    protected void cancelLogin() {
        BTEngine.singleton().getUserMgr().cancelRequest(mLoginRequest.requestId);
        mLoginRequest.requestId = 0;
        mLoginRequest.canceled = true;
    }

    /**
     * Verify and register requests are cancelled through the baby manager, while login uses the
     * user manager.
     */
    protected void cancelVerify() {
        BTEngine.singleton().getBabyMgr().cancelRequest(mVerifyRequest.requestId);
        mVerifyRequest.requestId = 0;
        mVerifyRequest.canceled = true;
    }

    protected void cancelRegister() {
        BTEngine.singleton().getBabyMgr().cancelRequest(mRegisterRequest.requestId);
        mRegisterRequest.requestId = 0;
        mRegisterRequest.canceled = true;
    }

    /**
     * On API 33 and up the receiver is registered as not exported, so broadcasts from other apps
     * are not delivered to it.
     */
    private void registerWeixinReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin_broadcast_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWeixinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWeixinReceiver, filter);
        }
    }

    /**
     * Paired with the registration in onCreate; unregistering a receiver that is not registered
     * throws IllegalArgumentException, so the two calls must stay matched.
     */
    private void unregisterWeixinReceiver() {
        unregisterReceiver(mWeixinReceiver);
    }

    /**
     * Only a result equal to the success string resource id carries an auth code. A missing extra
     * defaults to the unknown-error id and is ignored.
     */
    private BroadcastReceiver mWeixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("weixin_broadcast_result", R.string.errcode_unknown);
            if (result == R.string.errcode_success) {
                String authCode = intent.getStringExtra("weixin_auth_code");
                onWeixinAuthCode(authCode);
            }
        }
    };
    /**
     * Mutable holder whose fields are package-private, so classes in this package read and write
     * them directly.
     */
    public static class RequestPair {
        int requestId;
        boolean canceled;

        RequestPair() {
            requestId = 0;
            canceled = false;
        }
    }

}
