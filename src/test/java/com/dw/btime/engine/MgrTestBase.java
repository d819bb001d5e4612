package com.dw.btime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.bravero.webser.user.api.UserData;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.atomic.AtomicReference;

/** Engine tests' setup: the app pointed at the API stand-in (ScreenRig), and the message a manager's request ends in. */
abstract class MgrTestBase {
    final ScreenRig rig = new ScreenRig();
    BTEngine engine;

    @Before
    public void setUp() throws Exception {
        rig.start();
        engine = BTEngine.singleton();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Runs the request and waits for the message that the screens registered for path get; a copy of it. */
    Message call(String path, Runnable request) throws InterruptedException {
        AtomicReference<Message> got = new AtomicReference<>();
        com.dw.btime.core.BTMessageLooper.OnMessageListener l = msg -> got.compareAndSet(null, Message.obtain(msg));
        engine.getMessageLooper().registerReceiver(path, l);
        try {
            request.run();
            for (int t = 0; t < 10000 && got.get() == null; t += 20) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            engine.getMessageLooper().unregisterReceiver(path, l);
        }
        assertNotNull("no message for " + path, got.get());
        return got.get();
    }

    /** Signs a new user up by e-mail through UserMgr, as the sign-up screen does; the reply's return code. */
    int signUp(String email, String pwd) throws InterruptedException {
        UserData user = new UserData();
        user.setEmail(email);
        user.setPwd(pwd);
        return call("/user/reg", () -> engine.getUserMgr().register(user, false, true, null, false, null, 0, null, false)).arg1;
    }

    void signedUp() throws InterruptedException {
        assertEquals(0, signUp("u" + System.nanoTime() + "@example.com", "secret1"));
    }
}
