/*
 * Shared base for login screens that runs a numeric-state wait dialog and third-party sign-in
 * through the AgencySNS helper from the engine singleton. Each provider follows the same path. An
 * auth callback stores token, expiry and uid in fields, a user-info fetch follows, and loginBySns2
 * builds an SnsAccount and sends it to the user manager, keeping the request id in mLoginRequest.
 * The WeChat path starts from a broadcast carrying an auth code, which is exchanged for a token
 * and handed to the onTokenGetDone hook. mState decides whether the wait dialog can be cancelled
 * and which request a cancel aborts, so it must be set before showWaitDialog is called.
 */
package com.dw.btime.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dw.btime.AgencySNS;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.dto.user.SnsAccount;
import com.bravero.webser.user.api.SnsUserDetail;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.engine.SNSUserDetail;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.Date;

public class LoginBaseActivity extends BaseActivity {
    /**
     * Values for mState, with 6 unused. States 0, 1, 3, 4 and 5 leave the wait dialog cancelable,
     * and every other state does not.
     */
    protected static final int STATE_IDLE		        = 0;
    protected static final int STATE_LOGIN		        = 1;
    protected static final int STATE_RESET		        = 2;
    protected static final int STATE_VERIFY		        = 3;
    protected static final int STATE_AUTH 		        = 4;
    protected static final int STATE_REGISTER           = 5;

    protected static final int STATE_LOGIN_SNS			= 7;
    protected static final int STATE_ACQUIRE_CODE       = 8;
    protected static final int STATE_VERTIFY_CODE       = 9;
    protected static final int STATE_REBIND       = 10;
    protected static final int STATE_VALIDATE = 11;
    protected static final int STATE_RESTEPWD_LOGIN = 12;//重设密码后登陆
    protected static final int STATE_UPDATE = 13;//状态更新

    /**
     * Built during activity construction, so it is bound to that thread's Looper; auth callbacks
     * post their follow-up work through it.
     */
    protected Handler mHandler				= new Handler();
    public int mState = STATE_IDLE;
    /**
     * Tracks one asynchronous request. A requestId of 0 means none is held, and the cancel methods
     * set cancelled so that callbacks arriving later can drop their result.
     */
    public static class RequestPair {
        public int requestId = 0;
        public boolean cancelled = false;

        RequestPair() {}
    }
    public RequestPair mLoginRequest = new RequestPair();
    protected RequestPair mAuthRequest = new RequestPair();
    protected RequestPair mVerifyRequest = new RequestPair();
    public RequestPair mRegisterRequest = new RequestPair();
    /**
     * Set by the first accepted auth callback so that a repeated callback starts no second login;
     * each auth attempt resets it.
     */
    protected boolean mAuthComplete;
    protected String mSNSToken;
    protected String mSNSExpires;
    protected String mSNSUid;
    protected long mAuthTime;
    /**
     * Passed as the second argument of loginBySns and set by each authFrom method.
     */
    private boolean mSafeLoginMode = false;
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
        // For example, a dialog shown in STATE_LOGIN can be dismissed by the user, while one shown
        // in STATE_LOGIN_SNS cannot.
        boolean cancelable = false;
        if (mState == STATE_RESET || mState == STATE_LOGIN_SNS
                || mState == STATE_ACQUIRE_CODE || mState == STATE_VERTIFY_CODE
                || mState ==STATE_REBIND || mState == STATE_VALIDATE || mState == STATE_RESTEPWD_LOGIN || mState == STATE_UPDATE){
            cancelable = false;

        }else {
            cancelable = true;
        }

