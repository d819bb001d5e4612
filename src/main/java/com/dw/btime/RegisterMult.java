/*
 * Runs the last step of phone sign-up: the user enters the SMS code, a password and a nickname,
 * can pick an avatar, and submits, which calls the user manager's register. onCreate reads the
 * phone, area code and layout choice from the intent, wires the views, starts a 60-second
 * countdown that keeps the resend link disabled, and requests a default avatar. The countdown is
 * driven by handler message 1, which reschedules itself each second and shares the static
 * countdownSeconds with setRepullEnabled and updateCountdownText2. Server replies arrive on three
 * message receivers: code sent, registration done and default avatar fetched. The avatarState
 * field decides whether a default avatar may still replace what is shown.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.identification.api.IIdentification;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;

import java.io.File;

/**
 * Also serves as the touch listener for the three input fields, so their cursors stay hidden until
 * the user first touches one.
 */
public class RegisterMult extends BabyInfoBaseActivity implements View.OnTouchListener{
    private Button finishBtn;
    private String phone;
    private String intelCode;
    private EditText nicknameEt;
    private EditText pwdEt;
    private EditText codeEt;

    private ImageView showPwdIv;
    private boolean pwdVisible = false;

    private TextView repullTv;

    private View rootView;

    /**
     * Avatar progress: 0 at start, 1 while the default avatar may still be applied, 2 once a
     * bitmap is shown, 3 once the fallback drawable is shown; showAvatar acts only in state 1.
     */
    private int avatarState = 0;
    private ImageView avatarIv;
    private String defAvatarUrl;
    /**
     * Id returned by requestDefAvatar; a reply is used only when this is non-zero and equal to the
     * reply's requestId, so setting it to 0 drops later replies.
     */
    private int defAvatarRequestId = 0;

    /**
     * Cache file the default avatar is downloaded to; it is deleted when the registration reply
     * arrives, whether it succeeded or failed.
     */
    private String defAvatarPath;

    /**
     * A value of 0 selects the register_mult2 layout, and any other value selects register_mult;
     * the intent default is 1.
     */
    private int registerUiCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = this.getIntent().getStringExtra("phone");
        intelCode = getIntent().getStringExtra("intel_code");
        registerUiCode = getIntent().getIntExtra("register_ui_code", 1);
        BTStatusBarUtil.setDefaultScreenStatusBarColor(this,
                getResources().getColor(R.color.white), false);
        if(registerUiCode == 0) {
            this.setContentView(R.layout.register_mult2);
        }else {
            this.setContentView(R.layout.register_mult);
        }

