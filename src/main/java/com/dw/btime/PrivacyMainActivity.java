/*
 * A privacy settings screen with two actions: a gesture-lock row and a button that logs the
 * account out of all devices. The lock row works only when the account has a password, is bound,
 * and has a phone or an email. The password flag comes from the stored user, or, when that has
 * none, from a "/user/has/pwd" request whose answer sets hasPwd and accountBound. refreshLockState
 * turns these flags into lockEnabled and the row's look, and it runs again on each resume so
 * changes made on the gesture pages appear. Logging out of all devices goes through a confirm
 * dialog, a request, and a wait dialog that the response message closes.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.view.dialog.BTDialog;

public class PrivacyMainActivity extends BaseActivity implements View.OnClickListener{
    private TextView lockTitleText;
    private TextView lockStatusText;
    private View lockRow;
    /**
     * hasPwd and accountBound come from the stored password or the server's answer. lockEnabled is
     * derived from them in refreshLockState and decides what a click on the lock row does.
     */
    private boolean hasPwd = false;
    private boolean accountBound = false;
    private boolean lockEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserData userData = BTEngine.singleton().getConfig().getUser();
        setContentView(R.layout.privacy_main);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_more_privacy);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });
        TextView logoutAllTV = (TextView) findViewById(R.id.tv_logout_all);
        logoutAllTV.setOnClickListener(this);

        lockRow = findViewById(R.id.rl_lock);
        lockStatusText = (TextView) findViewById(R.id.tv_lock);
        lockTitleText = (TextView) findViewById(R.id.tv_lock_title);
        lockRow.setOnClickListener(this);
        // The row title starts in the disabled colour; refreshLockState changes it once the
        // password state is known.
        lockTitleText.setTextColor(getResources().getColor(R.color.textcolor_person_info_unenable));

        // A missing user is treated like an empty password, so the server is asked instead.
        String pwd = userData != null ? userData.getPwd() : "";
        if (!TextUtils.isEmpty(pwd)) {
            hasPwd = true;
            accountBound = true;
            refreshLockState();
        } else {
            BTEngine.singleton().getUserMgr().hasPwd(userData);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/user/has/pwd", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Success means a password exists and the account is bound. Error code 2016 means
                // a password exists but the account is not bound, which still leaves the lock
                // disabled. Any other failure means there is no password.
                if (isMessageOK(msg)) {
                    hasPwd = true;
                    accountBound = true;
                } else if (msg.arg1 == 2016) {
                    hasPwd = true;
                    accountBound = false;
                } else {
                    hasPwd = false;
                }
                refreshLockState();
            }
        });

        registerMessageReceiver("/user/logout/all/devices", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // The wait dialog closes on any response, but the success tip appears only when
                // the request succeeded.
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(PrivacyMainActivity.this, R.string.str_settings_logout_successfully);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Privacy_Main";
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLockState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_lock:
                // Without a gesture password, the user first goes to the guide (request 61), whose
                // successful result leads on to the settings page (request 62); with one, the
                // settings page opens directly.
                if (!lockEnabled) {
                    //未设置密码不可设置手势密码
                    CommonUI.showTipInfo(this, R.string.str_lock_pwd_unset_tip);
                } else {
                    if (TextUtils.isEmpty(GesturePWDUtils.getGesturePWD())) {
                        //先引导设置手势密码，然后跳转到冻结设置页面
                        Intent intent = new Intent(this, GesturePWDManualGuideActivity.class);
                        startActivityForResult(intent, 61);
                    } else {
                        //跳转到冻结设置页面
                        Intent intent = new Intent(this, GesturePWDSettingActivity.class);
                        startActivityForResult(intent, 62);
                    }
                }
                break;
            case R.id.tv_logout_all:
                // With no connection the click does nothing and shows no tip.
                if (BTNetWorkUtils.networkIsAvailable(this)) {
                    confirmLogoutAll();
                }
                break;
            default:
                break;
        }
    }

    private void confirmLogoutAll() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_privacy_logout_prompt,
                R.layout.bt_custom_hdialog, false, R.string.str_ok, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The request is sent first and the wait dialog shown after; the
                        // "/user/logout/all/devices" receiver hides the dialog.
                        BTEngine.singleton().getUserMgr().logoutAllDevice();
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns that are not RESULT_OK change nothing. For requests 60, 61 and 62, the status
        // text is redrawn from the stored gesture password as not set, on or off.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 60:
            case 62:
            case 61:
                if (lockStatusText != null) {
                    if (TextUtils.isEmpty(GesturePWDUtils.getGesturePWD())) {
                        lockStatusText.setText(R.string.str_lock_pwd_not_set);
                    } else if (GesturePWDUtils.isGesturePWDOpen()) {
                        lockStatusText.setText(R.string.str_lock_pwd_on);
                    } else {
                        lockStatusText.setText(R.string.str_lock_pwd_off);
                    }
                }
                // After the guide returns, the settings page opens so setup can continue; its
                // result comes back here as request 62.
                if (requestCode == 61) {
                    //未设置过手势密码，进入设置页面
                    Intent intent = new Intent(this, GesturePWDSettingActivity.class);
                    startActivityForResult(intent, 62);
                }
                break;
            default:
                break;
        }
    }

    private void refreshLockState() {
        // Without a password, only lockEnabled is cleared and the views are left as they are.
        if (!hasPwd) {
            lockEnabled = false;
            return;
        }
        UserData userData = BTEngine.singleton().getConfig().getUser();
        // For example, a bound account with an email but no phone is enabled, while a bound
        // account with neither stays disabled.
        lockEnabled = accountBound && userData != null
                && (!TextUtils.isEmpty(userData.getPhone())
                || !TextUtils.isEmpty(userData.getEmail()));
        if (lockEnabled) {
            if (lockTitleText != null) {
                lockTitleText.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
            }
            if (lockStatusText != null) {
                if (TextUtils.isEmpty(GesturePWDUtils.getGesturePWD())) {
                    lockStatusText.setText(R.string.str_lock_pwd_not_set);
                } else if (GesturePWDUtils.isGesturePWDOpen()) {
                    lockStatusText.setText(R.string.str_lock_pwd_on);
                } else {
                    lockStatusText.setText(R.string.str_lock_pwd_off);
                }
                Drawable rightDrawable = getResources().getDrawable(R.drawable.triangle);
                // setCompoundDrawables uses the drawable's own bounds, so the arrow is first sized
                // to its minimum width and height.
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                lockStatusText.setCompoundDrawables(null, null, rightDrawable, null);
            }
        } else {
            if (lockTitleText != null) {
                lockTitleText.setTextColor(getResources().getColor(R.color.textcolor_person_info_unenable));
            }
            if (lockStatusText != null) {
                lockStatusText.setText("");
                lockStatusText.setCompoundDrawables(null, null, null, null);
            }
            // When the lock cannot be used, the gesture password is also switched off through
            // GesturePWDUtils.
            GesturePWDUtils.setGesturePWDOpen(false);
        }
    }
}
