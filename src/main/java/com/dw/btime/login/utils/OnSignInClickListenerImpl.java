/*
 * Lets a screen extend this class and override only the sign-in events its view raises. Every
 * method has an empty body, so events that are not overridden are dropped with no error.
 */
package com.dw.btime.login.utils;

/**
 * An OnSignInClickListener that ignores every event; screens override what their view raises.
 */
public class OnSignInClickListenerImpl implements OnSignInClickListener {
    @Override
    public void onPasswordsInvalid(String phone, String intelCode) {
    }

    @Override
    public void onSendSms(String phone, String intelCode) {
    }

    /**
     * Empty like the rest, so a screen that does not override onLogin ignores login requests
     * without any sign.
     */
    @Override
    public void onLogin(int loginType, String account, String pwd, String intelCode) {
    }

    @Override
    public void onOptions() {
    }

    @Override
    public void onRegister() {
    }

    @Override
    public void onLoginBySina() {
    }

    @Override
    public void onLoginByQQ() {
    }

    @Override
    public void onLoginByWechat() {
    }

    @Override
    public void onChangeServer() {
    }

    @Override
    public void onChooseArea() {
    }
}
