/*
 * Lets the user type a location by hand, starting from an optional "title" extra placed in the
 * text field. On OK the trimmed text is returned with RESULT_OK as the "address" extra, together
 * with "manual" set to true. Empty input only shows a tip and keeps the screen open. Back and OK
 * both hide the soft keyboard and finish.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.util.KeyBoardUtils;

public class LocationManualActivity extends BaseActivity {
    private EditText editText;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locationmanual);
        editText = (EditText) findViewById(R.id.manual_edit);
        editText.clearFocus();
        // Must run after editText is bound, since it writes the incoming title into it.
        loadIntentTitle();
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_location_manually_create);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                hideKeyboardAndFinish();
            }
        });
        titleBar.setRightTool(4);
        titleBar.setOnOkListener(new TitleBar.OnOkListener() {
            @Override
            public void onOk(View v) {
                if (editText != null) {
                    // Trimmed before the empty check, so whitespace-only input counts as empty.
                    final String text = editText.getText().toString().trim();
                    Intent intent = new Intent();
                    if (TextUtils.isEmpty(text)) {
                        CommonUI.showTipInfo(LocationManualActivity.this, R.string.str_location_manuak_empty_tip);
                    } else {
                        intent.putExtra("manual", true);
                        intent.putExtra("address", text);
                        setResult(RESULT_OK, intent);
                        finish();
                        // Called after finish; it hides the keyboard that is still attached to the
                        // field.
                        hideKeyboard(editText);
                    }
                }
            }
        });
    }

    private void loadIntentTitle() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                editText.setText(title);
            }
        }
    }

    private void hideKeyboardAndFinish() {
        hideKeyboard(editText);
        finish();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }
}
