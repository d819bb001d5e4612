/*
 * Shows a remembered account's avatar and phone number and lets the user sign in with either a
 * password or an SMS verification code, reporting every action to an OnSignInClickListener. The
 * inputPwd flag picks the active input: toggling clears both fields and slides one container out
 * and the other in, and the login tap checks the active input before calling onLogin. A 60-second
 * resend countdown runs as a runnable re-posted on the shared application handler and is started
 * and stopped through the public count methods. The avatar comes from a cache file on disk if one
 * exists, and otherwise from an asynchronous SimpleImageLoader request, with a gender-based
 * default image on failure.
 */
package com.dw.btime.login.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.Config;
import com.dw.btime.login.utils.OnSignInClickListener;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/**
 * @see #setAvatar(String, String, long, String)
 * @see #setPhone(String, String)
 */
public class SignInRememberedView extends RelativeLayout {

    /**
     * Null until setOnSignInClickListener is called, and every callback site checks it, so taps
     * before then only show tips or do nothing.
     */
    private OnSignInClickListener listener;
    /**
     * True means password mode and false means verification-code mode. It decides which field the
     * login tap validates, the type passed to onLogin, and which container toggleSwitchType slides
     * in.
     */
    private boolean inputPwd;

    private ImageView avatarView;
    private EditText pwdEdit;

    private MonitorTextView moreOptionsView;
    private MonitorTextView switchTypeView;
    private MonitorTextView phoneText;
    private MonitorTextView recheckView;

    private RelativeLayout verifyContainer;
    private RelativeLayout pwdContainer;
    private ImageView verifyClearView;
    private ImageView pwdClearView;
    private EditText verifyEdit;

    private Button loginButton;

    /**
     * Kept exactly as passed to setPhone, possibly with a leading "+". Callers see it with "+"
     * removed.
     */
    private String areaCode;
    private String phoneNum;

    /**
     * The avatar load still in flight, kept so a later cache hit can cancel it before it
     * overwrites the image. showAvatar clears it when the load reports.
     */
    private BitmapRequest avatarRequest;

    public SignInRememberedView(Context context) {
        this(context, null);
    }

