/*
 * Robolectric tests of the app's sign-in flows, driven through StartPath against an ApiServer that
 * each test starts on a local URL. Each test begins where start() leaves it: an account registered
 * through the sign-up screens, then signed out, with the sign-in screen held in login. The tests
 * sign in with a password, with a wrong password, with a verification code, or after a password
 * reset. They check BTEngine's login flag and the user it stores. Codes are never typed from
 * memory: they are read back from server.sentCode for the phone they were sent to.
 */
package com.dw.btime.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliSophixApplication;
import com.dw.btime.Launcher;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.stubs.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start path through the app's own screens: sign up, sign out, sign in, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AliSophixApplication.class)
public class SignInTest {
    /**
     * Created in start() and stopped in stop(), so every test talks to a fresh server; tests also
     * read the codes it sent from it.
     */
    private ApiServer server;
    /**
     * Holds the sign-in screen after the sign-out in start(); each test starts from it.
     */
    private Activity login;

    @Before
    public void start() throws Exception {
        // Runs before any screen is built, so the device setup is in place before the launcher
        // makes its first request.
        StartPath.device();
        server = new ApiServer(Config.APP_SECRET).start();
        // Slot 3 of the engine's server URLs and FILE_HOST both take the server's URL, so the
        // app's requests reach this server.
        BTEngine.singleton().getConfig().setServerUrl(3, server.url());
        Config.FILE_HOST = server.url();
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the package requests, so no screen stops at a permission check.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartPath.idle();
        // next() returns the activity the launcher started once the looper has idled, which is the
        // sign-in screen for a user who is not signed in.
        login = StartPath.next(launcher);
        // Registers the account through the sign-up screens, using the code the server sent to the
        // phone; the user ends up signed in on the main tab.
        Activity main = StartPath.signUp(login, server, "13900139000", "secret123", "Mia");
        assertTrue(String.valueOf(main), main instanceof MainTabActivity);
        assertTrue(BTEngine.singleton().isLogin());
        // Signing out restarts from Launcher, so the returned screen must be LoginActivity again
        // and the login flag must be false.
        login = StartPath.signOut(main);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        assertFalse(BTEngine.singleton().isLogin());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signUpThenSignInReachesMainTab() throws Exception {
        // signIn fills the remembered account's password field when it is shown, or else the phone
        // and password form.
        Activity main = StartPath.signIn(login, "13900139000", "secret123");
        assertTrue(String.valueOf(main), main instanceof MainTabActivity);
        // The phone and screen name come from the user record the server made at sign-up.
        assertEquals("13900139000", BTEngine.singleton().getConfig().getUser().getPhone());
        assertEquals("Mia", BTEngine.singleton().getConfig().getUser().getScreenName());
    }

    @Test
    public void wrongPasswordOffersCodeSignInAndStays() throws Exception {
        // null means no screen was started: the wrong password leaves the user on the sign-in
        // screen.
        assertNull(StartPath.signIn(login, "13900139000", "wrong-pwd"));
        assertFalse(login.isFinishing());
        assertFalse(BTEngine.singleton().isLogin());
        com.dw.btime.testing.ScreenRig.save(login.getWindow().getDecorView(), new java.io.File("/tmp/sw-root/signin-form.png"));
        // The latest dialog is the one raised by the wrong password; its message must be the
        // string that offers sign-in by code.
        Dialog d = ShadowDialog.getLatestDialog();
        com.dw.btime.testing.ScreenRig.save(d.getWindow().getDecorView(), new java.io.File("/tmp/sw-root/signin-wrong-pwd.png"));
        assertTrue(d.isShowing());
        assertEquals(login.getString(R.string.str_pwd_error_to_code_log),
                ((TextView) d.findViewById(R.id.msg_tv)).getText().toString());
        // Cancel dismisses the offer, leaving the sign-in screen as it was.
        d.findViewById(R.id.cancel_tv).performClick();
    }

    @Test
    public void restartOfASignedInUserOpensTheMainTab() throws Exception {
        assertTrue(StartPath.signIn(login, "13900139000", "secret123") instanceof MainTabActivity);
        // The account is a real one (not a visitor's): the app's next start goes straight to the main tab.
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartPath.idle();
        Activity again = StartPath.next(launcher);
        assertTrue(String.valueOf(again), again instanceof MainTabActivity);
    }

    /** Sign-in's more options, Forgot password: the phone, the code sent to it, a new password; signed in with it. */
    @Test
    public void forgottenPasswordIsResetByPhoneAndSignsIn() throws Exception {
        View more = login.findViewById(R.id.tv_sign_in_more_options);
        // The options link may be missing or hidden; only when it shows must the first list item
        // (another account) be picked before Forgot password can be reached.
        if (more != null && more.isShown()) { // the remembered account's options: another account
            more.performClick();
            pick(0);
        }
        StartPath.click(login, R.id.tv_forget_pwd);
        // Picks the first entry of the list dialog that Forgot password opens.
        pick(0);
        Activity phone = StartPath.next(login);
        StartPath.type(phone, R.id.phone_edit, "13900139000");
        com.dw.btime.testing.ScreenRig.save(phone.getWindow().getDecorView(), new java.io.File("/tmp/sw-root/signin-reset-phone.png"));
        // Tapping the phone screen's button raises a dialog, and confirmDialog accepts it; only
        // then is the code screen started.
        StartPath.click(phone, R.id.btn_register);
        StartPath.confirmDialog();
        Activity validate = StartPath.next(phone);
        // A wrong code first: the server's reason is shown and the screen stays.
        StartPath.type(validate, R.id.vertify_code_edit, "000000".equals(server.sentCode("13900139000")) ? "111111" : "000000");
        StartPath.click(validate, R.id.btn_submit);
        assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast());
        StartPath.type(validate, R.id.vertify_code_edit, server.sentCode("13900139000"));
        StartPath.click(validate, R.id.btn_submit);
        com.dw.btime.testing.ScreenRig.save(validate.getWindow().getDecorView(), new java.io.File("/tmp/sw-root/signin-reset-code.png"));
        Activity finish = StartPath.next(validate);
        com.dw.btime.testing.ScreenRig.save(finish.getWindow().getDecorView(), new java.io.File("/tmp/sw-root/signin-reset-finish.png"));
        StartPath.type(finish, R.id.et_psw, "newsecret9");
        StartPath.type(finish, R.id.et_psw_repeat, "newsecret9");
        StartPath.click(finish, R.id.btn_register_finish);
        assertTrue(BTEngine.singleton().isLogin());
        assertEquals("Mia", BTEngine.singleton().getConfig().getUser().getScreenName());
        // Signed out, the new password signs in.
        BTEngine.singleton().getUserMgr().logout(false);
        StartPath.idle();
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartPath.idle();
        Activity again = StartPath.next(launcher);
        assertTrue(String.valueOf(StartPath.signIn(again, "13900139000", "newsecret9")) , BTEngine.singleton().isLogin());
    }

