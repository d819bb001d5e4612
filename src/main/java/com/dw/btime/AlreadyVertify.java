/*
 * Shows the user who already owns the phone number or social account just verified, with their
 * avatar and screen name, and lets the person either claim that account or go another way. Extras
 * read in onCreate pick one of three modes: binding a social account, plain phone login, or phone
 * binding/modify. The login button sends a server request or opens RegisterFinish. Replies arrive
 * through the message receivers registered below, or through onActivityResult for request 115.
 * Those success paths end with RESULT_OK and finish(). The avatar is decoded from a local file
 * when one exists, otherwise downloaded, and a request tag makes sure only the latest download is
 * applied.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity for an already-verified account; the login request state (mState, mLoginRequest) and
 * the wait dialog come from LoginBaseActivity.
 */
public class AlreadyVertify extends LoginBaseActivity {
    /**
     * True when the caller is binding a phone; together with modify it moves the buttons from the
     * login path to the binding path.
     */
    private boolean fromBanding;
    /**
     * Social account kind when fromSnsBind is set: 1 uses SinaAccount, 2 QQAccount, 4
     * WeiXinAccount; any other value does nothing in the bind, label or clear branches.
     */
    private int snsType;
    private TextView userInfoText;
    private TextView bandText;
    private Button loginButton;
    private Button continueButton;
    private String avatarUrl;
    private String screenName;
    private String gender;
    /**
     * Id of the existing user; read with a default of 0, passed to bindSns and mixed into the
     * avatar cache file name.
     */
    private long uid;
    private String code;
    private String phone;
    private String intelCode;
    /**
     * 1 means the existing account has a password, so binding can continue on the server; any
     * other value sends the user to RegisterFinish instead.
     */
    private int existPwd;
    private boolean modify;
    /**
     * Social binding mode; it is checked before fromBanding and modify everywhere, so it overrides
     * both.
     */
    private boolean fromSnsBind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.already_vertify);
        // Extras must be read before the listeners and labels below, which branch on the mode
        // flags.
        readIntentExtras();
        userInfoText = (TextView)findViewById(R.id.tv_user_info);
        loginButton = (Button)findViewById(R.id.btn_login);
        bandText = (TextView)findViewById(R.id.tv_band);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds a SnsAccount from the token stored in Config for the current snsType; if
                // no stored account exists, account stays null and nothing is sent.
                if(fromSnsBind){
                    SnsAccount account=null;
                    if (snsType == 2) {
                        QQAccount qqAccount = BTEngine.singleton().getConfig().getQQAccount();
                        if (null != qqAccount) {
                            account = new SnsAccount();
                            long exp = 0;
                            try {
                                long authTime = qqAccount.getAuthTime();
                                // The expiry is parsed as seconds and added to the auth time, e.g.
                                // expires "7200" with authTime 1000 gives 7200*1000+1000 = 7201000
                                // ms; on a parse failure exp stays 0, so the date becomes the
                                // epoch.
                                exp = Long.parseLong(qqAccount.getExpires()) * 1000 + authTime;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            account.setExpireDate(new Date(exp));
                            account.setSnsToken(qqAccount.getToken());
                            account.setSnsUid(qqAccount.getUnionId());
                            account.setUid(BTEngine.singleton().getUserMgr().getUID());
                            account.setSnsType(snsType);
                        }

                    } else if (snsType == 4) {
                        WeiXinAccount wechatAccount = BTEngine.singleton().getConfig().getWechatAccount();
                        if (null != wechatAccount) {
                            account = new SnsAccount();
                            long exp = 0;
                            try {
                                long authTime = wechatAccount.getAuthTime();
                                exp = Long.parseLong(wechatAccount.getExpires()) * 1000 + authTime;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            account.setExpireDate(new Date(exp));
                            account.setSnsToken(wechatAccount.getToken());
                            account.setSnsUid(wechatAccount.getUnionid());
                            account.setUid(BTEngine.singleton().getUserMgr().getUID());
                            account.setSnsType(snsType);
                        }
                    }else if(snsType == 1){
                        SinaAccount sinaAccount = BTEngine.singleton().getConfig().getSinaAccount();
                        if (null != sinaAccount) {
                            account = new SnsAccount();
                            long exp = 0;
                            try {
                                // Unlike the other two kinds, the Sina expiry string is used
                                // directly as milliseconds, with no auth time added.
                                exp = Long.parseLong(sinaAccount.getExpires());
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            account.setExpireDate(new Date(exp));
                            account.setSnsToken(sinaAccount.getToken());
                            account.setSnsUid(sinaAccount.getUnionId());
                            account.setUid(BTEngine.singleton().getUserMgr().getUID());
                            account.setSnsType(snsType);
                        }
                    }
                    if(account!=null){
                        // The reply comes back on "/user/bind/sns", which hides the wait dialog
                        // and finishes or clears the stored account.
                        BTEngine.singleton().getUserMgr().bindSns(account,true,uid);
                        showWaitDialog();
                    }

                } else if(!fromBanding && !modify) {
                    // Plain login: state 1 and an uncancelled request id let the
                    // "/identification/phone/cert/code/login" receiver tell a live reply from one
                    // the user cancelled.
                    mState = 1;
                    mLoginRequest.cancelled = false;
                    mLoginRequest.requestId = BTEngine.singleton()
                            .getUserMgr()
                            .loginImmediately(phone, code,intelCode,false);
                    showWaitDialog();
                } else {
                    if (existPwd == 1) {
                        // Binding with an existing password continues on the server; its reply
                        // comes back on "/identification/phone/rebind".
                        mState = 10;
                        BTEngine.singleton().getUserMgr().continueBinding(code, phone, null, null, true,intelCode);
                        showWaitDialog();
                    } else {
                        // No password yet, so RegisterFinish takes over with the same phone and
                        // code, flagged as a rebind; its OK result is passed on through
                        // onActivityResult.
                        Intent intent = new Intent(AlreadyVertify.this, RegisterFinish.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("intel_code",intelCode);
                        intent.putExtra("code", code);
                        intent.putExtra("notme", true);
                        intent.putExtra("ismodify",modify);
                        intent.putExtra("frombanding",fromBanding);
                        intent.putExtra("rebind",true);
                        startActivityForResult(intent, 115);

                        Map<String, String> param = new HashMap<String, String>();
                        param.put("Type", "Verify Old User");
                        Flurry.logEvent("Register Percentage", param);
                    }
                }
            }
        });
        continueButton = (Button)findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromSnsBind){
                    // Cancelling a social bind throws away the stored account so it is not left
                    // half-bound in Config.
                    clearSnsAccount();
                    finish();
                } else {
                    if(!fromBanding && !modify ) {
                        // "Not me" on a plain login starts a new registration with the same
                        // verified phone; the result returns under request 115.
                        Intent intent = new Intent(AlreadyVertify.this, RegisterFinish.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("intel_code",intelCode);
                        intent.putExtra("code", code);
                        intent.putExtra("notme", true);
                        startActivityForResult(intent, 115);

                        Map<String, String> param = new HashMap<String, String>();
                        param.put("Type", "Verify New User");
                        Flurry.logEvent("Register Percentage", param);
                    } else {
                        // The "back" extra tells the caller that the user backed out, even though
                        // the result code is RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("back", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.WHITE);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitle(R.string.app_name);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // Back from the title bar matches onBackPressed: the stored social account is
                // cleared and a "back" result is returned.
                if(fromSnsBind){
                    clearSnsAccount();
                }
                Intent intent = new Intent();
                intent.putExtra("back", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Labels follow the same mode order as the click handlers, so the texts match what each
        // button will do.
        if(fromSnsBind){
            if (snsType == 2) {
                bandText.setText(getResources().getString(R.string.str_already_sns_bind_error, getResources().getString(
                        R.string.str_account_info_tencent)));
            }else if (snsType == 4) {
                bandText.setText(getResources().getString(R.string.str_already_sns_bind_error, getResources().getString(
                        R.string.str_account_info_wechat)));
            }else if (snsType == 1) {
                bandText.setText(getResources().getString(R.string.str_already_sns_bind_error, getResources().getString(
                        R.string.str_account_info_sina)));
            }
            loginButton.setText(getResources().getString(R.string.str_continue_banding));
            continueButton.setText(getResources().getString(R.string.str_cancel));
        } else if(!fromBanding && !modify){
            bandText.setText(getResources().getString(R.string.str_already_band));
            loginButton.setText(getResources().getString(R.string.str_its_me_login));
            continueButton.setText(getResources().getString(R.string.str_not_me_continue));
        } else {
            bandText.setText(getResources().getString(R.string.str_already_banding_error));
            loginButton.setText(getResources().getString(R.string.str_continue_banding));
            continueButton.setText(getResources().getString(R.string.str_cancel));
            titleBar.setBackgroundColor(Color.WHITE);
            titleBar.setBtLineVisible(false);
        }
        // Uses the avatar url, uid and gender read from the extras.
        loadAvatar(avatarUrl,uid,gender);
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            avatarUrl = intent.getStringExtra("avatar");
            screenName = intent.getStringExtra("screenName");
            gender = intent.getStringExtra("gender");
            uid = intent.getLongExtra("uid",0);
            code = intent.getStringExtra("code");
            phone = intent.getStringExtra("phone");
            intelCode = intent.getStringExtra("intel_code");
            existPwd = intent.getIntExtra("existPwd",0);
            fromBanding = intent.getBooleanExtra("frombanding", false);
            modify = intent.getBooleanExtra("ismodify", false);
            fromSnsBind = intent.getBooleanExtra("from_sns_bind",false);
            snsType = intent.getIntExtra("sns_type",0);
        }
    }

    /**
     * showAvatarBitmap also sets 3 when only a default picture is shown.
     */
    private int avatarState = 0;//0未绘制，1正在下载，2已下载
    /**
     * Newest image request tag; callbacks carrying any other tag are ignored, so an older download
     * cannot replace a newer avatar.
     */
    private int avatarRequestTag = 0;
    /**
     * Works out a remote url and a local cache path for the avatar. An http url is cached under
     * the hash of uid plus url, and any other string is turned into FileData and mapped by
     * ImageUrlUtil. The cached file is decoded when present, otherwise it is downloaded into that
     * path.
     */
    private void loadAvatar(String url, long uid, String gender) {
        avatarRequestTag = Request.generateRequestTag();
        if(!TextUtils.isEmpty(url)){
            int w = getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int h = getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            String imageUrl = null;
            String filePath = null;
            File file = new File(Config.getSnsFilePath());
            if(!file.exists()){
                // The cache directory has to exist before the loader can write the downloaded file
                // into it.
                file.mkdirs();
            }
            if(url.contains("http")) {
                String name = null;
                try {
                    MD5Digest md5Digest = new MD5Digest();
                    // Hashing uid with the url means the same picture url gives a different cache
                    // file for different users.
                    name = md5Digest.md5crypt(uid + url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                imageUrl = url;
                if(TextUtils.isEmpty(name)){
                    // Falls back to uid.jpg when the hash could not be made, e.g. uid 42 gives
                    // "42.jpg" in the cache directory.
                    filePath = Config.getSnsFilePath()+ File.separator+uid+".jpg";
                }else{
                    filePath = Config.getSnsFilePath()+ File.separator+name+".jpg";
                }
            } else {
                FileData fileData = FileDataUtils.createFileData(url);
                if(fileData == null){
                    // An unparseable value leaves the avatar area untouched, with no default
                    // picture.
                    return;
                }
                long fid = 0;
                if(fileData.getFid() != null){
                    fid = fileData.getFid();
                }
                // The first element is the url to fetch at the w by h fit size, the second the
                // local path it is stored under.
                String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, w, h, true);
                if(urls != null){
                    imageUrl = urls[0];
                    filePath = urls[1];
                }
            }
            if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
                // A file that has appeared while a download was pending counts as downloaded.
                if(avatarState == 1){
                    avatarState = 2;
                }
                try {
                    if (userInfoText != null) {
                        // Decodes at the head size and crops to a circle; if decoding fails, a
                        // default picture is chosen by gender instead.
                        Bitmap bm = BTBitmapUtils.loadFitOutBitmap(filePath, w, h, true);
                        if (bm != null) {
                            Drawable d = new BitmapDrawable(getResources(), BTBitmapUtils.getCircleCornerBitmap(bm,0));
                            setAvatarDrawable(d);
                        } else {
                            if (!TextUtils.isEmpty(gender)) {
                                // Only a male gender gets the male default; "f", unknown values
                                // and an empty gender all get the female one.
                                if (Utils.isMan(gender)) {
                                    setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_m));
                                } else if ("f".equals(gender)) {
                                    setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                                } else {
                                    setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                                }
                            } else {
                                setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                            }
                        }
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            }else{
                if(!TextUtils.isEmpty(filePath)){
                    // Marks the download as pending; the result is delivered to avatarTarget with
                    // the tag created at the start.
                    avatarState = 1;
                    BTImageLoader.loadImage(this, imageUrl, filePath,
                            2, w, h, avatarTarget, avatarRequestTag);
                }
            }
        }else{
            // No url at all: the state briefly becomes 1, and showAvatarBitmap then sets 3 with
            // the default picture.
            avatarState = 1;
            showAvatarBitmap(0,null,gender);
        }
    }

    /**
     * Loader callbacks for the avatar; each path checks the tag against avatarRequestTag before
     * touching the view.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int tag) {
            onAvatarLoaded(result, tag);
        }

        @Override
        public void loadError(Drawable errorDrawable, int tag) {
            // A failed download shows the gender default picture.
            if(avatarRequestTag == tag){
                showAvatarBitmap(0,null,gender);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int tag) {

        }

        public void onAvatarLoaded(Bitmap bitmap, int tag) {
            if(avatarRequestTag == tag){
                showAvatarBitmap(0,bitmap,gender);
            }
        }

    };

    /**
     * With a bitmap, shows it cropped to a circle and sets state 2; with null, shows the gender
     * default and sets state 3. The type argument is not read.
     */
    private void showAvatarBitmap(int type,Bitmap bitmap,String gender){
        if(bitmap!=null){
            try {
                if (userInfoText != null) {
                    Drawable d = new BitmapDrawable(getResources(), BTBitmapUtils.getCircleCornerBitmap(bitmap, 0));
                    setAvatarDrawable(d);
                }
            } catch (Exception e) {
                // A failure while cropping is only logged, but the state still becomes 2.
                e.printStackTrace();
            }
            avatarState = 2;
        } else {
            if (userInfoText != null) {
                if (!TextUtils.isEmpty(gender)) {
                    if (Utils.isMan(gender)) {
                        setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_m));
                    } else if ("f".equals(gender)) {
                        setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                    } else {
                        setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                    }
                } else {
                    setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                }
            }
            avatarState = 3;
        }
    }

    /**
     * The avatar sits above the screen name in one TextView, so the name text is set only along
     * with a picture.
     */
    private void setAvatarDrawable(Drawable d){
        userInfoText.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        userInfoText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.user_info_avator_padding));
        userInfoText.setText(screenName);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to the phone and code login started by the login button.
        registerMessageReceiver("/identification/phone/cert/code/login", new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message msg) {
                hideWaitDialog();
                // Clearing the request id and state means a repeated tap starts a fresh request.
                mLoginRequest.requestId = 0;
                mState = 0;
                if (isMessageOK(msg)) {
                    if (!mLoginRequest.cancelled) {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("Type", "qinbaobao account");
                        Flurry.logEvent("Login successfully", param);

                        // Success closes the screen with RESULT_OK for the caller.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The user cancelled while waiting, so the session that just arrived is
                        // marked logged out instead of being used.
                        BTEngine.singleton().getConfig().setLogout(true);
                    }

                } else {
                    // A server error text is preferred; otherwise the error code in arg1 is shown.
                    if(!TextUtils.isEmpty(getErrorInfo(msg))){
                        CommonUI.showError(AlreadyVertify.this,getErrorInfo(msg));
                    }else{
                        CommonUI.showError(AlreadyVertify.this,msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/identification/phone/rebind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Only rebind replies flagged as coming from this screen are handled; others are
                // left to other listeners.
                boolean isFromVertify = bundle.getBoolean("isFromVertify",false);
                if(!isFromVertify) return;
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if(!TextUtils.isEmpty(getErrorInfo(msg))){
                        CommonUI.showError(AlreadyVertify.this,getErrorInfo(msg));
                    }else{
                        CommonUI.showError(AlreadyVertify.this,msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/user/bind/sns",new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                // The reply reports which kind of account was bound; -1 if missing, which matches
                // no branch.
                int type = bundle
                        .getInt("sns_type", -1);
                Config config = BTEngine.singleton().getConfig();
                if (isMessageOK(msg)) {
                    if (type == 2) {
                        // When the matching state is 1, the stored account's token, expiry and
                        // auth time are copied into the auth info kept by Config.
                        if (Utils.getTencentState() == 1) {
                            com.dw.btime.engine.QQAccount tcAccount = config
                                    .getQQAccount();
                            if (null != tcAccount) {
                                QQAuthInfo info = new QQAuthInfo();
                                info.setToken(tcAccount.getToken());
                                info.setExpires(tcAccount.getExpires());
                                info.setAuthTime(tcAccount.getAuthTime());
                                info.setOpenId(tcAccount.getOpenId());
                                config.setQQAuthInfo(info);
                            }
                        }
                    } else if (type == 1) {
                        if (Utils.getSinaState() == 1) {
                            SinaAccount sinaAccount = config.getSinaAccount();
                            if (null != sinaAccount) {
                                SinaAuthInfo info = new SinaAuthInfo();
                                info.setToken(sinaAccount.getToken());
                                info.setExpires(sinaAccount.getExpires());
                                info.setAuthTime(sinaAccount.getAuthTime());
                                info.setSnsUid(sinaAccount.getUnionId());
                                config.setSinaAuthInfo(info);
                            }
                        }
                    } else if (type == 4) {
                        if (Utils.getWeiXinState() == 1) {
                            WeiXinAccount weixinAccount = config.getWechatAccount();
                            if (null != weixinAccount) {
                                WeiXinAuthInfo info = new WeiXinAuthInfo();
                                info.setToken(weixinAccount.getToken());
                                info.setExpires(weixinAccount.getExpires());
                                info.setAuthTime(weixinAccount.getAuthTime());
                                // The WeChat auth info stores the union id in its open id field.
                                info.setOpenId(weixinAccount.getUnionid());
                                config.setWeiXinAuthInfo(info);
                            }
                        }
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the stored account of that kind is dropped from Config, like
                    // clearSnsAccount does.
                    if (type == 2) {
                        config.setQQAccount(null);
                    } else if (type == 1) {
                        config.setSinaAccount(null);
                    } else if (type == 4) {
                        config.setWechatAccount(null);
                    }
                    CommonUI.showError(AlreadyVertify.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancel from RegisterFinish, keeps this screen
        // open.
        if(RESULT_OK != resultCode){
            return;
        }
        switch (requestCode) {
            case 115: {
                // Passes RegisterFinish's result data on to the caller unchanged.
                setResult(RESULT_OK,data);
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same result as the title bar back button.
        if(fromSnsBind){
            clearSnsAccount();
        }
        Intent intent = new Intent();
        intent.putExtra("back", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Removes the account of the current snsType from Config; types other than 1, 2 and 4 leave
     * Config unchanged.
     */
    private void clearSnsAccount() {
        Config config = BTEngine.singleton().getConfig();
        if (snsType == 2) {
            config.setQQAccount(null);
        } else if (snsType == 1) {
            config.setSinaAccount(null);
        } else if (snsType == 4) {
            config.setWechatAccount(null);
        }
    }
}
