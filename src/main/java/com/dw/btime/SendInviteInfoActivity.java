/*
 * Lets the user edit a short personal message and send it as an invitation for one baby to the
 * user given by the intent's "uid". setupViews pre-fills the text from the baby's nickname and the
 * user's relation title, or from a pregnancy template. The send button builds a BabyInvitation,
 * hands it to BabyMgr.sendInvitation and shows a waiting dialog. The reply arrives on
 * "/baby/invitation/send". It clears the sending flag, hides the dialog and keyboard, then
 * finishes on success or shows the error.
 */
package com.dw.btime;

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
import com.dw.btime.dto.baby.BabyInvitation;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;

public class SendInviteInfoActivity extends BaseActivity{
    private long babyId;
    private TextView tipText;
    private TextView desText;
    private EditText contentInput;
    /**
     * Set when a send starts and cleared only by the invitation reply. Repeated taps in between do
     * nothing.
     */
    private boolean sending = false;
    // 被邀请人的uid
    private long toUid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        babyId = getIntent().getLongExtra("bid", 0);
        toUid = getIntent().getLongExtra("uid", 0);
        // The "title" extra only replaces the tip text in the non-pregnancy branch, and only when
        // non-empty.
        String tipStr = getIntent().getStringExtra("title");
        setContentView(R.layout.send_invite_info);
        setupViews(tipStr);
    }

    private void setupViews(final String tipStr) {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_send_invite_info_title);
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                cancelInvite();
            }
        });

        titleBar.setRightTool(13);
        titleBar.setOnSendListener(new TitleBar.OnSendListener() {
            @Override
            public void onSend(View v) {
                if (sending) {
                    return;
                }
                sending = true;

                BabyInvitation invitation = new BabyInvitation();
                invitation.setBid(babyId);
                // The content is trimmed before sending. The 50-character limit is applied while
                // typing, not here.
                invitation.setContent(contentInput.getText().toString().trim());
                invitation.setUidFrom(BTEngine.singleton().getUserMgr().getUID());
                invitation.setUidTo(toUid);
                BTEngine.singleton().getBabyMgr().sendInvitation(invitation);
                showBTWaittingDialog();
            }
        });
        contentInput = (EditText) findViewById(R.id.et_input);
        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Past 50 characters the text is cut by Utils.afterBeyondMaxText using the cursor
                // position. The cursor then moves to the end of the cut text and a limit tip is
                // shown.
                if (arg0.length() > 50) {
                    String limit = Utils.afterBeyondMaxText(
                            contentInput.getSelectionStart(), 50, arg0.toString());
                    contentInput.setText(limit);
                    contentInput.setSelection(limit.length());
                    CommonUI.showTipInfo(SendInviteInfoActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
        tipText = (TextView) findViewById(R.id.tv_tip);
        desText = (TextView) findViewById(R.id.tv_des);

        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData baby = babyMgr.getBaby(babyId);
        Relative relative = babyMgr.getRelative(babyId, BTEngine.singleton().getUserMgr().getUID());

        // A missing baby yields an empty name, and a missing relative or relationship leaves
        // relationTitle null. The format below then gets "".
        String name = baby == null ? "" : baby.getNickName();
        String relationTitle = null;
        if (relative !=null && relative.getRelationship()!=null) {
            // For relationship 1000 the relative's own rsName is used when non-empty. Otherwise,
            // as for all other codes, the title comes from Utils.getTitleByRelationship.
            if (relative.getRelationship() == 1000){
                if (!TextUtils.isEmpty(relative.getRsName())) {
                    relationTitle = relative.getRsName();
                }else{
                    relationTitle = Utils.getTitleByRelationship(relative.getRelationship());
                }
            }else{
                relationTitle = Utils.getTitleByRelationship(relative.getRelationship());
            }
        }
        if(Utils.isPregnancy(babyId)){
            // If building the pregnancy text throws, the input keeps its layout default. The tip
            // and description below are still set.
            try {
                String smsTxt = getResources().getString(R.string.str_send_invite_info_content_pgnt,
                        BTEngine.singleton().getUserMgr().getMyUserData().getScreenName());
                contentInput.setText(smsTxt);
                contentInput.setSelection(smsTxt.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            tipText.setText(R.string.str_send_invite_info_pgnt_tip);
            desText.setText(getResources().getString(R.string.str_send_invite_info_pgnt_des));
        }else{
            // The title is lowercased only when Config.isEnglish(). The name fills both the first
            // and the third format argument.
            if (!TextUtils.isEmpty(relationTitle) && Config.isEnglish()) {
                relationTitle = relationTitle.toLowerCase();
            }
            String smsTxt = getResources().getString(R.string.str_send_invite_info_content, name,
                    relationTitle == null ? "" : relationTitle, name);
            contentInput.setText(smsTxt);
            try {
                contentInput.setSelection(smsTxt.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(tipStr)) {
                tipText.setText(tipStr);
            }
            desText.setText(getResources().getString(R.string.str_send_invite_info_des));
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/invitation/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The flag is cleared and the dialog hidden before the result is checked, so a
                // failed send can be retried.
                sending = false;
                hideBTWaittingDialog();
                hideKeyboard(contentInput);
                if (isMessageOK(msg)) {
                    finish();
                } else {
                    // A non-empty error text from the message is shown as is. Otherwise the error
                    // is looked up from msg.arg1.
                    if (!TextUtils.isEmpty(SendInviteInfoActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(
                                SendInviteInfoActivity.this,
                                SendInviteInfoActivity.this
                                        .getErrorInfo(msg));
                    } else {
                        CommonUI.showError(SendInviteInfoActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    private void cancelInvite() {
        hideKeyboard(contentInput);
        finish();
    }

    private void hideKeyboard(EditText editText){
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }


}
