/*
 * Lets a user enter an invite code, pre-filled from an intent extra or offered from the clipboard,
 * and redeem it for a baby or for a class. The verify button applies a local throttle before
 * acceptInvite picks the manager by the from_lit_class flag. The reply comes back on one of two
 * registered messages. On success the handlers return the baby or class id through setResult and
 * finish. On failure they count the attempt and show an error or an already-bound dialog. The
 * clipboard code is offered only once per distinct value, using the last offered code stored in
 * SpMgr.
 */
package com.dw.btime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.bravero.webser.litclass.api.BindParentRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.Map;

public class AcceptInvite extends BaseActivity {
    private EditText inviteCodeEdit;
    private View verifyButton;
    /**
     * Set only by a successful baby reply; the already-bound dialog returns it, so it is 0 if no
     * reply in this instance has succeeded.
     */
    private long babyId;
    private TextView copyButton;
    private TextView inviteCodeText;
    private LinearLayout copyTipLayout;
    /**
     * Failed replies in this activity instance. It is held only in memory, so it starts at 0 each
     * time the screen is created, and the verify throttle reads it.
     */
    private int failCount = 0;
    private boolean fromLitClass = false;
    private boolean fromLogin = false;
    private boolean fromMore = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLitClass = getIntent().getBooleanExtra("from_lit_class", false);
        fromLogin = getIntent().getBooleanExtra("from_login", false);
        fromMore = getIntent().getBooleanExtra("fromMore", false);
        String inviteCode = getIntent().getStringExtra("baby_invite_code");
        setContentView(R.layout.verify_invite);
        copyTipLayout = (LinearLayout)findViewById(R.id.ll_copy_tip);
        copyButton = (TextView) findViewById(R.id.tv_copy);
        inviteCodeText = (TextView) findViewById(R.id.tv_invite_code);
        inviteCodeEdit = (EditText) findViewById(R.id.et_invite_code);
        // Runs before the TextWatcher is attached, so filling in the tip here cannot hide it
        // through afterTextChanged.
        showClipboardInviteCode();
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_verify_invite_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(inviteCodeEdit);
                finish();
            }
        });
        verifyButton = findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inviteCode = null;
                if (inviteCodeEdit != null && inviteCodeEdit.getText() != null) {
                    inviteCode = inviteCodeEdit.getText().toString().trim();
                }
                // A null or whitespace-only entry only shows a prompt; nothing is sent.
                if (TextUtils.isEmpty(inviteCode)) {
                    CommonUI.showTipInfo(AcceptInvite.this, R.string.str_editaccountinfo_invite_code);
                } else {
                    long lastVerifyTime = BTEngine.singleton().getConfig().getLastVerifyTime();
                    long nowTime = System.currentTimeMillis();
                    long timeInterval = nowTime - lastVerifyTime;
                    // A code is sent only if at least one hour (3,600,000 ms) has passed since the
                    // stored last-verify time. For example, a time stored at 10:00 blocks any tap
                    // before 11:00 with the too-often tip.
                    if (timeInterval >= 1000 * 3600 ) {
                        // After 6 failures the next allowed tap sends nothing: it stores now as
                        // the last-verify time and resets the count, which starts a one-hour
                        // block.
                        if (failCount >= 6) {
                            BTEngine.singleton().getConfig().setLastVerifyTime(nowTime);
                            failCount = 0;
                            CommonUI.showTipInfo(AcceptInvite.this,
                                    getResources().getString(R.string.str_babylist_invite_often, 6), 1);
                        } else {
                            acceptInvite(inviteCode, fromLogin);
                        }
                    } else {
                        CommonUI.showTipInfo(AcceptInvite.this,
                                getResources().getString(R.string.str_babylist_invite_often, 6), 1);
                    }
                }
            }
        });
        //listen the onTextChange
        inviteCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the clipboard tip, including the setText calls from the paste
                // button and from a code passed in the intent.
                hideCopyTip();
            }
        });
        // The watcher is already attached, so pre-filling a code from the intent also hides the
        // clipboard tip.
        if (!TextUtils.isEmpty(inviteCode)) {
            inviteCodeEdit.setText(inviteCode);
            inviteCodeEdit.setSelection(inviteCode.length());
        }
    }

    /**
     * 剪贴板获取邀请口令
     */
    private void showClipboardInviteCode(){
        final String clipboardInviteCodeStr = getClipboardInviteCode();

        //alreadyCopied 为 true 表示该口令已经提示过
        boolean alreadyCopied = false;
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        String lastCopyInviteCode = spMgr.getLastCopyInviteCode();
        // The code counts as already offered only if the stored value is non-empty and equal to
        // the current clipboard value.
        if (!TextUtils.isEmpty(lastCopyInviteCode) && TextUtils.equals(clipboardInviteCodeStr, lastCopyInviteCode)) {
            alreadyCopied = true;
        }
        if (!alreadyCopied) {
            // When the clipboard value differs from the stored one, the clipboard value, even a
            // null one, is stored. The same code then shows the tip only once, and a different
            // code shows it again.
            spMgr.setLastCopyInviteCode(clipboardInviteCodeStr);
        }

        // 如果剪贴板中存在邀请口令，且之前没有提示过
        if (!TextUtils.isEmpty(clipboardInviteCodeStr) && !alreadyCopied){
            // A bubble-view analytics event is logged once for each time the tip is shown.
            AliAnalytics.logActivityV3(getPageName(),"View_Bubble",null,null);
            inviteCodeText.setText(String.format(getString(R.string.str_invite_code_txt), clipboardInviteCodeStr));
            copyButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // 将剪贴板中内容显示到邀请口令框，并移动光标到末端
                    if (inviteCodeEdit != null){
                        inviteCodeEdit.setText(clipboardInviteCodeStr);
                        inviteCodeEdit.setSelection(clipboardInviteCodeStr.length());
                    }
                    hideCopyTip();
                    AliAnalytics.logActivityV3(getPageName(),"Click_Paste",null,null);
                }
            });
        } else { // 没有要粘贴的口令，隐藏提示
            hideCopyTip();
        }
    }

    /**
     * 不显示提示该内容可以复制在这里粘贴了
     */
    private void hideCopyTip(){
        BTViewUtils.setViewGone(copyTipLayout);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The two replies go to separate handlers: baby binding and class binding.
        registerMessageReceiver("/baby/relative/add/current_user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleBindRelativeResult(msg);
            }
        });
        registerMessageReceiver("/litclass/parent/add/with/invitecode", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleBindParentResult(msg);
            }
        });
    }

    private void acceptInvite(String inviteCode, boolean from_login) {
        // The wait dialog is shown only when a request goes out: its reply hides it.
        if (fromLitClass || !from_login) {
            showWaitDialog();
        }
        // With fromLitClass set, the code goes to the class manager whatever from_login says.
        // Otherwise it goes to the baby manager only when not from login, so from login without
        // the class flag sends no request.
        if (fromLitClass) {
            BTEngine.singleton().getLitClassMgr().acceptInviteCode(inviteCode);
        } else {
            if (!from_login)
                BTEngine.singleton().getBabyMgr().addCurUser(inviteCode);
        }
    }

    private void handleBindRelativeResult(Message msg) {
        // Both outcomes start by hiding the wait dialog and keyboard, which pairs with the
        // showWaitDialog in acceptInvite.
        hideWaitDialog();
        hideKeyboard(inviteCodeEdit);
        Map<String, String> eventMap = new HashMap<String, String>();
        if (isMessageOK(msg)) {
            eventMap.put("Result", "successful");
            BindRelativeRes res = (BindRelativeRes)msg.obj;
            // Read from the message bundle rather than the response, and passed back unchanged to
            // the caller.
            boolean addNewBaby = msg.getData().getBoolean("invite_is_new_baby", false);
            if (res != null) {
                BabyData baby = res.getBabyData();
                // Success needs a response carrying a baby with a non-null id; anything less shows
                // the verify-failed tip without closing the screen.
                if (baby != null && baby.getBID() != null) {
                    {
                        if (fromMore) {
                            SpMgr spMgr = BTEngine.singleton().getSpMgr();
                            // When opened from the More screen, a guide state of -1 is moved to 0;
                            // other values are left as they are.
                            if (spMgr.getGuide4ShowState() == -1) {
                                spMgr.updateGuide4Show(0);
                            }
                        }
                        babyId = baby.getBID();
                        Intent intent = new Intent();
                        intent.putExtra("bid", babyId);
                        if (res.getRelative() != null && res.getRelative().getRelationship() != null) {
                            int relaId = res.getRelative().getRelationship();
                            // The pregnancy extra is added only when the relationship maps to code
                            // 0 or 1 and the baby is a pregnancy.
                            if ((Utils.getRelaCode(relaId) == 0
                                    || Utils.getRelaCode(relaId) == 1)
                                    && Utils.isPregnancy(baby)) {
                                intent.putExtra("is_accept_invite_to_pgnt", true);
                            }
                        }
                        intent.putExtra("invite_is_new_baby", addNewBaby);
                        intent.putExtra("is_accept_invite", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        CommonUI.showTipInfo(this, R.string.str_verify_successfully);
                    }
                } else {
                    CommonUI.showTipInfo(this, R.string.str_verify_failed);
                }
            } else {
                CommonUI.showTipInfo(this, R.string.str_verify_failed);
            }
        } else {
            eventMap.put("Result", "fail");
            // Each failed reply counts toward the 6-failure throttle in the verify click.
            failCount++;
            // Error 7001 shows the already-bound dialog; network errors are shown by code, and any
            // other failure shows the server's error text.
            if (msg.arg1 == 7001) {
                showAlreadyBoundDialog();
            } else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                CommonUI.showError(this, msg.arg1);
            } else {
                CommonUI.showError(this, getErrorInfo(msg));
            }
        }
        // The same analytics event name is logged for success and failure, with the Result entry
        // telling them apart.
        Flurry.logEvent("Add baby", eventMap);
    }

    /**
     * Follows the same steps as handleBindRelativeResult, but success needs a class with a
     * non-null id. It returns that id and echoes fromLitClass.
     */
    private void handleBindParentResult(Message msg) {
        hideWaitDialog();
        hideKeyboard(inviteCodeEdit);
        Map<String, String> eventMap = new HashMap<String, String>();
        if (isMessageOK(msg)) {
            eventMap.put("Result", "successful");
            BindParentRes res = (BindParentRes)msg.obj;
            if (res != null) {
                LitClass litClass = res.getLitClass();
                if (litClass != null && litClass.getCid() != null) {
                    long classId = litClass.getCid();
                    Intent intent = new Intent();
                    intent.putExtra("lit_class_id", classId);
                    intent.putExtra("from_lit_class", fromLitClass);
                    intent.putExtra("is_accept_invite", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    CommonUI.showTipInfo(this, R.string.str_verify_successfully);
                } else {
                    CommonUI.showTipInfo(this, R.string.str_verify_failed);
                }
            } else {
                CommonUI.showTipInfo(this, R.string.str_verify_failed);
            }
        } else {
            eventMap.put("Result", "fail");
            failCount++;
            if (msg.arg1 == 7001) {
                showAlreadyBoundDialog();
            } else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                CommonUI.showError(this, msg.arg1);
            } else {
                CommonUI.showError(this, getErrorInfo(msg));
            }
        }
        // Logged under the same event name as the baby flow.
        Flurry.logEvent("Add baby", eventMap);
    }

    private void showAlreadyBoundDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.err_baby_relative_binded,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, 0,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        hideKeyboard(inviteCodeEdit);
                        // Only when opened from the More screen does confirming return a result,
                        // asking the caller to switch to the baby list; otherwise the screen just
                        // closes.
                        if (fromMore) {
                            Intent intent = new Intent();
                            intent.putExtra("bid", babyId);
                            intent.putExtra("changetobabylist", true);
                            intent.putExtra("is_accept_invite", true);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public String getPageName() {
        return "Invite_Code";
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 117 is handled: it is forwarded to this screen's caller
        // with the accept flag added, and then this screen closes.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 117) {
            if (data != null) {
                data.putExtra("is_accept_invite", true);
            }
            setResult(RESULT_OK, data);
            if (fromLogin) {
                // When the flow started from login, the logout flag in Config is cleared before
                // finishing.
                BTEngine.singleton().getConfig().setLogout(false);
            }
            finish();
        }
    }

    /**
     * 判断剪贴板中是否有内容，再根据内容是否符合规范定义 返回null 或返回剪贴板中内容
     */
    @Nullable
    private String getClipboardInviteCode() {
        // Stays null when there is no clipboard service or text, or when reading the clipboard
        // throws.
        String clipboardContent = null;
        String clipboardInviteCodeStr = null;
        try {
            ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null) {
                ClipData clipData = manager.getPrimaryClip();
                if (clipData == null) {
                    return null;
                }
                // Only the first clip item is read.
                ClipData.Item item = clipData.getItemAt(0);
                //item 的文本可能为 null
                if (item.getText() != null) {
                    clipboardContent = item.getText().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The clipboard text is returned only when RegexUtils.isInvalidInviteCode returns true for
        // it; otherwise the method returns null.
        if (RegexUtils.isInvalidInviteCode(clipboardContent)) {
            clipboardInviteCodeStr = clipboardContent;
        }
        return clipboardInviteCodeStr;
    }
}
