package com.dw.btime.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.R;
import com.dw.btime.musicplayer.MusicService;
import com.dw.btime.musicplayer.bbmusic.BBMusicService;
import com.dw.btime.stubs.apiserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Drives the start path's screens as a person would: clicks their views, fills their fields, follows the screens they open. */
public final class StartPath {
    private StartPath() {
    }

    /**
     * The device as the app finds it on a phone. It trusts the stand-in's self-signed certificate. The app's Apache client takes its TLS
     * sockets from HttpsURLConnection's default factory (taken once, at its first HTTPS call), whose
     * trust store is empty under Robolectric; give it the JDK's TLS, trusting the stand-in. The JDK's
     * TLS sets up its EC groups once from the first EC provider, so Conscrypt is out of the list then.
     */
    public static void device() throws Exception {
        trustStandIn();
        // A phone with storage mounted and room on it (the pickers refuse under 50 MB).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Each bound service hands its own binder to the screen that binds it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
                new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BBMusicService.class),
                new ComponentName(app, BBMusicService.class),
                Robolectric.buildService(BBMusicService.class).create().get().onBind(null));
    }

    private static void trustStandIn() throws Exception {
        Provider[] all = Security.getProviders();
        List<Provider> out = new ArrayList<>();
        for (Provider p : all) {
            if (p.getClass().getName().startsWith("org.conscrypt")) {
                out.add(p);
                Security.removeProvider(p.getName());
            }
        }
        try {
            SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
            c.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            c.getSocketFactory().createSocket().close();
            HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
            // An earlier test in this sandbox may have made the Apache default already: hand it the same factory.
            Object apacheDefault = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
            Field f = apacheDefault.getClass().getDeclaredField("socketfactory");
            f.setAccessible(true);
            f.set(apacheDefault, c.getSocketFactory());
        } finally {
            for (int i = 0; i < all.length; i++) {
                if (out.contains(all[i])) {
                    Security.insertProviderAt(all[i], i + 1);
                }
            }
        }
    }

    /** Runs the main looper (with its delayed messages) while replies from the stand-in arrive on worker threads. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(30);
        }
    }

    /** The screen that {@code from} (or the application) started last, opened with the intent it was given; null if none. */
    public static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return a;
    }

    /** Hands the result of a finished child screen back to the screen that started it for a result. */
    public static void returnResult(Activity parent, Activity child) throws InterruptedException {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static void click(Activity a, int id) throws InterruptedException {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the confirm button of the dialog on show. */
    public static void confirmDialog() throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.confirm_tv).performClick();
        idle();
    }

    /**
     * From the sign-in screen (Welcome page): Register, phone, the code the stand-in sent to that phone,
     * password and nickname; returns the screen the app opens when the account is made.
     */
    public static Activity signUp(Activity login, ApiServer server, String phone, String pwd, String nick) throws Exception {
        click(login, R.id.btn_reg);
        Activity reg = next(login);
        type(reg, R.id.phone_edit, phone);
        click(reg, R.id.repull_tv);
        confirmDialog();
        type(reg, R.id.code_et, server.sentCode(phone));
        click(reg, R.id.btn_register);
        Activity mult = next(reg);
        type(mult, R.id.pwd_et, pwd);
        type(mult, R.id.nickname_et, nick);
        click(mult, R.id.finish_btn);
        returnResult(reg, mult);
        returnResult(login, reg);
        return next(login);
    }

    /**
     * From the main tab: Settings (opened as the More tab opens it), Log out, confirm; then the app
     * starts again from Launcher as a signed-out user. Returns the sign-in screen.
     */
    public static Activity signOut(Activity main) throws Exception {
        Activity settings = Robolectric.buildActivity(com.dw.btime.Setting.class, new Intent(main, com.dw.btime.Setting.class)).setup().get();
        idle();
        click(settings, R.id.tv_logout);
        confirmDialog();
        // Settings' result reaches the main tab as the More tab's request (24); the main tab starts Launcher.
        ((com.dw.btime.MainTabActivity) main).onActivityResult(24, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        return next(next(main));
    }

    /** On the sign-in screen: phone (when it asks for it) and password, Sign in; returns the screen the app opens, or null. */
    public static Activity signIn(Activity login, String phone, String pwd) throws Exception {
        View remembered = login.findViewById(R.id.et_sign_in_pwd);
        if (remembered != null && remembered.isShown()) {
            type(login, R.id.et_sign_in_pwd, pwd);
            click(login, R.id.btn_sign_in_login);
        } else {
            type(login, R.id.et_username, phone);
            type(login, R.id.et_psw, pwd);
            click(login, R.id.btn_signin);
        }
        return next(login);
    }
}
