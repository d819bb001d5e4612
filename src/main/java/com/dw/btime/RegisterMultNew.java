/*
 * Collects a password and nickname, plus an optional avatar, to finish a phone-number
 * registration, then submits them through the engine's user manager. Phone, area code and
 * verification code come from Intent extras in onCreate. onCreate also requests a default avatar
 * URL; its reply, matched by request id, is downloaded into a cache file and drawn in the avatar
 * view. The outcome of "/user/reg" closes the page or shows an error. The avatarState field is
 * shared by the default-avatar loader and the user's own picked avatar. A user pick always wins
 * over a default image that arrives later.
 */
package com.dw.btime;

import android.app.Activity;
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
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.login.utils.LoginUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;

import java.io.File;

/**
 * Implements OnTouchListener so one handler can serve both input fields. It reveals each field's
 * hidden cursor on the first touch.
 */
public class RegisterMultNew extends BabyInfoBaseActivity implements View.OnTouchListener {
    private View rootView;
    private ImageView showPwdIv;
    private EditText pwdEt;
    private ImageView pwdClearIv;
    private EditText nicknameEt;
    private ImageView nicknameClearIv;
    private Button finishBtn;
    private boolean pwdVisible = false;
    private String phone;
    private String intelCode;

    private ImageView avatarIv;
    /**
     * Values of avatarState. AVATAR_DEFAULT means a default image is loading. AVATAR_USER means an
     * image is shown, either loaded or picked. AVATAR_SILENCE means the bundled fallback drawable
     * is shown.
     */
    private static final int AVATAR_DEFAULT = 1;
    private static final int AVATAR_USER = 2;
    private static final int AVATAR_SILENCE = 3;
    // stays 0 until loading of the default avatar starts
    private int avatarState = 0;
    private String defAvatarUrl;
    private String defAvatarPath;
    /**
     * Id of the pending default-avatar request. 0 means no reply should be accepted, and
     * takeAvatarDone resets it to 0 so a late reply cannot replace a picked avatar.
     */
    private int defAvatarRequestId = 0;

    /**
     * Agreement checkbox state, checked by default. register2 only looks at it when
     * showUnregisteredInfo is true.
     */
    private boolean serverAgreed = true;
    private boolean showUnregisteredInfo;
    private String verificationCode;

