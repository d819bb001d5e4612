package com.dw.btime.login.utils;

/**
 * What the sign-in views ask of their screen.
 */
public interface OnSignInClickListener {
    void onPasswordsInvalid(String phone, String intelCode);

    void onSendSms(String phone, String intelCode);

    /** loginType 12: phone with password, 21: phone with verify code. */
    void onLogin(int loginType, String account, String pwd, String intelCode);

    void onOptions();

    void onRegister();

    void onLoginBySina();

    void onLoginByQQ();

    void onLoginByWechat();

    void onChangeServer();

    void onChooseArea();
}
