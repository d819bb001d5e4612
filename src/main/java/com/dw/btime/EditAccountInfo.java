/*
 * Lets the signed-in user edit one account detail, chosen by the int extra "account_edit_type":
 * nickname, phone, email, changing or setting a password, or joining a baby's relatives with an
 * invite code. onCreate shows the one layout area that fits that type and routes the title bar's
 * right button to the matching submit method. Each submit method checks the input, starts an
 * engine request and shows a wait dialog. Replies arrive later through message receivers
 * registered by path; each one hides the dialog and then either finishes with RESULT_OK and data
 * or shows an error. The forgotten-password path sends a verification-code request, matches the
 * reply against pendingRequestId, and only then opens phone validation.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.bravero.webser.identification.api.IIdentification;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;

public class EditAccountInfo extends BaseActivity {

    // 0 nick name, 1 phone, 2 email, 3 change password, 4 set password, 5 invite code
    private int editType = -1;
    /**
     * Shared single-line field for types 0, 1, 2 and 5. It is looked up and given its watcher for
     * every type that gets past the type check, so hideKeyboard(inputField) has a view even when
     * its area is hidden.
     */
    private EditText inputField;
    /**
     * pwdField and repeatPwdField are bound to different views for type 3 and type 4 and stay null
     * for other types; only those two types reach submitPasswordChange.
     */
    private EditText pwdField;
    /**
     * Bound only for type 3; for type 4 it stays null, so submitPasswordChange passes a null old
     * password to changePwd.
     */
    private EditText oldPwdField;
    private EditText repeatPwdField;
    private TextView forgetPwdView;
    /**
     * phoneNumber and areaCode are filled only for type 3. The forget-password dialog and the
     * verification-code reply read them to open ValidatePhone.
     */
    private String phoneNumber;
    private String areaCode;

    /**
     * 0 means no verification-code request is outstanding; otherwise it holds the id returned by
     * acquireVertifyCode.
     */
    private int pendingRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves -1 here, and the check below then closes the
            // screen.
            editType = intent.getIntExtra("account_edit_type", -1);
        }
        if (editType < 0) {
            // Returning right after finish() stops the rest of setup from looking up views in a
            // layout that was never inflated.
            finish();
            return;
        }
        setContentView(R.layout.edit_account_info);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {

            @Override
            public void onLeftItemClick(View v) {
                // Hides the soft keyboard before closing, so it does not stay over the previous
                // screen.
                hideKeyboard(inputField);
                finish();
            }

        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {

            @Override
            public void onRightItemClick(View v) {
                // Types 3 and 4 share one password path because both fill pwdField and
                // repeatPwdField; 5 submits an invite code; every other type goes to saveUserInfo
                // with the type unchanged.
                if (editType == 3
                        || editType == 4) {
                    submitPasswordChange();
                } else if (editType == 5) {
                    submitInviteCode();
                } else {
                    saveUserInfo(editType);
                }
            }

        });
        // The user may be null; each branch below checks it before reading fields.
        UserData user = BTEngine.singleton().getConfig()
                .getUser();
        // The three areas are used as follows: inputArea (R.id.view1) holds the single input field for
        // types 0, 1, 2 and 5. changePasswordArea (R.id.view3) holds the change-password fields for
        // type 3. setPasswordArea (R.id.view2) holds the set-password fields for type 4.
        View setPasswordArea = findViewById(R.id.view2);
        View changePasswordArea = findViewById(R.id.view3);
        View inputArea = findViewById(R.id.view1);
        inputField = (EditText) findViewById(R.id.et_change);
        inputField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Only the nickname type enforces a length limit; for other types the watcher does
                // nothing.
                if (editType == 0) {
                    // Example: typing a 21st character gives length 21 > 20. The text is cut using
                    // the cursor position and the limit 20, set back with smiley spans, the cursor
                    // moves to the end, and a limit tip appears. setText fires this watcher again
                    // on the cut text.
                    if (editable.length() > 20) {
                        String text = Utils.afterBeyondMaxText(
                                inputField.getSelectionStart(), 20, editable.toString());
                        inputField.setText(SmileyParser.getInstance().
                                addSmileySpans(EditAccountInfo.this, text, false));
                        inputField.setSelection(text.length());
                        CommonUI.showTipInfo(EditAccountInfo.this, R.string.str_comment_text_count_limit);
                    }
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }
        });
        TextView promptView = (TextView) findViewById(R.id.tv_prompt);
        // The two password layouts use different field ids: type 4 reads the set-password pair,
        // while type 3 reads the new-password pair plus the old password and the forget link.
        if (editType == 4) {
            pwdField = (EditText) findViewById(R.id.et_pwd1);
            repeatPwdField = (EditText) findViewById(R.id.et_pwd2);
        } else if (editType == 3) {
            pwdField = (EditText) findViewById(R.id.et_pwd_new);
            repeatPwdField = (EditText) findViewById(R.id.et_pwd_new_rep);
            oldPwdField = (EditText) findViewById(R.id.et_pwd_old);
            forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        }
        if (editType == 2) {
            // The title says bind when no email is stored yet and change when one exists.
            if (user == null || TextUtils.isEmpty(user.getEmail())) {
                titleBar.setTitleText(getString(R.string.str_banding_text)
                        + getString(R.string.str_account_info_email));
            } else {
                titleBar.setTitleText(getString(R.string.str_editaccountinfo_change)
                        + getString(R.string.str_account_info_email));
            }
            setPasswordArea.setVisibility(View.GONE);
            changePasswordArea.setVisibility(View.GONE);
            inputArea.setVisibility(View.VISIBLE);
            BTViewUtils.setViewGone(forgetPwdView);
            promptView.setText(R.string.str_editaccountinfo_email_prompt);
            inputField.setHint(R.string.str_editaccountinfo_email);
            if (user != null) {
                String email = user.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    inputField.setText(email);
                    // Prefills the current value with the cursor at the end; select-all-on-focus
                    // lets the user replace the whole value in one step.
                    inputField.setSelectAllOnFocus(true);
                    inputField.setSelection(email.length());
                }
            }

        } else if (editType == 1) {
            titleBar.setTitleText(getString(R.string.str_editaccountinfo_change)
                    + getString(R.string.str_account_info_phone));
            setPasswordArea.setVisibility(View.GONE);
            changePasswordArea.setVisibility(View.GONE);
            inputArea.setVisibility(View.VISIBLE);
            BTViewUtils.setViewGone(forgetPwdView);
            promptView.setText(R.string.str_editaccountinfo_phone_prompt);
            inputField.setHint(R.string.str_editaccountinfo_phone);
            if (user != null) {
                String phone = user.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    inputField.setText(phone);
                    inputField.setSelectAllOnFocus(true);
                    inputField.setSelection(phone.length());
                }
            }
        } else if (editType == 3) {
            titleBar.setTitleText(R.string.str_editaccountinfo_change_pwd);
            setPasswordArea.setVisibility(View.GONE);
            changePasswordArea.setVisibility(View.VISIBLE);
            inputArea.setVisibility(View.GONE);
            // The forget-password link appears only when the user has a phone, because recovery
            // sends a code to that phone.
            if (user != null && !TextUtils.isEmpty(user.getPhone())) {
                BTViewUtils.setViewVisible(forgetPwdView);
            } else {
                BTViewUtils.setViewGone(forgetPwdView);
            }
            // Fallbacks are an empty phone and the area-code string resource, so the later request
            // and validation screen never get null from these fields.
            phoneNumber = user == null || user.getPhone() == null ? "" : user.getPhone();
            areaCode = user == null || user.getAreaCode() == null ? getString(R.string.str_area_code_china) : user.getAreaCode();
            // The listener is attached only while the link is visible, which by the check above
            // means a phone exists.
            if (forgetPwdView != null && forgetPwdView.getVisibility() == View.VISIBLE) {
                forgetPwdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showForgetDialog(phoneNumber, areaCode);
                        // Logs an analytics event for the forget-password tap.
                        AliAnalytics.logLoginV3("Change_Password", "Click_Forget", null, null);
                    }
                });
            }
        } else if (editType == 0) {
            titleBar.setTitleText(getString(R.string.str_editaccountinfo_change)
                    + getString(R.string.str_account_info_nick));
            setPasswordArea.setVisibility(View.GONE);
            changePasswordArea.setVisibility(View.GONE);
            inputArea.setVisibility(View.VISIBLE);
            promptView.setText(R.string.str_editaccountinfo_nick_prompt);
            inputField.setHint(R.string.str_editaccountinfo_nick);
            if (user != null) {
                String nick = user.getScreenName();
                // A nickname equal to the placeholder resource string is not prefilled, so the
                // hint shows instead.
                if (!TextUtils.isEmpty(nick) && !nick.equals(getString(R.string.str_account_info_nick_null))) {
                    inputField.setText(nick);
                    inputField.setSelectAllOnFocus(true);
                    inputField.setSelection(nick.length());
                }
            }
        } else if (editType == 5) {
            titleBar.setTitleText(getString(R.string.str_editaccountinfo_invite));
            setPasswordArea.setVisibility(View.GONE);
            changePasswordArea.setVisibility(View.GONE);
            inputArea.setVisibility(View.VISIBLE);
            promptView.setText(R.string.str_editaccountinfo_invite_code);
            inputField.setHint(R.string.str_editaccountinfo_invite_code);
        } else if (editType == 4) {
            titleBar.setTitleText(R.string.str_editaccountinfo_set_pwd);
            setPasswordArea.setVisibility(View.VISIBLE);
            changePasswordArea.setVisibility(View.GONE);
            inputArea.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRegisterMessageReceiver() {
        // Each path is bound to a handler; the engine request started by the matching submit
        // method replies on that path.
        registerMessageReceiver("/user/profile/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        handleProfileUpdate(message);
                    }
                });

        registerMessageReceiver("/user/password/change",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        handlePasswordChanged(message);
                    }
                });
        registerMessageReceiver("/baby/relative/add/current_user",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        handleRelativeAdded(message);
                    }
                });
        registerMessageReceiver("/identification/phone/cert/code/send",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        // The wait dialog is hidden before the id check, so even a reply to some
                        // other request clears it.
                        hideWaitDialog();
                        int rid = message.getData().getInt("requestId", 0);
                        // rid defaults to 0. The reply is ignored when nothing is pending or when
                        // it belongs to another request.
                        if (pendingRequestId == 0 || rid != pendingRequestId) {
                            return;
                        }
                        // On success, validation opens with the saved area code and phone; a
                        // RESULT_OK from it returns to onActivityResult under code 113.
                        if (isMessageOK(message)) {
                            // 113 is the request code handled in onActivityResult
                            ValidatePhone.open(EditAccountInfo.this,
                                    areaCode, phoneNumber, false, false, true, false, 113);
                        } else {
                            // The server's error text is shown when there is one; otherwise the
                            // error code in arg1 is shown.
                            if (!TextUtils.isEmpty(getErrorInfo(message))) {
                                CommonUI.showError(EditAccountInfo.this, getErrorInfo(message));
                            } else {
                                CommonUI.showError(EditAccountInfo.this, message.arg1);
                            }
                        }
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showForgetDialog(final String phone, final String code) {
        String text = getResources().getString(
                R.string.str_forget_password_tip);
        String title = getResources().getString(R.string.str_prompt);
        // The dialog is shown only when the tip text resource is non-empty.
        if (!TextUtils.isEmpty(text)) {
            BTDialog.showCommonDialog(this,
                    title, text,
                    R.layout.bt_custom_hdialog,
                    true, getString(R.string.str_ok),
                    getString(R.string.str_cancel),
                    new BTDialog.OnDlgClickListener() {

                        @Override
                        public void onPositiveClick() {
                            int source = IIdentification.VALIDATION_PHONE_REGISTER;
                            // The returned id is stored so the reply handler for the code-send
                            // path can tell this request's reply from others.
                            pendingRequestId = BTEngine.singleton().getUserMgr()
                                    .acquireVertifyCode(phone, 1, source, 1, code);
                            showWaitDialog();
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                    });
        }
    }

    @Override
    public void showWaitDialog() {
        // Every wait dialog on this screen goes through this override, which always passes true.
        showBTWaittingDialog(true);
    }

    /**
     * Writes the new value into the UserData object from the config before sending it. Failed
     * checks return before any setter runs, and a type other than 0–2 skips the setters but still
     * sends the update.
     */
    private void saveUserInfo(int type) {
        UserData user = BTEngine.singleton().getConfig()
                .getUser();
        if (user == null)
            return;
        if (type == 2) {
            // The input is trimmed before the empty and regex checks, so a value of only spaces
            // counts as empty.
            String email = inputField.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                CommonUI.showTipInfo(this, R.string.err_email_empty);
                return;
            } else if (!RegexUtils.isValidEmail(email)) {
                CommonUI.showTipInfo(this, R.string.err_email_invaild);
                return;
            } else {
                user.setEmail(email);
            }
            Flurry.logEvent("Modify the email");
        } else if (type == 1) {
            String phone = inputField.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                CommonUI.showTipInfo(this, R.string.err_phone_number_empty);
                return;
            } else if (!RegexUtils.isValidPhoneNum(phone)) {
                CommonUI.showTipInfo(this, R.string.err_phone_number_invaild);
                return;
            } else {
                user.setPhone(phone);
            }
            Flurry.logEvent("Modify the phone");
        } else if (type == 0) {
            String name = inputField.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                CommonUI.showTipInfo(this, R.string.err_nick_name_empty);
                return;
            } else {
                user.setScreenName(name);
            }
            Flurry.logEvent("Modify the name");
        }
        // The reply arrives on /user/profile/update and is handled by handleProfileUpdate.
        BTEngine.singleton().getUserMgr().updateProFile(user,
                false, 0);
        showWaitDialog();
    }

    private void submitInviteCode() {
        String inviteCode = inputField.getText().toString().trim();
        if (TextUtils.isEmpty(inviteCode)) {
            // An empty code reuses the invite-code prompt string as the tip.
            CommonUI.showTipInfo(this, R.string.str_editaccountinfo_invite_code);
            return;
        }
        // The reply arrives on /baby/relative/add/current_user and is handled by
        // handleRelativeAdded.
        BTEngine.singleton().getBabyMgr().addCurUser(inviteCode);
        showWaitDialog();
    }

    /**
     * Checks run in order: empty, shorter than 6, then mismatch. "abc12" (5 chars) gets the short
     * tip; "abc123" against "abc124" gets the mismatch tip. An empty new password only shows a
     * tip, and no request is sent.
     */
    private void submitPasswordChange() {
        String newPwd = pwdField.getText().toString().trim();
        String repeatPwd = repeatPwdField.getText().toString().trim();
        String oldPwd = null;
        if (oldPwdField != null) {
            oldPwd = oldPwdField.getText().toString().trim();
        }
        if (TextUtils.isEmpty(newPwd)) {
            CommonUI.showTipInfo(this, R.string.str_welcome_psw_hint);
        } else if (newPwd.length() < 6) {
            CommonUI.showTipInfo(this, R.string.error_welcome_pdw_short);
            return;
        } else if (!newPwd.equals(repeatPwd)) {
            CommonUI.showTipInfo(this, R.string.error_welcome_inconsistent_psw);
            return;
        } else {
            // Logs an analytics event before the change request is sent.
            Flurry.logEvent("Modify the passwoard");
            // The reply arrives on /user/password/change and is handled by handlePasswordChanged.
            BTEngine.singleton().getUserMgr()
                    .changePwd(oldPwd, newPwd);
            showWaitDialog();
        }
    }

    private void handleProfileUpdate(Message message) {
        hideWaitDialog();
        hideKeyboard(inputField);
        if (isMessageOK(message)) {
            Intent intent = new Intent();
            // The edit type goes back to the caller so it knows which field changed.
            intent.putExtra("account_edit_type", editType);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CommonUI.showError(EditAccountInfo.this, message.arg1);
        }
    }

    private void handlePasswordChanged(Message message) {
        hideWaitDialog();
        // The keyboard is hidden for pwdField, the field used by both password layouts.
        hideKeyboard(pwdField);
        if (isMessageOK(message)) {
            Intent intent = new Intent();
            intent.putExtra("account_edit_type", editType);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // 2011: the old password is wrong
            if (message.arg1 == 2011) {
                CommonUI.showTipInfo(this, R.string.err_user_invalid_old_pwd);
            } else {
                CommonUI.showError(EditAccountInfo.this, message.arg1);
            }
        }
    }

    /**
     * Finishes with the joined baby's id on success.
     */
    private void handleRelativeAdded(Message message) {
        hideWaitDialog();
        hideKeyboard(inputField);
        if (isMessageOK(message)) {
            // On success message.obj is cast to BindRelativeRes, and the baby's BID is returned to
            // the caller as the "bid" extra.
            BindRelativeRes res = (BindRelativeRes) message.obj;
            BabyData baby = res.getBabyData();
            Intent data = new Intent();
            data.putExtra("bid", baby.getBID());
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Failures show the code in arg1 and keep the screen open for another try.
            CommonUI.showError(EditAccountInfo.this, message.arg1);
        }
    }

    private void hideKeyboard(EditText v) {
        // Shared helper so every close path and reply handler hides the soft keyboard the same
        // way.
        KeyBoardUtils.hideSoftKeyBoard(this, v);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the phone-validation request (113) also closes this screen; other
        // codes and results leave it open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 113:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getPageName() {
        // Fixed page identifier returned through the BaseActivity override.
        return "Edit_Account_Info";
    }
}
