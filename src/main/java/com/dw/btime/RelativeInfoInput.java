/*
 * Lets the user type a custom relationship name, prefilled from "relative_code_rsname" when that
 * extra is given. Save trims the text, refuses an empty one with a tip and otherwise returns it as
 * the result. Back closes the screen with no result.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Free-text relationship name (the list's custom entry); returns it as "select_custom_relative_title".
 */
public class RelativeInfoInput extends BaseActivity {
    private EditText input;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_input);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_relative_custom_title);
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
                // After trimming, text made only of spaces counts as empty and is refused.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    CommonUI.showTipInfo(RelativeInfoInput.this, R.string.str_input_empty);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("select_custom_relative_title", text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        input = (EditText) findViewById(R.id.et_input);
        // Caps the name at 10 characters; longer typed or pasted text is cut to that length.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        String old = getIntent().getStringExtra("relative_code_rsname");
        if (old != null) {
            input.setText(old);
            input.setSelection(input.length());
        }
    }
}
