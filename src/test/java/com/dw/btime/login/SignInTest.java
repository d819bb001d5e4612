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

/** The start path through the app's own screens: sign up, sign out, sign in, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AliSophixApplication.class)
public class SignInTest {
    private ApiServer server;
    private Activity login;

    @Before
    public void start() throws Exception {
        StartPath.device();
        server = new ApiServer(Config.APP_SECRET).start();
        BTEngine.singleton().getConfig().setServerUrl(3, server.url());
        Config.FILE_HOST = server.url();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartPath.idle();
        login = StartPath.next(launcher);
        Activity main = StartPath.signUp(login, server, "13900139000", "secret123", "Mia");
        assertTrue(String.valueOf(main), main instanceof MainTabActivity);
        assertTrue(BTEngine.singleton().isLogin());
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
        Activity main = StartPath.signIn(login, "13900139000", "secret123");
        assertTrue(String.valueOf(main), main instanceof MainTabActivity);
        assertEquals("13900139000", BTEngine.singleton().getConfig().getUser().getPhone());
        assertEquals("Mia", BTEngine.singleton().getConfig().getUser().getScreenName());
    }

    @Test
    public void wrongPasswordOffersCodeSignInAndStays() throws Exception {
        assertNull(StartPath.signIn(login, "13900139000", "wrong-pwd"));
        assertFalse(login.isFinishing());
        assertFalse(BTEngine.singleton().isLogin());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(login.getString(R.string.str_pwd_error_to_code_log),
                ((TextView) d.findViewById(R.id.msg_tv)).getText().toString());
        d.findViewById(R.id.cancel_tv).performClick();
    }
}
