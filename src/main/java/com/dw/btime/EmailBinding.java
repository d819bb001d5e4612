/*
 * Collects an email address, checks its format on the device, and passes it to the user manager's
 * emailBinding call, then waits for the reply on the "/identification/email/rebind" message path.
 * A success reply returns RESULT_OK to the caller. Error code 2016 hands the same address to
 * RegisterFinish and relays that screen's outcome through onActivityResult. Any other error is
 * shown as text. The email field keeps the address read at the last click, which the 2016 branch
 * reuses.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;

public class EmailBinding extends BaseActivity {
    private String email;
    private EditText emailInput;
    private TextView bindButton;
    /**
     * Set from the "ismodify" extra and only used to choose which title the bar shows.
     */
    private boolean isModify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            isModify = intent.getBooleanExtra("ismodify", false);
        }
        setContentView(R.layout.emailbinding);
        emailInput = (EditText) findViewById(R.id.et_change);
        bindButton = (TextView) findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset first so a value from an earlier click never reaches the validator; a
                // missing field leaves it null, and the validator receives it as is.
                email = null;
                if(emailInput != null && emailInput.getText() != null) {
                    email = emailInput.getText().toString().trim();
                }
                if(!RegexUtils.isValidEmail(email)) {
                    CommonUI.showTipInfo(EmailBinding.this, R.string.str_please_input_correct_email);
                } else {
                    BTEngine.singleton().getUserMgr().emailBinding(email, null, null, true);
                    // The wait dialog stays up until a matching reply arrives, and the handler
                    // hides it before branching on the result.
                    showWaitDialog();
                }
            }
        });
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
                hideKeyboard(emailInput);
            }
        });
        if(isModify) {
            titleBar.setTitle(R.string.str_bind_new_email);
        } else {
            titleBar.setTitle(R.string.str_bind_email);
        }
    }

    private void hideKeyboard(TextView editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/identification/email/rebind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                // Replies without the isFromEmailBinding flag are ignored here and leave the wait
                // dialog showing.
                if(!bundle.getBoolean("isFromEmailBinding", false)) return;
                hideWaitDialog();
                if (isMessageOK(message)) {
                    hideKeyboard(emailInput);
                    setResult(RESULT_OK);
                    finish();
                }else if(message.arg1==2016){
                    // email not yet verified: go to the registration finish page
                    Intent intent = new Intent(EmailBinding.this, RegisterFinish.class);
                    intent.putExtra("fromemail", true);
                    intent.putExtra("email", email);
                    // Request code 115 is matched in onActivityResult, which closes this screen
                    // once that page finishes.
                    startActivityForResult(intent, 115);
                    hideKeyboard(emailInput);
                } else {
                    // Text supplied with the message is preferred; when it is empty, the numeric
                    // code in arg1 is shown instead.
                    String reason = getErrorInfo(message);
                    if (!TextUtils.isEmpty(reason)) {
                        CommonUI.showError(EmailBinding.this, getErrorInfo(message));
                    } else {
                        CommonUI.showError(EmailBinding.this, message.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the started page leaves this screen open.
        if (resultCode != RESULT_OK) return;
        switch (requestCode){
            case 115:
                boolean back = false;
                if(data != null){
                    back = data.getBooleanExtra("back", false);
                }
                // A true "back" extra still closes this screen, but this branch then does not
                // report RESULT_OK to the caller.
                if(!back){
                    setResult(RESULT_OK);
                }
                finish();
                break;
            default:
                break;
        }
    }
}
