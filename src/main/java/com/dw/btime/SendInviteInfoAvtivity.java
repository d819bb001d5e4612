/*
 * Screen for editing and sending an invitation message about one baby to one user, with the ids
 * and an optional tip title taken from the launching intent. setupViews prefills the message,
 * using the current user's screen name for pregnancy records and otherwise the baby's nickname
 * plus the sender's relationship title, and caps input at 50 characters. Tapping send builds a
 * BabyInvitation from the text and the sender and recipient ids and hands it to the baby manager.
 * The reply on the invitation send path clears the sending flag and either closes the screen or
 * shows the error.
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

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.baby.BabyInvitation;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;

public class SendInviteInfoAvtivity extends BaseActivity {
    /**
     * From the "bid" extra; 0 when absent.
     */
    private long babyId;
    private EditText inviteEdit;
    private TextView tipView;
    private TextView descView;
    /**
     * Blocks duplicate sends while a request is in flight; cleared by the reply handler.
     */
    private boolean sending = false;

    /**
     * Recipient id from the "uid" extra; 0 when absent.
     */
    private long toUid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        babyId = getIntent().getLongExtra("bid", 0);
        toUid = getIntent().getLongExtra("uid", 0);
        // Optional tip text, shown only for non-pregnancy records and only when non-empty.
        String tip = getIntent().getStringExtra("title");
        setContentView(R.layout.send_invite_info);
        setupViews(tip);
    }

    private void setupViews(String tip) {
        // title bar
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_send_invite_info_title);
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {

            @Override
            public void onCancel(View item) {
                exitPage();
            }
        });
        titleBar.setRightTool(13);
        titleBar.setOnSendListener(new TitleBar.OnSendListener() {

            @Override
            public void onSend(View item) {
                // Repeated taps during a pending send are dropped.
                if (sending) {
                    return;
                }
                sending = true;
                BabyInvitation babyInvitation = new BabyInvitation();
                babyInvitation.setBid(babyId);
                // The text is trimmed, and an empty message is still sent.
                babyInvitation.setContent(inviteEdit.getText().toString().trim());
                // Sender is the signed-in user; recipient is the id from the intent.
                babyInvitation.setUidFrom(BTEngine.singleton().getUserMgr().getUID());
                babyInvitation.setUidTo(toUid);
                BTEngine.singleton().getBabyMgr().sendInvitation(babyInvitation);
                showBTWaittingDialog();
            }
        });
        inviteEdit = (EditText) findViewById(R.id.et_input);
        inviteEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Past 50 characters the text is rebuilt by Utils.afterBeyondMaxText from the
                // cursor position and the limit, written back with the cursor at its end, and a
                // limit tip is shown; writing it back fires this watcher again.
                if (s.length() > 50) {
                    String title = Utils
                            .afterBeyondMaxText(inviteEdit.getSelectionStart(),
                                    50, s.toString());
                    inviteEdit.setText(title);
                    inviteEdit.setSelection(title.length());
                    CommonUI.showTipInfo(SendInviteInfoAvtivity.this,
                            R.string.str_comment_text_count_limit);
                }
            }
        });

        tipView = (TextView) findViewById(R.id.tv_tip);
        descView = (TextView) findViewById(R.id.tv_des);

        // set sayings
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData babyData = babyMgr.getBaby(babyId);
        // Relative entry for the current user on this baby, giving the relationship used in the
        // default message.
        Relative relative = BTEngine.singleton().getBabyMgr()
                .getRelative(babyId, BTEngine.singleton().getUserMgr().getUID());
        String who = "";
        // Missing baby data yields an empty name rather than stopping setup.
        if (babyData == null) {
            who = "";
        } else {
            who = babyData.getNickName();
        }
        String relationship = null;
        if (relative != null && relative.getRelationship() != null) {
            // Relationship 1000 uses the custom name when one is set and otherwise the standard
            // title like any other value; a null relationship leaves it null and it is omitted
            // below.
            if (relative.getRelationship() == 1000) {
                if (!TextUtils.isEmpty(relative.getRsName())) {
                    relationship = relative.getRsName();
                } else {
                    relationship = Utils
                            .getTitleByRelationship(relative.getRelationship());
                }
            } else {
                relationship = Utils
                        .getTitleByRelationship(relative.getRelationship());
            }
        }
        // Pregnancy records get a message built from the sender's screen name and their own tip
        // and description, ignoring the intent's tip.
        if (Utils.isPregnancy(babyId)) {
            String defContent = getResources().getString(R.string.str_send_invite_info_content_pgnt,
                    BTEngine.singleton().getUserMgr().getMyUserData().getScreenName());
            inviteEdit.setText(defContent);
            // Any exception from placing the cursor is printed and setup continues.
            try {
                inviteEdit.setSelection(defContent.length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            tipView.setText(getResources().getString(R.string.str_send_invite_info_pgnt_tip));
            descView.setText(getResources().getString(R.string.str_send_invite_info_pgnt_des));
        } else {
            // The format gets name plus relationship, then the name alone, e.g. nickname N and
            // title T give "NT" and "N" with no separator.
            String defContent = getResources().getString(
                    R.string.str_send_invite_info_content,
                    who + (relationship == null ? "" : relationship), who);
            inviteEdit.setText(defContent);
            try {
                inviteEdit.setSelection(defContent.length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(tip)) {
                tipView.setText(tip);
            }
            descView.setText(getResources().getString(R.string.str_send_invite_info_des));
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // 邀请补充信息发送处理
        registerMessageReceiver("/baby/invitation/send",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        // Cleared first so a failed send can be retried.
                        sending = false;
                        hideBTWaittingDialog();
                        hideKeyboard(inviteEdit);
                        // Success closes the screen; failure keeps the text for editing and shows
                        // the server's error text or, without one, a message picked from the error
                        // code.
                        if (SendInviteInfoAvtivity.this.isMessageOK(msg)) {
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(SendInviteInfoAvtivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(SendInviteInfoAvtivity.this, msg.arg1);
                            }
                        }
                    }
                });
    }

    /**
     * Hides the keyboard before closing so it does not stay up over the previous screen.
     */
    private void exitPage() {
        hideKeyboard(inviteEdit);
        finish();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }
}
