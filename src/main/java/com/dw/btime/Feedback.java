/*
 * When the send tool is tapped, reads the trimmed feedback and contact text. It does nothing if
 * the feedback is empty. Otherwise it hands a feedback record to the common manager, shows a
 * "sent" tip, and closes at once without waiting for any server reply.
 */
package com.dw.btime;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.engine.BTEngine;

/**
 * Sends the user's feedback text and contact to the server.
 */
public class Feedback extends BaseActivity {
    private EditText contentView;
    private EditText contactView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_feedback_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setRightTool(13);
        titleBar.setOnSendListener(new TitleBar.OnSendListener() {
            @Override
            public void onSend(View v) {
                send();
            }
        });
        contentView = (EditText) findViewById(R.id.et_content);
        contactView = (EditText) findViewById(R.id.et_contact);
    }

    private void send() {
        String content = contentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Fully qualified because the dto class shares the name Feedback with this activity.
        com.dw.btime.dto.feedback.Feedback feedback = new com.dw.btime.dto.feedback.Feedback();
        feedback.setContent(content);
        // The contact is optional: an empty box is sent as an empty string.
        feedback.setContact(contactView.getText().toString().trim());
        BTEngine.singleton().getCommonMgr().addFeedback(feedback);
        CommonUI.showTipInfo(this, R.string.str_feedback_sent);
        finish();
    }
}