    public SignInRememberedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInRememberedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = 21)
    public SignInRememberedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // 默认输入密码
        inputPwd = true;
        // With attachToRoot true, the layout's children become direct children of this
        // RelativeLayout, so the findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.view_sign_in_remembered, this, true);

        avatarView = findViewById(R.id.iv_sign_in_avatar);

        phoneText = findViewById(R.id.tv_sign_in_phone);
        moreOptionsView = findViewById(R.id.tv_sign_in_more_options);
        switchTypeView = findViewById(R.id.tv_sign_in_switch_type);

        pwdContainer = findViewById(R.id.ll_sign_in_pwd_input_container);
        pwdClearView = findViewById(R.id.iv_sign_in_pwd_clear);
        pwdEdit = findViewById(R.id.et_sign_in_pwd);

        verifyContainer = findViewById(R.id.ll_sign_in_input_verify_container);
        verifyEdit = findViewById(R.id.et_sign_in_verify_code);
        recheckView = findViewById(R.id.tv_sign_in_repull);
        verifyClearView = findViewById(R.id.iv_sign_in_verify_clear);

        loginButton = findViewById(R.id.btn_sign_in_login);

        // Runs after every lookup above, because it dereferences those fields without null checks.
        setListeners();
    }

    private void setListeners() {
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pwdEdit == null) {
                    return;
                }
                if (pwdClearView == null) {
                    return;
                }

                // The clear icon is visible only while the field has text. Tapping it sets the
                // text to "", which fires this watcher again and hides the icon.
                if (!TextUtils.isEmpty(s)) {
                    pwdClearView.setVisibility(VISIBLE);
                } else {
                    pwdClearView.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Every clickable child shares one listener, which branches on the view id.
        switchTypeView.setOnClickListener(clickListener);

        loginButton.setOnClickListener(clickListener);

        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (verifyEdit == null) {
                    return;
                }
                if (verifyClearView == null) {
                    return;
                }

                if (!TextUtils.isEmpty(s)) {
                    verifyClearView.setVisibility(VISIBLE);
                } else {
                    verifyClearView.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        moreOptionsView.setOnClickListener(clickListener);
        recheckView.setOnClickListener(clickListener);
        pwdClearView.setOnClickListener(clickListener);
        verifyClearView.setOnClickListener(clickListener);

        // A touch anywhere on the panel hides the keyboard.
        setOnTouchListener(touchListener);
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getAreaCode() {
        // For example "+852" becomes "852", and a null or empty code becomes "".
        return TextUtils.isEmpty(areaCode) ? "" : areaCode.replace("+", "");
    }

    public boolean isInputPwd() {
        return inputPwd;
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftInput();
            // Returning false leaves the touch unconsumed, so normal dispatch to the panel
            // continues.
            return false;
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sign_in_more_options:
                    if (listener != null) {
                        listener.onOptions();
                    }
                    break;

                case R.id.iv_sign_in_pwd_clear:
                    pwdEdit.setText("");
                    break;

                case R.id.iv_sign_in_verify_clear:
                    verifyEdit.setText("");
                    break;

                case R.id.tv_sign_in_switch_type:
                    toggleSwitchType();
                    break;

                case R.id.tv_sign_in_repull:
                    // Needs a known phone number. The countdown is not started here;
                    // startCountIfNotCounting does that.
                    if (listener != null && !TextUtils.isEmpty(phoneNum)) {
                        String areaCode = TextUtils.isEmpty(SignInRememberedView.this.areaCode) ?
                                "" : SignInRememberedView.this.areaCode.replace("+", "");
                        listener.onSendSms(phoneNum, areaCode);
                    }
                    break;

                case R.id.btn_sign_in_login:
                    // Logged on every login tap before any check, so rejected attempts are counted
                    // too, tagged with the current mode.
                    AliAnalytics.logAppMonitor("Login_Enter",
                            "Login_Fast",
                            inputPwd ?
                                    "Sns_Type_Phone" :
                                    "Sns_Type_Code");

                    // Without a phone number from setPhone, the attempt stops with an error tip.
                    if (TextUtils.isEmpty(phoneNum)) {
                        CommonUI.showTipInfo(getContext(), R.string.err_user_invalid_account_pwd, 0);
                        break;
                    }

                    String input;
                    if (inputPwd) {
                        input = pwdEdit.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            CommonUI.showTipInfo(getContext(), R.string.str_sign_in_please_input_pwd, 0);
                            break;
                        } else if (input.length() < 6) {
                            if (listener != null) {
                                String areaCode = TextUtils.isEmpty(SignInRememberedView.this.areaCode) ?
                                        "" : SignInRememberedView.this.areaCode.replace("+", "");
                                listener.onPasswordsInvalid(phoneNum, areaCode);
                            }
                            break;
                        }
                    } else {
                        input = verifyEdit.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            CommonUI.showTipInfo(getContext(), R.string.str_sign_in_please_input_verify_code, 0);
                            break;
                        }
                    }

                    // At this point input is non-empty, and in password mode it is at least 6
                    // characters long.
                    if (listener != null) {
                        // 12: 密码登录, 21: 验证码登录
                        int type = inputPwd ? 12 : 21;
                        listener.onLogin(type, phoneNum, input, getAreaCode());
                    }
                    break;
            }
        }
    };

    private void toggleSwitchType() {
        if (inputPwd) {
            switchToVerifyInput();
        } else {
            switchToPwdInput();
        }
    }

    /**
     * Both fields are cleared so text typed in one mode does not carry over to the other. The flag
     * flips right away, not when the slide finishes, so a login tap during the animation already
     * uses the new mode.
     */
    private void switchToPwdInput() {
        logLoginEvent("Login_Fast", "Click_Secret");

        pwdEdit.setText("");
        verifyEdit.setText("");

        switchTypeView.setText(R.string.str_sign_in_with_verify_code);
        swapViews(verifyContainer, pwdContainer);
        inputPwd = true;
    }

    /**
     * Public, so the host can force code mode. It mirrors switchToPwdInput, with the containers in
     * the opposite roles.
     */
    public void switchToVerifyInput() {
        logLoginEvent("Login_Fast", "Click_Code");

        pwdEdit.setText("");
        verifyEdit.setText("");

        switchTypeView.setText(R.string.str_sign_in_with_pwd);
        swapViews(pwdContainer, verifyContainer);
        inputPwd = false;
    }

    public boolean isSendSmsEnable() {
        // setRecheckBtnState changes enabled and clickable together, so this is false for the
        // whole countdown.
        return recheckView != null && recheckView.isEnabled() &&
                recheckView.isClickable();
    }

    private void swapViews(final View outView, final View inView) {
        if (outView == null || inView == null) {
            return;
        }
        // The outgoing view slides left from 0 to minus its own width, and the incoming view
        // slides from plus its width to 0, entering from the right. If a view is not laid out yet
        // its width is 0, so it does not move.
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(outView, "translationX", 0, -outView.getWidth());
        outAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The switch control is disabled while the slide runs so a second toggle cannot
                // start overlapping animators. Each animator turns it back on when it ends.
                outView.setEnabled(false);
                switchTypeView.setEnabled(false);
                outView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The outgoing view ends INVISIBLE rather than GONE, so it keeps its layout space.
                outView.setVisibility(INVISIBLE);
                outView.setEnabled(true);
                switchTypeView.setEnabled(true);
                if (animation != null) {
                    // New animators are built on every swap, and dropping the listeners at the end
                    // releases their references to the views.
                    animation.removeAllListeners();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation != null) {
                    animation.removeAllListeners();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Both animators run for 330 ms, so the two containers move in step.
        outAnimator.setDuration(330);

        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(inView, "translationX", inView.getWidth(), 0);
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                switchTypeView.setEnabled(false);
                inView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                inView.setVisibility(VISIBLE);
                switchTypeView.setEnabled(true);
                if (animation != null) {
                    animation.removeAllListeners();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation != null) {
                    animation.removeAllListeners();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        inAnimator.setDuration(330);

        inAnimator.start();
        outAnimator.start();
    }

    /**
     * Seconds left on the resend timer, shown in the disabled label, reset to 60 by stopCountDown.
     * The counting flag stops a second countdown from starting while one runs.
     */
    private int countDown = 60;
    private boolean counting;

    private void setRecheckBtnState(boolean enable) {
        if (recheckView != null) {
            recheckView.setEnabled(enable);
            recheckView.setClickable(enable);

            if (!enable) {
                // Disabled state shows the countdown in color G4 with the current countDown value.
                // Enabled state restores color G3 and the plain resend text.
                recheckView.setTextColor(getResources().getColor(R.color.G4));
                recheckView.setText(getResources()
                        .getString(R.string.str_recheck_conut_down, countDown));
            } else {
                recheckView.setTextColor(getResources().getColor(R.color.G3));
                recheckView.setText(R.string.str_recheck);
            }
        }
    }

    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            // Trace: the start shows 60, the first run one second later drops it to 59, and so on.
            // When a run finds 1, the control is re-enabled and reset, so the countdown lasts
            // about 60 seconds in all.
            if (countDown <= 1) {
                setRecheckBtnState(true);
                stopCountDown();
            } else {
                decrementCountDown();
                updateCountDownText();
                // The runnable re-posts itself once per second. removeCallbacks in stopCountDown
                // drops any pending post, which ends the chain.
                MyApplication.mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void startCountDown() {
        // Set before posting so that stopCountIfCounting, called at any time, sees the countdown
        // as running.
        counting = true;
        MyApplication.mHandler.postDelayed(countDownRunnable, 1000);
    }

    private void stopCountDown() {
        counting = false;
        MyApplication.mHandler.removeCallbacks(countDownRunnable);
        countDown = 60;
    }

    private void decrementCountDown() {
        countDown -= 1;
    }

    private void updateCountDownText() {
        if (recheckView != null) {
            recheckView.setText(getResources()
                    .getString(R.string.str_recheck_conut_down, countDown));
        }
    }

    /**
     * Does nothing when no countdown is running, so it is safe to call more than once. Otherwise
     * it cancels the timer, resets it to 60 and re-enables the resend control.
     */
    public void stopCountIfCounting() {
        if (!counting) {
            return;
        }

        stopCountDown();
        setRecheckBtnState(true);
    }

    public void startCountIfNotCounting() {
        if (counting) {
            return;
        }

        // countDown is 60 here, because it starts at 60 and every stop resets it, so the disabled
        // label first shows 60.
        startCountDown();
        setRecheckBtnState(false);
    }

    /**
     * 显示头像
     *
     * @param avatar         头像的FileData字符串 或者是直接的网络图片地址
     * @param localAvatarStr 本地头像文件路径
     * @param snsId          用于生成网络头像的缓存文件名
     * @param gender         性别
     */
    public void setAvatar(String avatar, String localAvatarStr, long snsId, String gender) {
        // With no image view, or neither an avatar nor a local path, the gender default is shown
        // and nothing is loaded.
        if (avatarView == null ||
                (TextUtils.isEmpty(localAvatarStr) && TextUtils.isEmpty(avatar))) {
            showAvatar((Bitmap) null, gender);
            return;
        }

        loadAvatar(avatar, localAvatarStr, snsId, gender);
    }

    private void loadAvatar(String avatar, String localAvatarStr, long snsId, final String gender) {
        // Loading is driven only by avatar, so a local path given with an empty avatar still ends
        // in the default image.
        if (TextUtils.isEmpty(avatar)) {
            showAvatar((Bitmap) null, gender);
            return;
        }
        int w = getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
        int h = getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);

        // Creates the directory first, because cache paths for direct URLs are built inside it.
        File file = new File(Config.getSnsFilePath());
        if (!file.exists()) {
            file.mkdirs();
        }

        String cache = null;
        String url = null;
        // Any string containing "http" is used as a direct URL. Its cache name is the MD5 of snsId
        // concatenated with the URL, so snsId 42 hashes "42" followed by the URL. If hashing
        // fails, the name falls back to "<snsId>.jpg".
        if (avatar.contains("http")) {
            url = avatar;
            String md5 = null;
            try {
                MD5Digest md5Digest = new MD5Digest();
                md5 = md5Digest.md5crypt(snsId + avatar);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(md5)) {
                cache = Config.getSnsFilePath() + File.separator + snsId + ".jpg";
            } else {
                cache = Config.getSnsFilePath() + File.separator + md5 + ".jpg";
            }
        } else {
            // Otherwise avatar is parsed as FileData. A string that cannot be parsed returns
            // without touching the current image. getFitInImageUrl supplies the URL in slot 0 and
            // the cache path in slot 1.
            FileData fd = FileDataUtils.createFileData(avatar);
            if (fd == null) {
                return;
            }
            String[] urls = ImageUrlUtil.getFitInImageUrl(fd, w, h, true, true);
            if (urls != null) {
                url = urls[0];
                cache = urls[1];
            }
        }

        // The local path is used only when no cache path could be worked out from the avatar.
        if (TextUtils.isEmpty(cache)) {
            cache = localAvatarStr;
        }

        if (!TextUtils.isEmpty(cache)) {
            File cacheFile = new File(cache);
            // On a cache hit, a running network load is cancelled so it cannot replace this image
            // later. The file is then decoded right away at the avatar size.
            if (cacheFile.exists()) {
                if (avatarRequest != null && avatarRequest.isRunning()) {
                    avatarRequest.setCancelled(true);
                    avatarRequest = null;
                }
                try {
                    if (avatarView != null) {
                        Bitmap bmp = BTBitmapUtils.loadFitOutBitmap(cache, w, h, true);
                        if (bmp != null) {
                            avatarView.setImageBitmap(bmp);
                        } else if (!TextUtils.isEmpty(gender)) {
                            // Only Utils.isMan selects the male default. "f", any other value and
                            // an empty gender all get the female default.
                            if (Utils.isMan(gender)) {
                                avatarView.setImageResource(R.drawable.ic_relative_default_m);
                            } else if ("f".equals(gender)) {
                                avatarView.setImageResource(R.drawable.ic_relative_default_f);
                            } else {
                                avatarView.setImageResource(R.drawable.ic_relative_default_f);
                            }
                        } else {
                            avatarView.setImageResource(R.drawable.ic_relative_default_f);
                        }
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // On a cache miss the image is fetched asynchronously at the avatar size. Both success and
        // error go through showAvatar.
        BitmapRequest request =
                SimpleImageLoader.with(this)
                        .load(url)
                        .fitOut(w, h);

        request.into(new ITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap result, int loadFrom) {
                showAvatar(result, gender);
            }

            @Override
            public void loadPlaceholder(Drawable placeHolder, int loadFrom) {
            }

            @Override
            public void loadError(Drawable errorHolder, int loadFrom) {
                showAvatar((Bitmap) null, gender);
            }
        });

        // Stored so a later call that hits the cache can cancel this load.
        avatarRequest = request;
    }

    private void showAvatar(Bitmap bmp, String gender) {

        // Clearing it marks that no avatar load is in flight any more.
        avatarRequest = null;

        if (bmp != null) {
            if (avatarView != null) {
                avatarView.setImageBitmap(bmp);
            }
        } else {
            if (avatarView != null) {
                if (!TextUtils.isEmpty(gender)) {
                    if (Utils.isMan(gender)) {
                        avatarView.setImageResource(R.drawable.ic_relative_default_m);
                    } else {
                        avatarView.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }
    }

    /**
     * @param areaCode 电话区号，允许传空；为空或为 86 时不显示区号
     * @param phone    电话号码，不能为空
     */
    public void setPhone(@Nullable String areaCode, @NonNull String phone) {
        // An empty phone number is ignored, and the previous number and area code stay in place.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        this.areaCode = areaCode;
        this.phoneNum = phone;
        if (phoneText != null) {
            // An empty code or "86" shows the bare number. Any other code is prefixed, so "852"
            // and "12345678" display as "+852 12345678".
            if (TextUtils.isEmpty(this.areaCode)) {
                phoneText.setText(phone);
            } else if (this.areaCode.equals("86")) {
                phoneText.setText(phone);
            } else {
                phoneText.setText(String.format("+%s %s", areaCode, phone));
            }
        }
    }

    /**
     * Hides the keyboard for both fields, whichever one has focus, since only one container is
     * active at a time.
     */
    public void hideSoftInput() {
        if (pwdEdit != null) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), pwdEdit);
        }
        if (verifyEdit != null) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), verifyEdit);
        }
    }

    public void setOnSignInClickListener(@NonNull OnSignInClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a login event under the given key and value, passing null for the two remaining
     * arguments.
     */
    private static void logLoginEvent(String operationTypeKey,
                                      String operationTypeValue) {
        AliAnalytics.logLoginV3(operationTypeKey, operationTypeValue, null, null);
    }

}
