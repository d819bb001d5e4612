/*
 * Tests that the engine singleton starts and builds all its managers, and that Config switches
 * between a custom host and the official one. It also tests two ImageLoader behaviours. A second
 * load under the same tag must replace a first load that is still on its way. A picture fetched by
 * URL alone must leave no copy of its bytes in the temp directory. The image tests mix worker
 * threads with the Robolectric main looper, so they poll with short sleeps and run the main looper
 * to deliver results.
 */
package com.dw.btime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine starts on the native stand-ins (stubs/native on java.library.path) and switches servers. */
@RunWith(RobolectricTestRunner.class)
public class BTEngineTest {

    @Test
    public void initLoadsNativesAndBuildsEveryManager() {
        Application app = RuntimeEnvironment.getApplication();
        BTEngine old = BTEngine.singleton();
        // Releasing the singleton makes the next singleton() call build a new engine, as
        // assertNotSame confirms.
        BTEngine.releaseSingletion();
        BTEngine engine = BTEngine.singleton();
        assertNotSame(old, engine);
        engine.init(app);

        // The freshly initialised config reports the static Config host and app key.
        assertEquals(Config.HOST_NAME, engine.getConfig().getHost(true));
        assertEquals(Config.APP_KEY, engine.getConfig().getAppKey());
        assertNotNull(engine.getDatabaseHelper().getWritableDatabase());
        // Every manager the engine exposes, plus its cloud command and message looper, must be
        // non-null after init.
        Object[] mgrs = {engine.getUserMgr(), engine.getBabyMgr(), engine.getImMgr(), engine.getActivityMgr(),
                engine.getGrowthMgr(), engine.getMsgMgr(), engine.getCommunityMgr(), engine.getMallMgr(),
                engine.getLitClassMgr(), engine.getPregnantMgr(), engine.getIdeaMgr(), engine.getAdScreenMgr(),
                engine.getCloudCommand(), engine.getMessageLooper()};
        for (Object m : mgrs) {
            assertNotNull(m);
        }
        // A newly built engine has no signed-in user.
        assertFalse(engine.isLogin());
    }

    @Test
    public void serverSwitchPicksCustomHostThenOfficial() {
        Config config = BTEngine.singleton().getConfig();
        // setServerUrl changes the static HOST_NAME and APP_KEY, so both are saved here and
        // restored in finally for later tests.
        String host = Config.HOST_NAME;
        String key = Config.APP_KEY;
        try {
            // Type 3 with a URL selects a custom host. Port 9 is only written into the URLs and is
            // never contacted.
            config.setServerUrl(3, "http://127.0.0.1:9");
            assertTrue(config.isTestCustomIp());
            assertEquals("http://127.0.0.1:9", config.getHost(false));
            // The https host is the custom URL with its scheme changed to https.
            assertEquals("https://127.0.0.1:9", config.getHttpsHost());
            assertEquals("YOUR_TEST_APP_KEY", config.getAppKey());

            // Type 1 with no URL goes back to the official host and key.
            config.setServerUrl(1, null);
            assertFalse(config.isTestCustomIp());
            assertEquals("https://api.appserver.example", config.getHttpsHost());
            assertEquals("YOUR_APP_KEY", config.getAppKey());
        } finally {
            Config.HOST_NAME = host;
            Config.APP_KEY = key;
        }
    }

    /** A recycled row that starts a new load under the same tag gets the new picture, not the one still on its way. */
    @Test
    public void imageLoaderHandsARecycledRowItsNewPicture() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File oldPic = new File(dir, "old.png");
        File newPic = new File(dir, "new.png");
        // The two pictures are 8 and 16 pixels wide, so the recorded width tells which load was
        // delivered.
        try (FileOutputStream out = new FileOutputStream(oldPic)) {
            out.write(png(8));
        }
        try (FileOutputStream out = new FileOutputStream(newPic)) {
            out.write(png(16));
        }
        List<Integer> got = new ArrayList<>();
        ImageLoader.ImageLoadHandler row = new ImageLoader.ImageLoadHandler() {
            @Override
            public void onHandle(ImageLoader.ImageLoadParams params) {
                // Records the width of each delivered bitmap, or 0 when the bitmap is null.
                got.add(params.bitmap == null ? 0 : params.bitmap.getWidth());
            }
        };
        // Both loads use the same tag, as a recycled row would.
        Object tag = new Object();
        ImageLoader loader = new ImageLoader();
        // Clears the main looper first so that the wait below can detect the first load's result
        // being posted.
        shadowOf(Looper.getMainLooper()).idle();
        loader.getBitmapFitOut(oldPic.getPath(), null, 0, 0, 0, row, tag);
        // Waits, for at most 5 seconds, until the first load has posted work to the main looper.
        // The looper is not run, so that result is still pending when the second load starts.
        for (int t = 0; t < 5000 && shadowOf(Looper.getMainLooper()).isIdle(); t += 20) {
            Thread.sleep(20);
        }
        loader.getBitmapFitOut(newPic.getPath(), null, 0, 0, 0, row, tag);
        // Now runs the main looper until two callbacks arrive or 5 seconds pass. With the expected
        // single callback, the loop ends by timeout.
        for (int t = 0; t < 5000 && got.size() < 2; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the 16-pixel picture may reach the row. The 8-pixel result posted earlier must not
        // be delivered.
        assertEquals(Arrays.asList(16), got);
    }

    /** A picture loaded from its URL alone leaves no downloaded file behind. */
    @Test
    public void imageLoaderKeepsNoDownloadOfAPictureWithoutCacheFile() throws Exception {
        byte[] png = png(12);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the same 12-pixel PNG for every path and closes the exchange after writing it.
        server.createContext("/", e -> {
            e.sendResponseHeaders(200, png.length);
            e.getResponseBody().write(png);
            e.close();
        });
        server.start();
        try {
            List<Bitmap> got = new ArrayList<>();
            ImageLoader.ImageLoadHandler row = new ImageLoader.ImageLoadHandler() {
                @Override
                public void onHandle(ImageLoader.ImageLoadParams params) {
                    got.add(params.bitmap);
                }
            };
            // A null file path with only a URL, so the picture must be downloaded.
            new ImageLoader().getBitmapFitOut(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png",
                    0, 0, 0, row, new Object());
            for (int t = 0; t < 10000 && got.isEmpty(); t += 20) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(got.get(0));
        } finally {
            server.stop(0);
        }
        // Lists temp files whose names start with "img". listFiles returns null when the directory
        // cannot be listed, which the loop treats as empty.
        File[] left = new File(System.getProperty("java.io.tmpdir")).listFiles((d, name) -> name.startsWith("img"));
        for (File f : left == null ? new File[0] : left) {
            // Fails if any such file holds exactly the bytes served, meaning the download was kept
            // on disk.
            assertFalse(f.getPath(), f.isFile() && Arrays.equals(png, Files.readAllBytes(f.toPath())));
        }
    }

    /**
     * Encodes a blank size×size ARGB_8888 bitmap as PNG bytes.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