        rootView = findViewById(R.id.root);
        // Touching the background hides every soft keyboard; returning false leaves the event
        // unconsumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboards();
                return false;
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitWithResult();
            }
        });
        BTViewUtils.updateLoginTitleBar(this, titleBar);

        //build repull textview
        repullTv = (TextView) findViewById(R.id.repull_tv);
        // Disables the link and restarts the countdown before sending the request, so a second tap
        // cannot start another send while this one is in flight.
        repullTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Send_Sms", null);
                //进行提示等待网络反馈
                setRepullEnabled(false);
                startCountdown();
                showWaitDialog();
                //请求发送验证网络请求
                int validationCode = IIdentification.VALIDATION_PHONE_ALL;
                // The 3 passed here is the type that the code-send receiver filters on, so replies
                // for other kinds of request are ignored by this screen.
                BTEngine.singleton().getUserMgr().
                        acquireVertifyCode(phone, 3, validationCode, 0, intelCode);
            }
        });

        finishBtn = (Button) findViewById(R.id.finish_btn);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Complete", null);
                boolean localAvatarExist = false;
                // mAvatarFile comes from the base class; a path whose file no longer exists is
                // treated like no photo, and registration goes ahead without a local avatar.
                if(!TextUtils.isEmpty(mAvatarFile) && new File(mAvatarFile).exists()) {
                    localAvatarExist = true;
                }
                if(localAvatarExist) {
                    submitRegister(mAvatarFile);
                }else {
                    submitRegister(null);
                }
            }
        });

        pwdEt = (EditText) findViewById(R.id.pwd_et);
        pwdEt.setOnTouchListener(this);

        nicknameEt = (EditText) findViewById(R.id.nickname_et);
        nicknameEt.setOnTouchListener(this);

        nicknameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text longer than 20 characters is cut back by Utils.afterBeyondMaxText, and the
                // cursor is moved to the end. setText calls this watcher again, which does nothing
                // once the text is at most 20 characters long.
                if (editable != null && editable.length() > 20) {
                    String str = Utils.afterBeyondMaxText(nicknameEt.getSelectionStart(), 20, editable.toString());
                    nicknameEt.setText(str);
                    nicknameEt.setSelection(str.length());
                    CommonUI.showTipInfo(RegisterMult.this, R.string.str_person_info_too_long);
                }
            }
        });

        codeEt = (EditText) findViewById(R.id.code_et);
        codeEt.setOnTouchListener(this);

        showPwdIv = (ImageView) findViewById(R.id.show_iv);
        showPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePwdVisible();
            }
        });
        avatarIv = (ImageView) findViewById(R.id.avatar_iv);
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Avatar", null);
                showAvatarSelectionDlg();
            }
        });
        // Run once at launch: it resets the password toggle to hidden, hides all three cursors and
        // starts the resend countdown.
        updateCountdownText();
        defAvatarRequestId = BTEngine.singleton().getCommonMgr().requestDefAvatar();
    }

    private void updateCountdownText() {
        showPwdIv.setImageResource(R.drawable.ic_register_close);
        pwdVisible = false;
        pwdEt.setCursorVisible(false);
        nicknameEt.setCursorVisible(false);
        codeEt.setCursorVisible(false);
        setRepullEnabled(false);
        startCountdown();
    }

    /**
     * Checks the fields in order and stops at the first failure with a tip: code, then password,
     * then password length, then nickname. All values are trimmed, so for example the password "
     * abc12 " becomes "abc12", five characters, and is rejected as too short.
     */
    private void submitRegister(String avatarFile) {
        String code = codeEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString().trim();
        String nickName = nicknameEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            CommonUI.showTipInfo(RegisterMult.this, R.string.str_code_empty);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            CommonUI.showTipInfo(RegisterMult.this, R.string.str_pwd_empty);
            return;
        }
        if (pwd.length() < 6) {
            CommonUI.showTipInfo(RegisterMult.this, R.string.str_pwd_too_short);
            return;
        }

        if (TextUtils.isEmpty(nickName)) {
            CommonUI.showTipInfo(RegisterMult.this, R.string.str_register_nick_hint);
            return;
        }
        UserData userData = new UserData();
        userData.setPwd(pwd);
        userData.setPhone(phone);
        userData.setScreenName(nickName);
        userData.setAreaCode(intelCode);
        // The default avatar URL is sent only after the default-avatar reply has stored one.
        if(!TextUtils.isEmpty(defAvatarUrl)) {
            userData.setAvatar(defAvatarUrl);
        }
        BTEngine.singleton().getUserMgr().
                register(userData, false, true,
                        code, true, null,
                        0, avatarFile, true);
        // The wait dialog is closed by the /user/reg receiver.
        showWaitDialog();
    }

    private void togglePwdVisible() {
        if(pwdVisible) {
            showPwdIv.setImageResource(R.drawable.ic_register_close);
        }else {
            showPwdIv.setImageResource(R.drawable.ic_register_open);
        }
        // The icon is set from the old state before the flag flips, so open shows when the
        // password becomes visible.
        pwdVisible = !pwdVisible;
        updatePwdInputType();
    }

    private void updatePwdInputType() {
        if (pwdEt != null) {
            if (pwdVisible) {
                // Visible-password text is shown as plain characters; the typeface is set to
                // DEFAULT in both branches so the font does not change when the mode switches.
                pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdEt.setTypeface(Typeface.DEFAULT);
            } else {
                pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                pwdEt.setTypeface(Typeface.DEFAULT);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // trimmed text; any exception from setSelection is only logged.
            String ps = pwdEt.getText().toString().trim();
            if (!TextUtils.isEmpty(ps)) {
                try {
                    pwdEt.setSelection(ps.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with back=true, which tells the caller the user backed out. A successful
     * registration also returns RESULT_OK but with no data.
     */
    private void exitWithResult() {
        hideKeyboards();
        Intent data = new Intent();
        data.putExtra("back", true);
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same exit path as the title bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void hideWaitDialog () {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Shows the touched field's cursor on the first ACTION_DOWN; returning false lets the EditText
     * still take focus and open the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.pwd_et) {
                pwdEt.setCursorVisible(true);
            } else if (v.getId() == R.id.nickname_et) {
                nicknameEt.setCursorVisible(true);
            } else if (v.getId() == R.id.code_et) {
                codeEt.setCursorVisible(true);
            }
        }
        return false;
    }

    /**
     * While disabled, the link is grey and shows the seconds left; once enabled, it shows the
     * resend text in the title bar color.
     */
    private void setRepullEnabled(boolean enabled) {
        if(repullTv != null) {
            repullTv.setEnabled(enabled);
            repullTv.setClickable(enabled);
            if(!enabled) {
                repullTv.setTextColor(getResources().getColor(R.color.color_light_gray_c6c6c6));
                repullTv.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
            }else {
                repullTv.setTextColor(getResources().getColor(R.color.title_bar_bg));
                repullTv.setText(R.string.str_recheck);
            }
        }
    }

    private void decreaseCountdown () {
        countdownSeconds--;
    }

    private void updateCountdownText2() {
        if(repullTv != null) {
            repullTv.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
        }
    }

    /**
     * Schedules only the first tick; each later tick is scheduled by the handler callback itself.
     */
    private void startCountdown() {
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Drops any pending tick and resets the counter, so the next countdown starts again from 60.
     */
    private void stopCountdown() {
        handler.removeMessages(1);
        countdownSeconds = 60;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed before the handler is cleared, so no tick can run afterwards.
        if (handler != null) {
            stopCountdown();
            handler.removeCallbacksAndMessages();
            handler = null;
        }
        hideKeyboards();
    }

    private void hideKeyboards() {
        hideKeyboard(nicknameEt);
        hideKeyboard(codeEt);
        hideKeyboard(pwdEt);
    }

    /**
     * Static, so its value carries over between instances of this activity until stopCountdown
     * resets it to 60.
     */
    private static int countdownSeconds = 60;
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage msg) {
            if (msg.what == 1) {
                // Starting at 60, each tick counts down and shows 59, 58 and so on down to 1,
                // which takes 59 ticks. The 60th tick sees 1, re-enables the link and resets to
                // 60, about 60 seconds after the start.
                if (countdownSeconds == 1) {
                    setRepullEnabled(true);
                    stopCountdown();
                } else {
                    decreaseCountdown();
                    updateCountdownText2();
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            return true;
        }
    });

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Only replies with type 3 are handled; on failure the server's error text is shown when
        // present, and otherwise the code in arg1.
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int type = bundle.getInt("type", -1);
                if (type != 3) {
                    return;
                }
                hideWaitDialog();
                if (!isMessageOK(msg)) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterMult.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterMult.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // The downloaded default avatar file is no longer needed once registration has
                // answered, so it is removed before the result is checked.
                BTFileUtils.deleteFile(defAvatarPath);
                if (isMessageOK(msg)) {
                    // Success returns RESULT_OK with no extras, which the caller can tell apart
                    // from the back result of exitWithResult.
                    setResult(RESULT_OK);
                    finish();
                    hideKeyboards();
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterMult.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterMult.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/commons/default/avatars/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                // A zero id means the request was never made or was cancelled by picking a photo,
                // so the reply is ignored.
                if(defAvatarRequestId != 0 && defAvatarRequestId == requestId) {
                    if (isMessageOK(msg)) {
                        defAvatarUrl = data.getString("def_avatar_url");
                        loadDefaultAvatar();
                    }
                }
            }
        });
    }

    private void hideKeyboard(TextView te) {
        KeyBoardUtils.hideSoftKeyBoard(this, te);
    }

    /**
     * Routes image-loader callbacks to showAvatar: a loaded bitmap is shown, and a load error
     * shows the fallback drawable.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget() {
        @Override
        public void loadResult(Object result, int position) {
            showBitmapResult((Bitmap) result, position);
        }

        @Override
        public void loadError(Drawable errorDrawable, int position) {
            showAvatar(null);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int position) {

        }

        public void showBitmapResult(Bitmap bitmap, int position) {
            showAvatar(bitmap);
        }
    };

    /**
     * A non-empty URL is downloaded to the cache only when it contains "http", because otherwise
     * defAvatarPath is never set and no load starts. An empty URL shows the fallback drawable at
     * once.
     */
    private void loadDefaultAvatar() {
        if(!TextUtils.isEmpty(defAvatarUrl)) {
            // Both sizes read the same dimension, so the avatar is requested as a square.
            int dim = getResources().getDimensionPixelSize(R.dimen.def_user_head_width);
            int size = getResources().getDimensionPixelSize(R.dimen.def_user_head_width);
            File file = new File(Config.getFilesCachePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            if (defAvatarUrl.contains("http")) {
                defAvatarPath = Config.getFilesCachePath() + File.separator + "def_avatar.jpg";
            }
            if(!TextUtils.isEmpty(defAvatarPath)) {
                file = new File(defAvatarPath);
                // An older cached file is deleted first, so the loader writes a fresh copy of the
                // current URL.
                if(file.exists()) {
                    file.delete();
                }
            }
            if(!TextUtils.isEmpty(defAvatarPath)) {
                // Moving to state 1 just before the load lets the loader's result be shown by
                // showAvatar.
                avatarState = 1;
                BTImageLoader.loadImage(this, defAvatarUrl,
                        defAvatarPath, 2, dim, size, avatarTarget, Request.generateRequestTag());
            }
        } else {
            avatarState = 1;
            showAvatar(null);
        }
    }

    private void showAvatar(Bitmap bitmap) {
        // A result that arrives after the user picked a photo (state 2), or after another result
        // was already shown, is ignored.
        if(avatarState != 1) {
            return;
        }
        try {
            // A null bitmap shows the default drawable instead; either way the image is cropped
            // into a circle.
            if (bitmap != null) {
                if (avatarIv != null) {
                    avatarIv.setImageBitmap(
                            BTBitmapUtils.getCircleCornerBitmap(bitmap, 0));
                }
                avatarState = 2;
            } else {
                if (avatarIv != null) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_relative_default_f);
                    avatarIv.setImageBitmap(BTBitmapUtils.getCircleCornerBitmap(b, 0));
                }
                avatarState = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void takeAvatarDone() {
        // A picked photo is shown only if its file exists. Once shown, a pending default avatar is
        // no longer applied.
        if(!TextUtils.isEmpty(mAvatarFile) && new File(mAvatarFile).exists()) {
            try {
                if (avatarIv != null) {
                    int dim = getResources().getDimensionPixelSize(R.dimen.def_user_head_width);
                    int size = getResources().getDimensionPixelSize(R.dimen.def_user_head_width);
                    // Decodes the picked file scaled to the head size, so a large photo is not
                    // loaded at full resolution.
                    Bitmap avatarBitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, dim, size, true);
                    if(avatarBitmap != null) {
                        try {
                            if (avatarIv != null) {
                                avatarIv.setImageBitmap(
                                        BTBitmapUtils.getCircleCornerBitmap(avatarBitmap, 0));
                            }
                            addLog("Set_Avatar", null);
                            avatarState = 2;
                            defAvatarRequestId = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getPageName() {
        return "Register_Phone_Complete";
    }
}
