package com.dw.btime.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.stubs.apiserver.ApiServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Screen tests' setup: the API stand-in with the app pointed at it and signed in to it, and what the tests ask of it. */
public class ScreenRig {
    public ApiServer server;
    public String token;

    public ScreenRig start() throws Exception {
        // The native runtime sets up its JNI constants (JniConstants) at their first use, keeping the caller's JNIEnv in one
        // global without a lock: two of the image loader's decode threads making that first use at once abort the JVM
        // ("Class not found: java/nio/ShortBuffer"). A buffer copy makes it here, on the main thread, before they start.
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // The common dialog shows one at a time (a static flag its dismissal clears): a test before may have left one up.
        com.dw.btime.view.dialog.BTDialog.setIsShowing(false);
        com.dw.btime.login.StartPath.device();
        // The managers' start-up loads (the shop's area lists among them) are done, as once the app has been open a moment.
        java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
        com.dw.btime.engine.BTInitExecutor.execute(loaded::countDown);
        loaded.await(20, java.util.concurrent.TimeUnit.SECONDS);
        server = new ApiServer(Config.APP_SECRET).start();
        Config config = BTEngine.singleton().getConfig();
        config.setServerUrl(3, server.url());
        Config.FILE_HOST = server.url();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        token = call("POST", "/auth", "", null).get("token").getAsString();
        config.setToken(token);
        // The app's jobs run signed in: a user of the rig's own, made as the sign-up screen makes it.
        signUp("rig" + System.nanoTime());
        return this;
    }

    public void stop() {
        com.dw.btime.view.dialog.BTDialog.setIsShowing(false);
        if (server != null) {
            server.stop();
        }
    }

    /** A request to the stand-in, as the app's server would get it: query "a=1&b=2", JSON body or null. */
    public JsonObject call(String method, String path, String query, String body) throws Exception {
        String q = (token == null ? "" : "token=" + token) + (query.isEmpty() ? "" : "&" + query);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path + "?" + q).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The app's messages for this API path (one each reply, or failure), as its screens get them. */
    public static java.util.List<android.os.Bundle> listen(String path) {
        java.util.List<android.os.Bundle> got = new java.util.ArrayList<>();
        BTEngine.singleton().getMessageLooper().registerReceiver(path, new com.dw.btime.engine.BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(android.os.Message msg) {
                got.add(msg.getData());
            }
        });
        return got;
    }

    /** Signs up a user of this name by e-mail through UserMgr, as the sign-up screen does, and lets the reply land. */
    public static void signUp(String name) throws Exception {
        com.bravero.webser.user.api.UserData user = new com.bravero.webser.user.api.UserData();
        user.setScreenName(name);
        user.setEmail(name + "@example.com");
        user.setPwd("secret123");
        java.util.List<android.os.Bundle> replied = listen("/user/reg");
        BTEngine.singleton().getUserMgr().register(user, false, true, null, false, null, 0, null, false);
        int waited = 0;
        for (; waited < 20000 && replied.isEmpty(); waited += 100) { // landing late, it would sign in a user started after it
            idle(100);
        }
        idle(Math.max(300, 1500 - waited));
    }

    /**
     * The app's start as a user goes it: Launcher, the sign-in screen, sign-up of a new account with this
     * phone through the screens; returns the main tab the app opens, signed in as that user.
     */
    public android.app.Activity mainTab(String phone) throws Exception {
        if (BTEngine.singleton().isLogin()) { // the user before signs out first, as from Settings, and is not remembered
            BTEngine.singleton().getUserMgr().logout(false, true);
            for (int t = 0; t < 200 && BTEngine.singleton().isLogin(); t++) { // a loaded machine answers late
                idle(100);
            }
        }
        BTEngine.singleton().getConfig().setFirstStart(true); // each user starts the app as on a phone of its own
        android.app.Activity launcher = org.robolectric.Robolectric.buildActivity(com.dw.btime.Launcher.class).setup().get();
        com.dw.btime.login.StartPath.idle();
        android.app.Activity login = com.dw.btime.login.StartPath.next(launcher);
        android.app.Activity main = com.dw.btime.login.StartPath.signUp(login, server, phone, "secret123", "User" + phone.substring(phone.length() - 4));
        token = BTEngine.singleton().getConfig().getToken(); // call() then asks as the app's user
        return main;
    }

    /** The community where the app has it: the Life tab's forum page (as the server's life tabs name it), shown. */
    public void community(android.app.Activity main) throws Exception {
        server.hold("SubTabInfo", "type", "{\"type\":1,\"name\":\"Forum\"}");
        main.findViewById(com.dw.btime.R.id.tab_life).performClick();
        idle(1500);
    }

    /** An intent that opens this screen of the app. */
    public static android.content.Intent intent(Class<? extends android.app.Activity> screen) {
        return new android.content.Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Opens the screen that the intent names, as the system does, and lets it settle. */
    public static android.app.Activity open(android.content.Intent i) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity> k = (Class<? extends android.app.Activity>) Class.forName(i.getComponent().getClassName());
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(k, i).setup().get();
        idle(300);
        return screen;
    }

    /** Runs the main looper while replies come in on worker threads. */
    public static void idle(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Saves a picture of the view as a PNG file (to look at what a screen shows). */
    public static void save(View root, java.io.File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The first view under root (root itself included) of the given type, or null. */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view under root (root itself included) of the given type, or null. */
    public static <T extends View> T shown(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible views under root, one a line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
