/*
 * Inflates the sign-in layout into itself and routes every button and link to one click handler,
 * which maps the clicked view id to the matching callback on the listener given at construction.
 * The sign-in button sends the typed phone, the password and the shown area code to onLogin.
 */
package com.dw.btime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * The account sign-in form of the login screen: area code, phone and password, plus the links
 * to sign in with an SNS account, to register, and for sign-in problems. A long press on the
 * sign-in button asks for the server choice.
 */
public class SignIn extends LinearLayout implements View.OnClickListener {

    public interface OnSignInClickListener {
        void onLogin(String userName, String passWord, String identity);

        void onProblem();

        void onLoginBySina();

        void onLoginByQQ();

        void onRegister();

        void onLoginByWechat();

        void onChangeServer();

        void onChooseArea();
    }

    private final OnSignInClickListener listener;
    private final EditText userNameEdit;
    private final EditText passwordEdit;
    private final TextView areaCodeTv;

    public SignIn(Context context, OnSignInClickListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        // Inflating with this as the attached root must come before the findViewById calls below,
        // since those views exist only once inflated.
        LayoutInflater.from(context).inflate(R.layout.sign_in, this, true);
        userNameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_psw);
        areaCodeTv = (TextView) findViewById(R.id.tv_area_code);
        View signIn = findViewById(R.id.btn_signin);
        signIn.setOnClickListener(this);
        signIn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (SignIn.this.listener != null) {
                    SignIn.this.listener.onChangeServer();
                }
                // Returning true consumes the long press, so lifting the finger does not also fire
                // onClick and start a login.
                return true;
            }
        });
        areaCodeTv.setOnClickListener(this);
        findViewById(R.id.tv_problem).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.sina_btn).setOnClickListener(this);
        findViewById(R.id.qq_btn).setOnClickListener(this);
        findViewById(R.id.wechat_btn).setOnClickListener(this);
    }

    public void setUserName(String userName) {
        userNameEdit.setText(userName);
        if (userName != null) {
            // Puts the cursor after the restored name so typing goes on at its end; a null name
            // skips this step.
            userNameEdit.setSelection(userName.length());
        }
    }

    public void setIntelInfo(String intelCode) {
        areaCodeTv.setText(intelCode);
    }

    @Override
    public void onClick(View v) {
        // With no listener every tap is ignored, the sign-in button included.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_signin) {
            // Only the phone is trimmed; the password is passed exactly as typed, spaces included.
            listener.onLogin(userNameEdit.getText().toString().trim(), passwordEdit.getText().toString(),
                    areaCodeTv.getText().toString());
        } else if (id == R.id.tv_area_code) {
            listener.onChooseArea();
        } else if (id == R.id.tv_problem) {
            listener.onProblem();
        } else if (id == R.id.tv_register) {
            listener.onRegister();
        } else if (id == R.id.sina_btn) {
            listener.onLoginBySina();
        } else if (id == R.id.qq_btn) {
            listener.onLoginByQQ();
        } else if (id == R.id.wechat_btn) {
            listener.onLoginByWechat();
        }
    }
}