    /** Sign in with a verification code: the code sent to the phone; a wrong one is refused with the server's text. */
    @Test
    public void codeSignInWithTheSentCodeReachesMainTab() throws Exception {
        // Switches the form to code sign-in, then asks for a code. The dialog must be confirmed
        // before the server has a code to hand back.
        StartPath.click(login, R.id.tv_sign_in_switch_type);
        StartPath.click(login, R.id.tv_sign_in_repull);
        StartPath.confirmDialog();
        String code = server.sentCode("13900139000");
        // No code yet: the tip asks for it.
        StartPath.click(login, R.id.btn_sign_in_login);
        assertEquals("Enter the code", ShadowToast.getTextOfLatestToast());
        // The same choice of a code that differs from the sent one, here on the code sign-in
        // field.
        StartPath.type(login, R.id.et_sign_in_verify_code, "000000".equals(code) ? "111111" : "000000");
        StartPath.click(login, R.id.btn_sign_in_login);
        assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(BTEngine.singleton().isLogin());
        StartPath.type(login, R.id.et_sign_in_verify_code, code);
        com.dw.btime.testing.ScreenRig.save(login.getWindow().getDecorView(), new java.io.File("/tmp/h1/signin-code.png"));
        StartPath.click(login, R.id.btn_sign_in_login);
        assertTrue(BTEngine.singleton().isLogin());
        Activity main = StartPath.next(login);
        assertTrue(String.valueOf(main), main instanceof MainTabActivity);
        assertEquals("Mia", BTEngine.singleton().getConfig().getUser().getScreenName());
    }

    /** Picks the item of the list dialog on show. */
    private static void pick(int which) throws InterruptedException {
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(null, which, which);
        // Lets the looper run the work started by the item click, so the screen it opens can be
        // followed.
        StartPath.idle();
    }

    /**
     * A depth-first search that checks the root itself first, then each child in index order. It
     * returns the first view that is an instance of c, or null if none is. For a dialog's decor
     * view holding a ListView, it returns that ListView.
     */
    private static View find(View v, Class<? extends View> c) {
        if (c.isInstance(v)) {
            return v;
        }
        // Only ViewGroups have children to search; any other view that did not match falls through
        // to null.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), c);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
