/*
 * Lets the user edit one profile text, either the screen name or the signature, chosen by the type
 * extra. Save trims the input and builds profile data that holds the user's id and only that one
 * field, then sends the update. The reply on "/user/profile/update" hands the saved text and the
 * type back to the caller. The saving field links the two steps: it blocks a second save while one
 * is in flight and carries the text through to the reply.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravero.webser.user.api.UserData;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;

/**
 * Edits the user's screen name ("edit_person_info_type" 0) or signature (1) and saves it to the
 * profile; returns the type and the new text under the extras it was given.
 */
public class PersonInfoInput extends BaseActivity {
    private static final int TYPE_NAME = 0;
    private int type;
    private EditText input;
    /**
     * Text of the update in flight, or null when none is pending; it is set before the request and
     * cleared when the reply arrives.
     */
    private String saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than 0 is treated as the signature, both for the title and for the field
        // saved.
        type = getIntent().getIntExtra(CommonUI.EXTRA_EDIT_PERSON_INFO_TYPE, TYPE_NAME);
        setContentView(R.layout.text_input);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        int title = type == TYPE_NAME ? R.string.str_person_info_name : R.string.str_person_info_sign;
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setRightTool(6);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                save();
            }
        });
        input = (EditText) findViewById(R.id.et_input);
        // Names are capped at 20 characters and signatures at 60; longer typed or pasted text is
        // cut to fit.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(type == TYPE_NAME ? 20 : 60)});
        String old = getIntent().getStringExtra(CommonUI.EXTRA_LAST_EDIT_PERSON_INFO);
        if (old != null) {
            input.setText(old);
            input.setSelection(input.length());
        }
    }

    private void save() {
        // A tap while a save is pending is dropped, so the profile is not updated twice.
        if (saving != null) {
            return;
        }
        String text = input.getText().toString().trim();
        // Only the name must be non-empty; an empty signature is sent, clearing it.
        if (type == TYPE_NAME && TextUtils.isEmpty(text)) {
            CommonUI.showTipInfo(this, R.string.str_input_empty);
            return;
        }
        UserData data = new UserData();
        data.setUID(BTEngine.singleton().getUserMgr().getUID());
        if (type == TYPE_NAME) {
            data.setScreenName(text);
        } else {
            data.setDes(text);
        }
        saving = text;
        showBTWaittingDialog();
        BTEngine.singleton().getUserMgr().updateProFile(data, false, 2);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply that arrives with no save pending is ignored.
                if (saving == null) {
                    return;
                }
                String text = saving;
                // Cleared before the result is handled, so after a failure the user can save
                // again.
                saving = null;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    // Copies the starting intent so the caller gets its own extras back; the
                    // component is cleared because the result carries data, not a target.
                    Intent data = new Intent(getIntent());
                    data.setComponent(null);
                    data.putExtra(CommonUI.EXTRA_EDIT_PERSON_INFO_TYPE, type);
                    data.putExtra(CommonUI.EXTRA_LAST_EDIT_PERSON_INFO, text);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    CommonUI.showError(PersonInfoInput.this, msg.arg1);
                }
            }
        });
    }
}
