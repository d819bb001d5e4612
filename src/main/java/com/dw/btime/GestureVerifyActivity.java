/*
 * Shows a screen that re-checks the user's account by phone number or email and password, then
 * clears the stored gesture data. Sign-in calls verifyAccount on the user manager, and the result
 * comes back on the engine message looper under "/user/verify". A "forgot" list can send the user
 * to another screen, or log out and wait for "/user/logout". The listeners and the static launch
 * flag on GesturePWDUnlockActivity live from onCreate to onDestroy. Four boolean flags decide
 * whether onPause brings this screen straight back to the front.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.login.LoginByEmailActivity;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

public class GestureVerifyActivity extends Activity{
    private View rootView;

    /**
     * Set once verification succeeds. While this or any of the next three flags is true, onPause
     * does not relaunch the screen.
     */
    private boolean verified = false;
    /**
     * Set when any forgot-list item is picked, so leaving for the chosen screen is not undone by
     * onPause. It is cleared by a failed logout, by any result for request 112, and by a non-OK
     * result for request 170.
     */
    private boolean listActionTaken = false;
    /**
     * True only while AreaChoose (request 169) is open.
     */
    private boolean areaChoosing = false;
    /**
     * Set by the title bar back button just before finish, so the pause caused by finishing does
     * not relaunch the screen.
     */
    private boolean backPressed = false;

    private BTWaittingDialog waitDialog;

    private EditText usernameEditText;
    private EditText passwordEditText;
    @Override
    protected void attachBaseContext(Context newBase) {
        // The engine config wraps the base context before super attaches it, so this activity
        // resolves everything through the wrapped context.
        newBase = BTEngine.singleton().getConfig().wrapContext(newBase);
        super.attachBaseContext(newBase);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays true for this activity's lifetime and is reset in onDestroy.
        GesturePWDUnlockActivity.GESTURE_PWD_LAUNCHED = true;
        registerReceivers();
        // Must run before any showWaitDialog call, because show and hide do nothing while
        // waitDialog is null.
        initWaitDialog();
        GesturePWDUtils.setGesturePWDUnlockShow(true);

        setContentView(R.layout.gesture_verify);
        rootView = findViewById(R.id.root);
        // Returning false leaves the touch unconsumed, so child views still get it; the listener
        // only hides the keyboard.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(usernameEditText);
                return false;
            }
        });
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("");
        BTViewUtils.updateLoginTitleBar(this, titleBar);
        int unlockState = GesturePWDUtils.getGesturePWDUnlockState();
        // Only unlock state 1 gets a title-bar back button. In other states the system back key,
        // handled in onKeyUp, is the way out.
        if(unlockState == 1){
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    backPressed = true;
                    hideKeyboard(usernameEditText);
                    finish();
                }
            });
        }

        usernameEditText = (EditText) findViewById(R.id.et_username);
        passwordEditText = (EditText) findViewById(R.id.et_psw);
        areaCodeView = (MonitorTextView)findViewById(R.id.tv_area_code);
        areaCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAreaChoose();
            }
        });

        usernameEditText.requestLayout();
        TextView forgetCodeView = (TextView) findViewById(R.id.tv_forget_pwd);
        forgetCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(usernameEditText);
                // List positions follow the array order. Position 0 opens RegisterNew in
                // forget-code mode (request 112), 1 opens email login (request 170), and 2 logs
                // out and waits for "/user/logout".
                String[] problemStr = getResources().getStringArray(R.array.safe_login_problem);
                BTDialog.showListDialog(GestureVerifyActivity.this, R.string.str_prompt, problemStr, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        if(position == 0){
                            Intent intent = new Intent(GestureVerifyActivity.this, RegisterNew.class);
                            intent.putExtra("isfromforgetcode", true);
                            intent.putExtra("from_safe_login", true);
                            startActivityForResult(intent, 112);
                        }else if(position == 1){
                            Intent intent = new Intent(GestureVerifyActivity.this, LoginByEmailActivity.class);
                            intent.putExtra("from_safe_login", true);
                            startActivityForResult(intent, 170);
                        }else if(position == 2){
                            BTEngine.singleton().getUserMgr().logout(false);
                            showWaitDialog();
                        }
                        // Runs for every position, so the onPause relaunch stays off while the
                        // chosen screen or the logout is pending.
                        listActionTaken = true;
                    }
                });
            }
        });

        final View signinButton = findViewById(R.id.btn_signin);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before checking. For example, "  abc12 " becomes
                // "abc12", five characters, and fails the six-character minimum below.
                String username = usernameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                if (username.equals("")) {
                    CommonUI.showTipInfo(GestureVerifyActivity.this, R.string.error_welcome_invaild_username);
                    return;
                }
                // The username must pass either the email check or the phone-number check.
                if (!(RegexUtils.isValidEmail(username) || RegexUtils.isValidPhoneNum(username))) {
                    CommonUI.showTipInfo(GestureVerifyActivity.this, R.string.error_welcome_invaild_username);
                    return;
                }
                if (password.equals("") || password.length() < 6) {
                    CommonUI.showTipInfo(GestureVerifyActivity.this, R.string.err_user_invalid_account_pwd);
                    return;
                }
                showWaitDialog();
                hideKeyboard(usernameEditText);
                // areaCode stays null until an area is chosen. The trailing 1 matches the type
                // value that verifyListener filters on.
                BTEngine.singleton().getUserMgr().verifyAccount(username, password, areaCode, 1);
            }
        });
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when both raw, untrimmed fields are non-empty. The
                // password watcher below mirrors this check.
                if (TextUtils.isEmpty(s.toString())
                        || TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    signinButton.setEnabled(false);
                } else {
                    signinButton.setEnabled(true);
                }
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())
                        || TextUtils.isEmpty(usernameEditText.getText().toString())) {
                    signinButton.setEnabled(false);
                } else {
                    signinButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Kept as fields so the same instances can be unregistered. registerReceivers creates each one
     * only if it is null.
     */
    private BTMessageLooper.OnMessageListener verifyListener;
    private BTMessageLooper.OnMessageListener logoutListener;
    private void initWaitDialog(){
        if (null == waitDialog){
            waitDialog = new BTWaittingDialog(GestureVerifyActivity.this, true);
        }
    }
    private void registerReceivers() {
        if (verifyListener == null) {
            verifyListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // Messages whose type is not 1, including messages with no type (read as -1),
                    // are ignored and leave the wait dialog showing.
                    if (msg.getData().getInt("key_vertify_activity_type", -1) != 1) {
                        return;
                    }

                    hideWaitDialog();
                    if (ErrorCode.isOK(msg.arg1)) {
                        // verified must be set before the dialog, so the pause caused by leaving
                        // for the reset flow does not relaunch this screen.
                        verified = true;
                        showResetPasswordDialog();
                    } else {
                        CommonUI.showError(GestureVerifyActivity.this, msg.arg1);
                    }
                }
            };
        }
        BTEngine.singleton().getMessageLooper().registerReceiver("/user/verify", verifyListener);

        if(logoutListener == null){
            logoutListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    hideWaitDialog();
                    // On success the screen closes. On failure listActionTaken is cleared, so
                    // leaving the screen relaunches it again.
                    if (ErrorCode.isOK(msg.arg1)) {
                        finish();
                    } else {
                        listActionTaken = false;
                    }
                }
            };
        }
        BTEngine.singleton().getMessageLooper().registerReceiver("/user/logout", logoutListener);
    }
    private void unregisterReceivers() {
        if (verifyListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(verifyListener);
            // The reference is cleared so a later registerReceivers builds a fresh listener.
            verifyListener = null;
        }
        if (logoutListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(logoutListener);
            logoutListener = null;
        }
    }
    @SuppressLint("NewApi")
    private void showResetPasswordDialog() {
        AlertDialog.Builder builder;
        // The custom dialog style is used only from API 14. Older devices get the default builder
        // and no divider tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, R.style.custom_holo_dialog_alert);
        }
        else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.setting) + getString(R.string.str_lock_pwd_title));
        builder.setMessage(R.string.str_lock_app_view_pwd_reset_tip);
        // The dialog cannot be cancelled, so one of the two buttons must be pressed. Both buttons
        // clear the gesture data and finish.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_lock_app_view_pwd_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int unlockState = GesturePWDUtils
                        .getGesturePWDUnlockState();
                // In state 2 a new gesture is created right away in GesturePWDCreateActivity. In
                // any other state a reset-needed broadcast with true is sent instead.
                if (unlockState == 2) {
                    GesturePWDUtils.clearGestureData();
                    Intent intent = new Intent(GestureVerifyActivity.this, GesturePWDCreateActivity.class);
                    startActivity(intent);
                }else{
                    GesturePWDUtils.clearGestureData();
                    BTEngine.singleton().getBroadcastMgr().sendNeedResetGesturePwd(true);
                }
                finish();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int unlockState = GesturePWDUtils.getGesturePWDUnlockState();
                // Only state 1 also broadcasts reset-needed, with false. Other states just clear
                // the data.
                if (unlockState == 1) {
                    GesturePWDUtils.clearGestureData();
                    BTEngine.singleton().getBroadcastMgr().sendNeedResetGesturePwd(false);
                } else {
                    GesturePWDUtils.clearGestureData();
                }
                finish();
            }
        });
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Create and show are wrapped so any exception is only printed. The divider colour is
            // set in onShow, after the dialog is displayed.
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BTDialog.changeTitleDividerColor((AlertDialog)dialog);
                    }
                });
                dialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            builder.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static flag is cleared before the listeners are unregistered.
        GesturePWDUnlockActivity.GESTURE_PWD_LAUNCHED = false;
        unregisterReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With all four flags false, any pause relaunches this activity. REORDER_TO_FRONT brings
        // an existing instance of it forward. For example, pressing home before verifying brings
        // the screen straight back.
        if (!verified && !listActionTaken && !backPressed && !areaChoosing) {
            BTLog.d("GestureVerifyActivity", "onPause: ");
            Intent intent = new Intent(this, GestureVerifyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The unlock screen is marked as not shown, the home screen is opened, and the app
            // process is killed. The method returns false for every key.
            GesturePWDUtils.setGesturePWDUnlockShow(false);
            //进行模拟回到桌面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return false;
    }

    private void hideKeyboard(EditText editText){
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    private void startAreaChoose(){
        // Set before the launch so the pause that follows does not relaunch this screen. It is
        // cleared in onActivityResult.
        areaChoosing = true;
        Intent intent = new Intent(this, AreaChoose.class);
        startActivityForResult(intent, 169);
    }
    private String areaCode;
    private MonitorTextView areaCodeView;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Apart from clearing the flags that keep onPause quiet, any result other than
        // RESULT_OK is ignored, including for request 169.
        if (requestCode == 169) {
            areaChoosing = false;
        }
        if (requestCode == 112 || requestCode == 170) {
            // For request 112 the flag always ends false. For request 170 it stays true only on
            // RESULT_OK, which finishes this screen below.
            listActionTaken = resultCode == RESULT_OK && requestCode == 170;
        }
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case 169:
                areaChoosing = false;
                if(data != null){
                    // The extra is stored even when empty or null, and then sent with the next
                    // verifyAccount. The label is updated only when the value is non-empty.
                    areaCode = data.getStringExtra("intel_code");
                    if(!TextUtils.isEmpty(areaCode)){
                        areaCodeView.setBTText(getResources().getString(R.string.str_area_code, areaCode));
                    }
                }
                break;
            case 170:
                // A successful email login ends this screen.
                GestureVerifyActivity.this.finish();
                break;
        }
    }
    /**
     * Safe to call before initWaitDialog, since it does nothing while waitDialog is null.
     */
    protected void hideWaitDialog(){
        if (waitDialog != null){
            waitDialog.hideWaittingDialog();
        }
    }

    /**
     * Null-guarded like hideWaitDialog, so it does nothing before initWaitDialog has run.
     */
    protected void showWaitDialog(){
        if (waitDialog != null){
            waitDialog.showWaittingDialog(false);
        }
    }
}
