/*
 * Runs the app from its launcher through sign-up, sign-out and sign-in against a local ApiServer,
 * then dumps the screen it ends on. The server's URL goes into the engine config and FILE_HOST
 * before any activity is built, so the screens send their requests and file traffic to it. The
 * server is stopped in the finally block even when a step throws. print walks the visible view
 * tree depth-first into the console, and save renders the same root view into a PNG.
 */
package com.dw.btime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.StartPath;
import com.dw.btime.stubs.apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start (run only by name, -Dtest=StartApp): the application from the manifest, then
 * Launcher and the sign-in screen, against the API stand-in on this machine; there a new account is
 * signed up (with the code the stand-in "sent"), signed out in Settings and signed in again through
 * the app's screens. Prints the screen it ends on (its views and texts) and saves a PNG of it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AliSophixApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StartPath.device();
        ApiServer server = new ApiServer(com.dw.btime.engine.Config.APP_SECRET).start();
        try {
            com.dw.btime.engine.Config config = BTEngine.singleton().getConfig();
            // Both the API server slot and FILE_HOST get the same URL, so API calls and file
            // traffic reach one local process.
            config.setServerUrl(3, server.url());
            com.dw.btime.engine.Config.FILE_HOST = server.url();
            // The user grants what the app asks for.
            android.app.Application app = RuntimeEnvironment.getApplication();
            // GET_PERMISSIONS fills requestedPermissions from the manifest; granting all of them
            // up front means no runtime permission prompt stops the flow.
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
            // setup() drives the Launcher through create, start and resume; idle() then lets its
            // posted work run before the next screen is looked up.
            Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            StartPath.idle();
            Activity login = StartPath.next(launcher);
            System.out.println("screen: " + login.getClass().getName());
            Activity main = StartPath.signUp(login, server, "13800138000", "secret123", "Starter");
            System.out.println("screen: " + main.getClass().getName() + " (signed up)");
            login = StartPath.signOut(main);
            System.out.println("screen: " + login.getClass().getName() + " (signed out)");
            Activity screen = StartPath.signIn(login, "13800138000", "secret123");
            // The decor view is the window's root, so the dump and the PNG include the title bar
            // as well as the content layout.
            View root = screen.getWindow().getDecorView();
            System.out.println("screen: " + screen.getClass().getName());
            print(root, "  ");
            save(root, new File("target/start-screen.png"));
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first, one line per visible view, each level indented two more spaces; returning early
     * on a non-VISIBLE view also drops its whole subtree. Example: a visible LinearLayout #title
     * holding a TextView showing Hi prints "  LinearLayout #title", then "    TextView "Hi"".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws Resources.NotFoundException for ids that are not
                // resource entries, such as ones from View.generateViewId; the raw int is printed
                // instead.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " #" + view.getId();
            }
        }
        // Buttons and EditTexts extend TextView, so their text is printed as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // A view that was never laid out reports 0 width and height, and createBitmap rejects a
        // zero size, so 480x800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ is created relative to the working directory if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