    /**
     * Caller kind, one of the S_FROM_ constants, defaulting to S_FROM_LOGIN when the extra is
     * absent. It decides whether the agreement row is shown.
     */
    private int from;
    public static final int S_FROM_LOGIN = 0;
    public static final int S_FROM_REGISTER_PHONE = 1;
    public static final int S_FROM_CODE_INPUT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BTStatusBarUtil.setDefaultScreenStatusBarColor(this, getResources().getColor(R.color.white), false);
        // These extras are passed unchanged into the register request; no check is made here that
        // they are present.
        phone = getIntent().getStringExtra("phone");
        intelCode = getIntent().getStringExtra("intel_code");
        verificationCode = getIntent().getStringExtra("verification_code");
        showUnregisteredInfo = getIntent().getBooleanExtra("should_show_unregistered_info", false);
        from = getIntent().getIntExtra("from", S_FROM_LOGIN);
        setContentView(R.layout.register_mult_new);
        rootView = findViewById(R.id.root);
        // Returning false lets the touch continue to child views while still dismissing both
        // keyboards.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboards();
                return false;
            }
        });

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }
        });
        BTViewUtils.updateLoginTitleBar(this, titleBar);

        TextView unregisteredRemindTv = findViewById(R.id.tv_unregistered_remind);
        finishBtn = findViewById(R.id.finish_btn);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Complete", null);
                boolean aleadySelect = false;
                // The picked avatar path is only passed on when the file still exists on disk;
                // otherwise the request goes out with a null avatar.
                if (!TextUtils.isEmpty(mAvatarFile) && new File(mAvatarFile).exists()) {
                    aleadySelect = true;
                }
                if (aleadySelect) {
                    register2(mAvatarFile);
                } else {
                    register2(null);
                }
            }
        });

        pwdEt = findViewById(R.id.pwd_et);
        pwdEt.setOnTouchListener(this);
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (pwdEt != null && !TextUtils.isEmpty(pwdEt.getText().toString())) {
                        if (pwdClearIv != null) {
                            pwdClearIv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (pwdClearIv != null) {
                        pwdClearIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the text. It is visible while there is text and hidden
                // when the field is emptied, including by the clear button below.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (pwdClearIv != null) {
                        pwdClearIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (pwdClearIv != null) {
                        pwdClearIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        pwdClearIv = findViewById(R.id.iv_pwd_clear);
        pwdClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdEt != null) {
                    pwdEt.setText("");
                }
            }
        });


        nicknameEt = findViewById(R.id.nickname_et);
        nicknameEt.setOnTouchListener(this);
        nicknameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Above 20 characters the text is shortened around the cursor position and written
                // back. That setText re-enters this watcher with the shortened text, and the
                // cursor is moved to the end.
                if (s != null && s.length() > 20) {
                    String str = Utils.afterBeyondMaxText(nicknameEt.getSelectionStart(), 20, s.toString());
                    nicknameEt.setText(str);
                    nicknameEt.setSelection(str.length());
                    CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_person_info_too_long);
                }
                if (!TextUtils.isEmpty(s.toString())) {
                    if (nicknameClearIv != null) {
                        nicknameClearIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (nicknameClearIv != null) {
                        nicknameClearIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        nicknameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (nicknameEt != null && !TextUtils.isEmpty(nicknameEt.getText().toString())) {
                        if (nicknameClearIv != null) {
                            nicknameClearIv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (nicknameClearIv != null) {
                        nicknameClearIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        nicknameClearIv = findViewById(R.id.iv_nickname_clear);
        nicknameClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nicknameEt != null) {
                    nicknameEt.setText("");
                }
            }
        });

        showPwdIv = findViewById(R.id.show_iv);
        showPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisible();
            }
        });
        avatarIv = findViewById(R.id.avatar_iv);
        TextView avatar_set_tip = findViewById(R.id.avatar_set_tip);
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Avatar", null);
                showAvatarSelectionDlg();
            }
        });
        avatar_set_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Avatar", null);
                showAvatarSelectionDlg();
            }
        });
        TextView serverTv2 = (TextView) findViewById(R.id.server_tv2);
        serverTv2.getPaint().setAntiAlias(true);
        serverTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterMultNew.this, Help.class);
                intent.putExtra("webview_url", "https://www.app.example/common/staticPage/policy");
                startActivity(intent);
            }
        });

        TextView serverTv4 = (TextView) findViewById(R.id.server_tv4);
        serverTv4.getPaint().setAntiAlias(true);
        serverTv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterMultNew.this, Help.class);
                intent.putExtra("webview_url", "https://www.app.example/common/staticPage/privacyPolicy");
                startActivity(intent);
            }
        });

        final ImageView serverStateIv = (ImageView) findViewById(R.id.server_state_iv);
        View serverView = findViewById(R.id.server_view);
        serverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverAgreed = !serverAgreed;
                if (serverAgreed) {
                    serverStateIv.setImageResource(R.drawable.ic_server_raw_square_selected);
                } else {
                    serverStateIv.setImageResource(R.drawable.ic_server_raw_square_unselected);
                }
            }
        });
        // Sets the reminder text and the agreement row from the extra. The block below can still
        // override the row's visibility based on the caller.
        if (showUnregisteredInfo) {
            serverView.setVisibility(View.VISIBLE);
            unregisteredRemindTv.setVisibility(View.VISIBLE);
        } else {
            serverView.setVisibility(View.GONE);
            unregisteredRemindTv.setVisibility(View.GONE);
        }
        // Example: from=1 or 2 hides the agreement row even if showUnregisteredInfo is true. In
        // that case serverAgreed stays at its default true, so register2 does not block.
        if (from == S_FROM_LOGIN) {
            if (LoginUtil.isRegisterPolicyPage()) {
                BTViewUtils.setViewGone(serverView);
            } else {
                BTViewUtils.setViewVisible(serverView);
            }
        } else if (from == S_FROM_REGISTER_PHONE || from == S_FROM_CODE_INPUT) {
            BTViewUtils.setViewGone(serverView);
        } else {
            BTViewUtils.setViewVisible(serverView);
        }
        // Runs after all views are bound because it touches showPwdIv, pwdEt and nicknameEt.
        resetPasswordVisibility();
        // The id returned here is compared against the "requestId" in the
        // "/commons/default/avatars/get" reply, so replies to other requests are ignored.
        defAvatarRequestId = BTEngine.singleton().getCommonMgr().requestDefAvatar();
    }

    /**
     * Starts with the closed-eye icon and hidden cursors. Cursors become visible only in onTouch
     * after a tap.
     */
    private void resetPasswordVisibility() {
        showPwdIv.setImageResource(R.drawable.ic_register_close);
        pwdVisible = false;
        pwdEt.setCursorVisible(false);
        nicknameEt.setCursorVisible(false);
    }

    private void register2(String avatar) {
        // Both values are trimmed. A password of spaces alone counts as empty, and "  abc12  "
        // counts as 5 characters and fails the 6-character minimum.
        String pwd = pwdEt.getText().toString().trim();
        String nickname = nicknameEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_pwd_empty);
            return;
        } else {
            if (pwd.length() < 6) {
                CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_pwd_too_short);
                return;
            }
        }
        if (TextUtils.isEmpty(nickname)) {
            CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_register_nick_hint);
            return;
        }
        // Checks run in order: password empty, password length, nickname empty, then agreement.
        // Only the first failure is shown, and nothing is sent.
        if (showUnregisteredInfo && !serverAgreed) {
            CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_qbb_server_raw5);
            return;
        }

        UserData data = new UserData();
        data.setPwd(pwd);
        data.setPhone(phone);
        data.setScreenName(nickname);
        data.setAreaCode(intelCode);
        // A default avatar URL, when one was received, is attached even when a picked avatar file
        // is also passed as the last argument.
        if (!TextUtils.isEmpty(defAvatarUrl)) {
            data.setAvatar(defAvatarUrl);
        }
        // The reply arrives as the "/user/reg" message handled in onRegisterMessageReceiver, which
        // hides the wait dialog opened next.
        BTEngine.singleton().getUserMgr().register(data, false, true,
                verificationCode, true, null, 0, avatar, false);
        showWaitDialog();
    }

    private void togglePasswordVisible() {
        if (pwdVisible) {
            showPwdIv.setImageResource(R.drawable.ic_register_close);
        } else {
            showPwdIv.setImageResource(R.drawable.ic_register_open);
        }
        // The icon is chosen from the old value, then the flag flips. Closed-eye therefore means
        // the text is masked.
        pwdVisible = !pwdVisible;
        applyPasswordInputType();
    }

    private void applyPasswordInputType() {
        if (pwdEt != null) {
            if (pwdVisible) {
                // The typeface is reset after each input type change so both modes use the same
                // default font.
                pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdEt.setTypeface(Typeface.DEFAULT);
            } else {
                pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdEt.setTypeface(Typeface.DEFAULT);
            }
            // Moves the cursor to the end after the input type change. The trimmed length is never
            // longer than the text, so for "abc " the cursor goes to index 3.
            String text = pwdEt.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                try {
                    pwdEt.setSelection(text.length());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes with RESULT_OK plus "back"=true, so the caller can tell a back-out from a successful
     * registration, which sets RESULT_OK without data.
     */
    private void exitPage() {
        hideKeyboards();
        Intent intent = new Intent();
        intent.putExtra("back", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public String getPageName() {
        return "Register_Phone_Complete";
    }

    /**
     * Back is consumed and routed through exitPage so the result carries the "back" flag instead
     * of the default cancel.
     */
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        switch (keyCoder) {
            case KeyEvent.KEYCODE_BACK: {
                exitPage();
                return true;
            }
        }
        return super.onKeyDown(keyCoder, event);
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN shows the cursor of the touched field. Returning false keeps the
        // EditText's own focus and cursor handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int viewId = v.getId();
            if (viewId == R.id.pwd_et) {
                pwdEt.setCursorVisible(true);
            } else if (viewId == R.id.nickname_et) {
                nicknameEt.setCursorVisible(true);
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboards();
    }

    private void hideKeyboards() {
        hideKeyboard(nicknameEt);
        hideKeyboard(pwdEt);
    }

    /**
     * Both receivers update fields of this activity. Registration output goes through
     * setResult/finish, and the default avatar goes through loadDefaultAvatar.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // The downloaded default avatar file is deleted on both success and failure once
                // the request completes.
                BTFileUtils.deleteFile(defAvatarPath);
                if (isMessageOK(msg)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    hideKeyboards();
                } else {
                    // Server error text is preferred; otherwise the numeric code in arg1 is passed
                    // to showError.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterMultNew.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterMultNew.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/commons/default/avatars/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                // Missing "requestId" reads as 0. A reply is accepted only when it matches the
                // stored non-zero id, e.g. stored 7 and reply 7.
                int requestId = bundle.getInt("requestId", 0);
                if (defAvatarRequestId == 0 || defAvatarRequestId != requestId)
                    return;
                if (BaseActivity.isMessageOK(message)) {
                    defAvatarUrl = bundle.getString("def_avatar_url");
                    loadDefaultAvatar();
                }
            }
        });
    }

    private void hideKeyboard(final TextView editText) {
        KeyBoardUtils.hideSoftKeyBoard(RegisterMultNew.this, editText);
    }

    private void loadDefaultAvatar() {
        if (!TextUtils.isEmpty(defAvatarUrl)) {
            int defSize = getResources().getDimensionPixelSize(R.dimen.def_user_head_width);
            int width = getResources().getDimensionPixelSize(R.dimen.def_user_head_width);

            // Makes sure the cache directory exists before the loader writes def_avatar.jpg into
            // it.
            File file = new File(Config.getFilesCachePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            // A path is only set for URLs containing "http". For other non-empty URLs the path
            // keeps its earlier value, which is null on first use, so no load starts and
            // avatarState stays unchanged.
            if (defAvatarUrl.contains("http")) {
                defAvatarPath = Config.getFilesCachePath() + File.separator + "def_avatar.jpg";
            }
            // Removes a previous copy so the loader downloads afresh instead of reusing an old
            // file.
            if (!TextUtils.isEmpty(defAvatarPath)) {
                File f = new File(defAvatarPath);
                if (f.exists()) {
                    f.delete();
                }
            }
            if (!TextUtils.isEmpty(defAvatarPath)) {
                File f = new File(defAvatarPath);
                if (f.exists()) {
                    f.delete();
                }
            }
            // avatarState is set to AVATAR_DEFAULT before loading so that showAvatar accepts the
            // result delivered to avatarTarget.
            if (!TextUtils.isEmpty(defAvatarPath)) {
                avatarState = AVATAR_DEFAULT;
                BTImageLoader.loadImage(RegisterMultNew.this, defAvatarUrl, defAvatarPath, 2, defSize, width, avatarTarget,
                        Request.generateRequestTag());
            }
        } else {
            // With no URL, the state is set so showAvatar is allowed to run, and it draws the
            // bundled fallback image.
            avatarState = AVATAR_DEFAULT;
            showAvatar(null);
        }
    }

    private void showAvatar(Bitmap bitmap) {
        // Only runs while a default load is pending. After a user pick (AVATAR_USER) or a finished
        // load, late results are dropped.
        if (avatarState != AVATAR_DEFAULT) return;
        try {
            if (bitmap != null) {
                if (avatarIv != null) {
                    avatarIv.setImageBitmap(BTBitmapUtils.getCircleCornerBitmap(bitmap, 0));
                }
                // A loaded default image ends in AVATAR_USER, so any further call returns at the
                // first check.
                avatarState = AVATAR_USER;
            } else {
                if (avatarIv != null) {
                    Bitmap bmpDef = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    avatarIv.setImageBitmap(BTBitmapUtils.getCircleCornerBitmap(bmpDef, 0));
                }
                // Failure and empty URL both end here with the fallback drawable, and the state
                // moves to AVATAR_SILENCE.
                avatarState = AVATAR_SILENCE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives the result of BTImageLoader.loadImage from loadDefaultAvatar. Success and error
     * both go through showAvatar, so the avatarState check applies to each.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int from) {
            setLoadedAvatar(resource, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int position) {
            showAvatar(null);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int from) {

        }

        public void setLoadedAvatar(Bitmap resource, int from) {
            showAvatar(resource);
        }
    };

    @Override
    protected void takeAvatarDone() {
        // Hook run after the user has chosen an avatar into mAvatarFile. It does nothing if the
        // path is empty or the file is gone.
        if (!TextUtils.isEmpty(mAvatarFile) && new File(mAvatarFile).exists()) {
            try {
                if (avatarIv != null) {
                    // Both sizes come from the same dimension, so the image is fitted into a
                    // square of def_user_head_width pixels before cropping to a circle.
                    int defSize = getResources().getDimensionPixelSize(R.dimen.def_user_head_width);
                    int width = getResources().getDimensionPixelSize(R.dimen.def_user_head_width);
                    Bitmap b = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, defSize, width, true);
                    if (b != null) {
                        try {
                            if (avatarIv != null) {
                                avatarIv.setImageBitmap(BTBitmapUtils.getCircleCornerBitmap(b, 0));
                            }
                            // Marking AVATAR_USER makes showAvatar ignore any default-avatar
                            // download still running.
                            avatarState = AVATAR_USER;
                            // Zeroing the id makes the default-avatar reply handler drop any reply
                            // still to come.
                            defAvatarRequestId = 0;
                            addLog("Set_Avatar", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (OutOfMemoryException omex) {
                omex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
