/*
 * Tests account handling through UserMgr, starting each test from the base class's setup with no
 * one signed in. Each test signs up with signUp or signedUp, then checks the sign-in state on the
 * engine, on UserMgr and in the engine's config, and waits on each request's reply through call().
 * The stale-token test also listens for CloudCommand.CMD_INVALID_TOKEN.
 */
package com.dw.btime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accounts through UserMgr against the API stand-in: sign-up, sign-in, sign-out, profile, token. */
@RunWith(RobolectricTestRunner.class)
public class UserMgrTest extends MgrTestBase {

    @Test
    public void emailSignUpSignsInAndKeepsTheUser() throws Exception {
        // The fixed e-mails differ between tests, so no sign-up collides with another.
        assertEquals(0, signUp("a1@example.com", "secret1"));
        assertTrue(engine.isLogin());
        assertEquals("a1@example.com", engine.getUserMgr().getMyUserData().getEmail());
        assertTrue(engine.getUserMgr().getUID() > 0);
    }

    @Test
    public void wrongPasswordPassesTheErrorOnThenTheRightOneSignsIn() throws Exception {
        assertEquals(0, signUp("a2@example.com", "secret1"));
        long uid = engine.getUserMgr().getUID();
        // logout(false) must clear both the signed-in state and the stored token.
        call("/user/logout", () -> engine.getUserMgr().logout(false));
        assertFalse(engine.isLogin());
        assertNull(engine.getConfig().getToken());
        // The /auth reply is awaited, so the login requests below go out only after it completes.
        call("/auth", () -> engine.doAuth(RuntimeEnvironment.getApplication()));

        Message bad = call("/user/login", () -> engine.getUserMgr().login("a2@example.com", "wrong", null, null, false));
        // A wrong password yields return code 2006 and leaves the user signed out.
        assertEquals(2006, bad.arg1);
        assertFalse(engine.isLogin());

        Message ok = call("/user/login", () -> engine.getUserMgr().login("a2@example.com", "secret1", null, null, false));
        assertEquals(0, ok.arg1);
        assertTrue(engine.isLogin());
        // Signing in again returns the account created by the sign-up, with the same uid.
        assertEquals(uid, engine.getUserMgr().getUID());
    }

    @Test
    public void profileUpdateReachesTheServerAndComesBackOnRefresh() throws Exception {
        signedUp();
        long uid = engine.getUserMgr().getUID();
        // As the name screen (PersonInfoInput) sends it.
        com.bravero.webser.user.api.UserData data = new com.bravero.webser.user.api.UserData();
        data.setUID(uid);
        data.setScreenName("Mia's mum");
        Message saved = call("/user/profile/update", () -> engine.getUserMgr().updateProFile(data, false, 2));
        assertEquals(0, saved.arg1);
        // The update type passed in (2) is echoed in the reply data under "user_update_type".
        assertEquals(2, saved.getData().getInt("user_update_type"));
        assertEquals("Mia's mum", engine.getUserMgr().getMyUserData().getScreenName());
        com.bravero.webser.user.api.UserData local = engine.getConfig().getUser();
        // The locally stored name is overwritten, so the check after the refresh proves the name
        // came from the server's reply.
        local.setScreenName("stale");
        engine.getConfig().setUser(local);

        Message got = call("/user/profile/get", () -> engine.getUserMgr().getProfile(uid, false));
        assertEquals(0, got.arg1);
        assertEquals(uid, got.getData().getLong("uid"));
        assertEquals("Mia's mum", engine.getUserMgr().getMyUserData().getScreenName());
    }

    @Test
    public void staleTokenIsReportedAsInvalidToken() throws Exception {
        signedUp();
        // A token the server never issued; requests with it fail with 1008.
        engine.getConfig().setToken("0123456789abcdef0123456789abcdef");
        // A one-element array, so the lambda can store the message it receives.
        Message[] invalid = {null};
        com.dw.btime.core.BTMessageLooper.OnMessageListener l = msg -> invalid[0] = Message.obtain(msg);
        // Registered before the request and removed in finally, so both messages are caught: the
        // path's reply and the invalid-token command, each carrying 1008.
        engine.getMessageLooper().registerReceiver(CloudCommand.CMD_INVALID_TOKEN, l);
        try {
            Message got = call("/user/profile/get", () -> engine.getUserMgr().getProfile(engine.getUserMgr().getUID(), false));
            assertEquals(1008, got.arg1);
            assertEquals(1008, invalid[0].arg1);
        } finally {
            engine.getMessageLooper().unregisterReceiver(CloudCommand.CMD_INVALID_TOKEN, l);
        }
    }
}
