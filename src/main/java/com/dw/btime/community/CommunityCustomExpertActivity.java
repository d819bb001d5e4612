/*
 * Lets the user type a custom expert name of up to 6 characters. Confirm trims the text and
 * refuses an empty name with a tip. Otherwise it returns the name under
 * "community_expert_custom_name" with RESULT_OK, the key CommunityApplyExpertActivity reads for
 * its expert choice. Back hides the keyboard and finishes without setting a result. A clean button
 * is visible only while the field has text.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;

public class CommunityCustomExpertActivity extends BaseActivity {
    private EditText keyEditText;
    private ImageView cleanButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_expert_custom);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_expert_name);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }
        });
        titleBar.setRightTool(11);
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                // Trimming means a name of only spaces counts as empty and is refused.
                String customName = keyEditText.getText().toString().trim();
                if (TextUtils.isEmpty(customName)) {
                    CommonUI.showTipInfo(CommunityCustomExpertActivity.this, R.string.str_community_expert_name_empty);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("community_expert_custom_name", customName);
                setResult(RESULT_OK, intent);
                finish();
                hideKeyboard(keyEditText);
            }
        });

        keyEditText = findViewById(R.id.key_et);
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = keyEditText.getSelectionStart();
                // Over 6 characters, the text is cut using the cursor position, the cursor moves
                // to the end and the limit tip shows. The clean button's visibility then follows
                // whether the text is non-empty.
                int nameMaxNumber = 6;
                if (s.length() > nameMaxNumber) {
                    String deteleString = Utils.afterBeyondMaxText(selectionStart, nameMaxNumber, s.toString());
                    keyEditText.setText(deteleString);
                    keyEditText.setSelection(deteleString.length());
                    CommonUI.showTipInfo(CommunityCustomExpertActivity.this, R.string.str_comment_text_count_limit);
                }
                if (!TextUtils.isEmpty(s)) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.GONE);
                }
            }
        });
        cleanButton = findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides this button.
                keyEditText.setText("");
            }
        });
    }

    private void exitPage() {
        hideKeyboard(keyEditText);
        finish();
    }

    private void hideKeyboard(EditText et) {
        KeyBoardUtils.hideSoftKeyBoard(this, et);
    }

}
