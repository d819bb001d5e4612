/*
 * Shows the result screen after a teacher has been invited by phone, with a notice built from the
 * class name and phone passed in the intent, and offers a WeChat share or an SMS. Both actions
 * read the invite template cached for the class id with type 3. The SMS path runs from a
 * confirmation dialog to sendInviteSms, which takes the description from the template's MMS JSON,
 * shows a waiting dialog and asks LitClassMgr to send. The result comes back on
 * "/litclass/invite/sms/send", where the listener hides the dialog and either disables the SMS
 * button or shows an error. The WeChat path parses the template the same way as the invite screen.
 */
package com.dw.btime.litclass;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.litclass.api.InviteTempRes;
import com.dw.btime.dto.litclass.LitClassInviteSMSData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LitClassInviteResultActivity extends BTUrlBaseActivity {
    private long litClassId;
    private String phone;
    private String className;
    private MonitorTextView noticeView;
    private View smsButton;
    private MonitorTextView smsTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id defaults to 0; phone and name are null if their extras are absent, and String
        // formatting then shows them as the text "null" in the notice.
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        phone = getIntent().getStringExtra("lit_class_phone");
        className = getIntent().getStringExtra("lit_class_name");
        setContentView(R.layout.lit_class_invite_result);
        // Must run before the notice is set, because it is what assigns noticeView.
        bindInviteViews();
        noticeView.setText(getResources().getString(R.string.str_lit_class_invite_result_notice_format, className, phone));
    }

    private void bindInviteViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lit_class_invite_teacher);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                backFromInviteResult();
            }
        });
        noticeView = findViewById(R.id.notice_tv);
        findViewById(R.id.btn_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteByWechat();
            }
        });
        smsButton = findViewById(R.id.btn_sms);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSendInviteSms();
            }
        });
        smsTipView = findViewById(R.id.sms_tv);
    }

    private void confirmSendInviteSms() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // With no cached type 3 template, the tap shows no dialog and does nothing.
        InviteTempRes inviteTempRes = litClassMgr.getInviteTemp(litClassId, 3);
        if (inviteTempRes == null) {
            return;
        }
        // The dialog's last listener is the one that acts: confirming calls sendInviteSms, and
        // cancelling does nothing.
        BTDialog.showCommonDialog(LitClassInviteResultActivity.this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_lit_sms_send_dlg_tip,
                        phone), R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_confirm),
                getResources().getString(R.string.str_cancel,
                        new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onPositiveClick() {
                            }
                        }),
                new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        sendInviteSms();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void sendInviteSms() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        String description = getSmsInviteDescription();
        // An empty or missing description sends nothing and shows no waiting dialog, so the tap
        // has no visible effect.
        if (!TextUtils.isEmpty(description)) {
            LitClassInviteSMSData smsData = new LitClassInviteSMSData();
            // One recipient, the invited phone, and content type 3 to match the template type read
            // here.
            List<String> phones = new ArrayList<>();
            phones.add(phone);
            smsData.setType(3);
            smsData.setContent(description);
            smsData.setPhones(phones);
            // Shown before the request; the "/litclass/invite/sms/send" listener hides it on both
            // success and failure.
            showBTWaittingDialog();
            litClassMgr.requestSendSms(smsData);
        }
    }

    private String getSmsInviteDescription() {
        String description = null;
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        InviteTempRes inviteTempRes = litClassMgr.getInviteTemp(litClassId, 3);
        if (inviteTempRes == null) {
            return null;
        }
        String mmsContent = inviteTempRes.getMmsLitClassContent();
        // Only the "description" key of the MMS JSON is used; a parse failure is logged and leaves
        // the result null.
        if (!TextUtils.isEmpty(mmsContent)) {
            HashMap<String, String> value = null;
            Type type = new TypeToken<HashMap<String, String>>() {
            }
                    .getType();
            try {
                value = GsonUtil.createGson().fromJson(mmsContent, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value != null) {
                description = value.get("description");
            }
        }
        return description;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Registered after the superclass's receivers, so this listener handles only the SMS send
        // result.
        registerMessageReceiver("/litclass/invite/sms/send",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        // On success the button is disabled and given the disabled background, so
                        // the same phone cannot be sent a second SMS from this screen.
                        if (BaseActivity.isMessageOK(msg)) {
                            if (smsButton != null) {
                                smsButton.setEnabled(false);
                                smsButton.setBackgroundResource(R.drawable.bg_send_invite_sms_unenabled);
                            }
                            if (smsTipView != null) {
                                smsTipView.setText(R.string.str_noticed_invite_by_sms);
                            }
                        } else {
                            // msg.arg1 carries the result code: network errors get the shared
                            // error display, and other failures show the text from getErrorInfo.
                            if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(LitClassInviteResultActivity.this, msg.arg1);
                            } else {
                                String info = getErrorInfo(msg);
                                CommonUI.showTipInfo(LitClassInviteResultActivity.this, info);
                            }
                        }
                    }
                });
    }

    private void backFromInviteResult() {
        finish();
    }

    private void inviteByWechat() {
        String[] arr = getWechatInviteContent();
        // Unlike the invite screen, the avatar path here is built from the class id, not from a
        // LitClass object.
        String playUrl = Utils.getAvatarPath(litClassId, (int) getResources().getDimension(R.dimen.list_headicon_width), (int) getResources().getDimension(R.dimen.list_headicon_height));
        if (arr != null) {
            // Passes 0 as the last argument, where the invite screen passes the student id.
            BTEngine.singleton().getAgencySNS().sendInviteWebPageMessage(arr[0], arr[1], playUrl, arr[2], 0, 0);
        }
    }

    private String[] getWechatInviteContent() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // Uses the same type 3 template as the SMS path; with none cached the share is skipped.
        InviteTempRes inviteTempRes = litClassMgr.getInviteTemp(litClassId, 3);
        if (inviteTempRes == null) {
            return null;
        }
        String title = null;
        String description = null;
        String webpageUrl = null;
        String weichatContent = inviteTempRes.getWeixinLitClassContent();
        if (!TextUtils.isEmpty(weichatContent)) {
            HashMap<String, String> value = null;
            Type type = new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
            }
                    .getType();
            try {
                value = GsonUtil.createGson().fromJson(weichatContent, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value != null) {
                title = value.get("title");
                description = value.get("description");
                webpageUrl = value.get("webpageUrl");
            }
        }
        // The share needs all three fields non-empty; otherwise it returns null and inviteByWechat
        // sends nothing.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)
                && !TextUtils.isEmpty(webpageUrl)) {
            return new String[]{title, description, webpageUrl
            };
        }
        return null;
    }

    /**
     * Left empty because the SMS result is handled by the listener registered in
     * onRegisterMessageReceiver.
     */
    @Override
    public void onHandleMsg(Message msg) {

    }
}