        // The listener reads mState at cancel time, not at show time. Only the verify, login and
        // register states have a request to abort, and every cancel ends in STATE_IDLE.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login request code
        if (requestCode == 11101) {
            if (BTEngine.singleton().getAgencySNS().getTencentUiListener() != null)
                Tencent.onActivityResultData(requestCode, resultCode, data, BTEngine.singleton().getAgencySNS().getTencentUiListener());
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The Sina handler receives every result whatever the request code. Exceptions from it are
        // printed and swallowed.
        try {
            SsoHandler ssoHandler = BTEngine.singleton().getAgencySNS().getSsoHandler();
            if (ssoHandler != null)
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void authFromSina(boolean safeMode, final int loginType) {
        mSafeLoginMode = safeMode;
        mAuthComplete = false;
        // Only the first callback with result 0 proceeds, and the login work is posted to mHandler
        // instead of running inside the SDK callback.
        BTEngine.singleton().getAgencySNS().authFromSina(this, true, loginType, new AgencySNS.OnSinaAuthListener() {
            @Override
            public void onAuth(int result, final String token, final String expires, final String uid) {
                if (result == 0 && !mAuthComplete) {
                    mAuthComplete = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loginWithSina(token, expires, uid, loginType);
                        }
                    });
                }
            }
        });
    }

    public void authFromQQ(boolean safeMode, final int loginType){
        mSafeLoginMode = safeMode;
        mAuthComplete = false;
        BTEngine.singleton().getAgencySNS().authFromQQ(this, true, loginType, new AgencySNS.onQQAuthListener() {
            @Override
            public void onAuth(final String token, final String expires, final String uid, final String errorMsg) {
                // With an empty errorMsg, a missing token, expires or uid is ignored silently. A
                // non-empty errorMsg is shown as a tip even after auth has completed.
                if (TextUtils.isEmpty(errorMsg) && !mAuthComplete) {
                    if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) &&
                            !TextUtils.isEmpty(uid)){
                        mAuthComplete = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onQQLoginComplete(token, expires, uid, loginType);
                            }
                        });
                    }
                }else if(!TextUtils.isEmpty(errorMsg)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUI.showTipInfo(LoginBaseActivity.this, errorMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only launches the WeChat request. The answer returns as a broadcast to mWeixinReceiver,
     * which leads to requestWechatToken2.
     */
    protected void authFromWeiXin(boolean safeMode){
        mSafeLoginMode = safeMode;
        BTEngine.singleton().getAgencySNS().authFromWeiXin(this);
    }

    /**
     * A null or empty code is ignored. mAuthComplete is reset here instead of in authFromWeiXin,
     * and only the first token callback reaches onTokenGetDone.
     */
    private void requestWechatToken2(final String code) {
        if (!TextUtils.isEmpty(code)){
            mAuthComplete = false;
            BTEngine.singleton().getAgencySNS().requestWechatToken(code, new AgencySNS.onWechatTokenGetListener() {
                @Override
                public void onTokenGet(boolean result, String token, String expires, String uid) {
                    if(!mAuthComplete) {
                        mAuthComplete = true;
                        onTokenGetDone(result, token, expires, uid);
                    }
                }
            });
        }
    }

    /**
     * Fills the shared fields that loginBySns2 reads later. It clears the old request so that an
     * earlier cancel cannot block this login, and records mAuthTime as the base for a relative
     * expiry.
     */
    private void loginWithSina(final String token, String expires, String uid, final int loginType) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.requestId = 0;
        mLoginRequest.cancelled = false;
        mSNSToken = token;
        mSNSExpires = expires;
        mAuthTime = System.currentTimeMillis();
        mSNSUid = uid;
        showWaitDialog();
        fetchSinaUserInfo(loginType);
    }

    /**
     * Builds the account from the fields set on the provider path and the SNS user info held in
     * the engine config, then starts the login. The returned id lets cancelLogin abort it. The
     * wait dialog is already shown by every caller path.
     */
    private void loginBySns2(int loginType) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.cancelled = false;
        SnsAccount snsAccount = new SnsAccount();
        snsAccount.setSnsToken(mSNSToken);
        snsAccount.setSnsType(loginType);
        snsAccount.setSnsUid(mSNSUid);
        SNSUserDetail userDetail = BTEngine.singleton().getConfig().getSNSUserInfo();
        SnsUserDetail detail = toSnsUserDetail(userDetail);
        if (detail != null) {
            snsAccount.setUserDetail(detail);
        }
        // Example: for a type other than 1, with mSNSExpires "7200" and mAuthTime 1,000,000 ms,
        // expireDate is 1,000,000 + 7,200,000 = 8,200,000 ms. A null or non-numeric value leaves
        // it at 0, which is a Date at the epoch.
        long expireDate = 0;
        try {
            // type 1 delivers an absolute expiry, the others a duration in seconds
            if (loginType == 1) {
                expireDate = Long.parseLong(mSNSExpires);
            } else {
                expireDate = mAuthTime + Long.parseLong(mSNSExpires) * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        snsAccount.setExpireDate(new Date(expireDate));
        if (mSafeLoginMode) {
            mLoginRequest.requestId = BTEngine.singleton().getUserMgr().loginBySns(snsAccount, true);
        }else {
            mLoginRequest.requestId = BTEngine.singleton().getUserMgr().loginBySns(snsAccount, false);
        }
    }

    /**
     * Serializes the whole info object to JSON and copies selected fields, skipping empty strings
     * so that the DTO keeps its defaults. A null input gives null, and loginBySns2 then sends no
     * detail.
     */
    private SnsUserDetail toSnsUserDetail(SNSUserDetail snsUserDetail) {
        if (snsUserDetail == null) {
            return null;
        }
        SnsUserDetail userDetail = new SnsUserDetail();
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(snsUserDetail);
        userDetail.setJsonData(json);
        userDetail.setType(snsUserDetail.getType());

        if (!TextUtils.isEmpty(snsUserDetail.getUnionid()))
            userDetail.setUnionID(PwdMaker.encode(snsUserDetail.getUnionid()));

        if (!TextUtils.isEmpty(snsUserDetail.getOpenId()))
            userDetail.setOpenID(snsUserDetail.getOpenId());

        if (!TextUtils.isEmpty(snsUserDetail.getScreenName()))
            userDetail.setNickName(snsUserDetail.getScreenName());

        if (!TextUtils.isEmpty(snsUserDetail.getAvatar()))
            userDetail.setAvatarUrl(snsUserDetail.getAvatar());

        if (!TextUtils.isEmpty(snsUserDetail.getProvince()))
            userDetail.setProvince(snsUserDetail.getProvince());

        if (!TextUtils.isEmpty(snsUserDetail.getCity()))
            userDetail.setCity(snsUserDetail.getCity());

        // "m" maps to 1, "f" to 2, and anything else, including empty or null, to 0.
        if (!TextUtils.isEmpty(snsUserDetail.getGender())){
            if (snsUserDetail.getGender().equals("m"))
                userDetail.setGender(1);
            else if (snsUserDetail.getGender().equals("f"))
                userDetail.setGender(2);
            else
                userDetail.setGender(0);
        }else{
            userDetail.setGender(0);
        }


        return userDetail;
    }

    /**
     * The result code is not inspected. Unless the login was cancelled in the meantime, login
     * continues with type 1 whatever loginType was; after a cancel, only the dialog is hidden.
     */
    private void fetchSinaUserInfo(final int loginType){
        BTEngine.singleton().getAgencySNS().getSinaUserInfo(mSNSUid, loginType, new AgencySNS.OnSinaGetUserInfoListener() {
            @Override
            public void onGetUserInfo(int result) {
                if (!mLoginRequest.cancelled) {
                    loginBySns2(1);
                }else {
                    hideWaitDialog();
                }
            }
        });
    }

    /**
     * Sets the same fields as loginWithSina, but fetches user info only when loginType is 1. For
     * any other value, this method ends with the dialog shown and no login request sent.
     */
    private void onQQLoginComplete(String token, String expires, String uid, final int loginType) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.requestId = 0;
        mLoginRequest.cancelled = false;
        mSNSToken = token;
        mSNSExpires = expires;
        mSNSUid = uid;
        mAuthTime = System.currentTimeMillis();
        showWaitDialog();
        if(loginType == 1){
            fetchQQUserInfo(loginType);
        }
    }

    /**
     * Subclass entry point once a WeChat token is known; the user-info fetch leads to loginBySns2
     * with type 4.
     */
    protected void onLoginWechatComplete(String token, String expires, String uid) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.requestId = 0;
        mLoginRequest.cancelled = false;
        mSNSToken = token;
        mSNSExpires = expires;
        mSNSUid = uid;
        mAuthTime = System.currentTimeMillis();
        showWaitDialog();
        fetchWechatUserInfo();

    }

    /**
     * The info string is ignored; login continues with type 2 unless cancelled.
     */
    private void fetchQQUserInfo(final int loginType){
        BTEngine.singleton().getAgencySNS().getQQUserInfo(loginType, new AgencySNS.onQQGetUserInfoListener() {
            @Override
            public void onGetUserInfo(String info) {
                if(!mLoginRequest.cancelled){
                    loginBySns2(2);
                } else {
                    hideWaitDialog();
                }
            }
        });
    }

    private void fetchWechatUserInfo(){
        BTEngine.singleton().getAgencySNS().getWechatUserInfo(mSNSToken, mSNSUid, new AgencySNS.onWechatPersonInfoGetListener() {
            @Override
            public void onInfoGet(boolean result) {
                if(!mLoginRequest.cancelled){
                    loginBySns2(4);
                } else {
                    hideWaitDialog();
                }
            }
        });
    }

    /**
     * Empty hook that requestWechatToken2 calls once per auth attempt.
     */
    protected void onTokenGetDone(boolean result, String token, String expires, String uid) {

    }

    /**
     * Marks the pair cancelled, so pending user-info callbacks hide the dialog instead of logging
     * in. Verify and register requests below are aborted through the baby manager instead.
     */
    protected void cancelLogin() {
        BTEngine.singleton().getUserMgr().cancelRequest(mLoginRequest.requestId);
        mLoginRequest.requestId = 0;
        mLoginRequest.cancelled = true;
    }

    protected void cancelVerify() {
        BTEngine.singleton().getBabyMgr().cancelRequest(mVerifyRequest.requestId);
        mVerifyRequest.requestId = 0;
        mVerifyRequest.cancelled = true;
    }

    protected void cancelRegister() {
        BTEngine.singleton().getBabyMgr().cancelRequest(mRegisterRequest.requestId);
        mRegisterRequest.requestId = 0;
        mRegisterRequest.cancelled = true;
    }

    private void registerWeixinReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin_broadcast_action");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWeixinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWeixinReceiver, filter);
        }
    }

    private void unregisterWeixinReceiver(){
        unregisterReceiver(mWeixinReceiver);
    }

    private BroadcastReceiver mWeixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra defaults to errcode_unknown, so only an explicit success
            // value passes the auth code on.
            int data = intent.getIntExtra(
                    "weixin_broadcast_result",
                    R.string.errcode_unknown);
            if(data == R.string.errcode_success){
                String code = intent.getStringExtra(
                        "weixin_auth_code");
                requestWechatToken2(code);
            }
        }
    };
}
