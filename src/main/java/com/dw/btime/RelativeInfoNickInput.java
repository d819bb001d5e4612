/*
 * Lets the user edit a relative's nickname; the old value comes in and the new one goes back under
 * the same "title" key. Save trims the text and refuses an empty one with a tip. Back leaves with
 * no result.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Edits the nickname a relative is shown with; returns it as "title".
 */
public class RelativeInfoNickInput extends BaseActivity {
    private EditText input;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_input);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_relative_nick_title);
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
                // After trimming, a nickname of only spaces counts as empty and cannot be saved.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    CommonUI.showTipInfo(RelativeInfoNickInput.this, R.string.str_input_empty);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("title", text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        input = (EditText) findViewById(R.id.et_input);
        // Caps the nickname at 20 characters; longer typed or pasted text is cut to that length.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        String old = getIntent().getStringExtra("title");
        if (old != null) {
            input.setText(old);
            input.setSelection(input.length());
        }
    }
}
