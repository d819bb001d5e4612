package com.dw.btime.module.baopai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.webser.bbstory.api.FileClip;
import com.dw.btime.R;
import com.dw.btime.bbstory.BBStoryGreetingCardActivity;
import com.dw.btime.bbstory.BBStoryMainActivity;
import com.dw.btime.bbstory.BBStoryMakeGreetingCardAcitivity;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.baopai.sticker.StickerStoreActivity;
import com.dw.btime.rn.MainReactActivity;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The media-making screens (photo effect, sticker store, baby story, React Native): each opens as its caller opens it; the photo editor's jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScreensTest {
    private final ScreenRig rig = new ScreenRig();
    private Context context;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        rig.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Leave each screen as the app does, so the photo engine (one for the process) is released.
        for (ActivityController<? extends Activity> c : opened) {
            c.pause().stop().destroy();
        }
        ScreenRig.idle(300);
        rig.stop();
    }

    private <T extends Activity> T show(Class<T> type, Intent intent, int millis) throws Exception {
        final ActivityController<T> c = Robolectric.buildActivity(type, intent);
        if (c.get() instanceof PhotoEffectActivity) {
            // The editor starts preparing the picture in onCreate and listens to the engine from
            // onResume on; the native engine takes longer than that, the stand-in does not. Its
            // early reports go to the editor being opened, as they would reach it on a device.
            BPhotoEngine.getInstance(-1).setPhotoEngineListener(new BPhotoEngine.PhotoEngineListener() {
                @Override
                public void callback(int what, Object arg) {
                    ((PhotoEffectActivity) c.get()).callback(what, arg);
                }
            });
        }
        c.setup();
        opened.add(c);
        ScreenRig.idle(millis);
        return c.get();
    }

    private File photo() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** As AddPhotoHelper opens the editor for a local picture. */
    private PhotoEffectActivity openEditor() throws Exception {
        Intent intent = PhotoEffectActivity.buildIntent(context, photo().getAbsolutePath(), "Next", false,
                0L, null, 0, 0, "timeline");
        return show(PhotoEffectActivity.class, intent, 1000);
    }

    /** A picture of the screen, to look at, under /tmp/media. */
    private static void save(Activity screen, String name) throws Exception {
        com.dw.btime.testing.ScreenRig.save(screen.getWindow().getDecorView(), new File("/tmp/media", name + ".png"));
    }

    /** A picture of my own, 320 x 240: its left half red, its right half blue. */
    private File halves(String name) throws Exception {
        File photo = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        android.graphics.Paint blue = new android.graphics.Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(160, 0, 320, 240, blue);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return photo;
    }

    @Test
    public void signedInUserRotatesAPhotoAndTheSavedPictureIsThePictureTurned() throws Exception {
        rig.mainTab("13800007001");
        // As the media picker opens the editor for the one picture picked (AddPhotoHelper's "from" a record).
        Intent intent = PhotoEffectActivity.buildIntent(context, halves("halves.jpg").getAbsolutePath(), "Next", false,
                0L, null, 0, 0, "timeline");
        PhotoEffectActivity screen = show(PhotoEffectActivity.class, intent, 1000);
        save(screen, "editor");

        // Cut & rotate, Rotate, 90 degrees, confirm; then Next saves the edited copy.
        screen.findViewById(R.id.tv_clipping).performClick();
        ScreenRig.idle(500);
        screen.findViewById(R.id.view_rotate_nav).performClick();
        screen.findViewById(R.id.tv_bar_rotate_90_degree).performClick();
        ScreenRig.idle(500);
        save(screen, "editor-rotated");
        screen.findViewById(R.id.img_bar_confirm).performClick();
        ScreenRig.idle(1000);
        screen.findViewById(R.id.tv_save_result).performClick();
        ScreenRig.idle(2000);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String saved = shadowOf(screen).getResultIntent().getStringExtra("saved_path");
        Bitmap out = BitmapFactory.decodeFile(saved);
        assertNotNull(saved, out);
        // Turned a quarter: taller than wide, and not black: the red half above or below the blue one.
        assertTrue(out.getWidth() + "x" + out.getHeight(), out.getHeight() > out.getWidth());
        int top = out.getPixel(out.getWidth() / 2, out.getHeight() / 4);
        int bottom = out.getPixel(out.getWidth() / 2, out.getHeight() * 3 / 4);
        // Turned clockwise, as the editor turned it: the left (red) half on top.
        assertTrue(Integer.toHexString(top) + " " + Integer.toHexString(bottom),
                Color.red(top) > 200 && Color.blue(top) < 60 && Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    /** The view under root showing this text, or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The operator's host of template files on this machine: its template (a zip holding name/name.thm) and its music. */
    private static com.sun.net.httpserver.HttpServer templateHost(String name) throws Exception {
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
            z.putNextEntry(new java.util.zip.ZipEntry(name + "/" + name + ".thm"));
            z.write(("theme " + name).getBytes("UTF-8"));
            z.closeEntry();
        }
        final byte[] template = zip.toByteArray();
        final byte[] music = new byte[4096];
        com.sun.net.httpserver.HttpServer host = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().endsWith(".zip") ? template : music;
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        host.start();
        return host;
    }

    /** The file's FileData (JSON) once uploaded to the stand-in as the app uploads a record's photo (multipart "file"). */
    private String uploaded(File file) throws Exception {
        String boundary = "----media" + System.nanoTime();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(rig.server.url() + "/file/upload?token="
                + com.dw.btime.engine.BTEngine.singleton().getConfig().getToken()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(java.nio.file.Files.readAllBytes(file.toPath()));
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            com.google.gson.JsonObject fd = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8"))
                    .getAsJsonObject().getAsJsonObject("fileData");
            fd.addProperty("width", 320);
            fd.addProperty("height", 240);
            return fd.toString();
        }
    }

    @Test
    public void signedInUserMakesAStoryFromTwoPhotosAndItIsSavedForTheRecord() throws Exception {
        rig.mainTab("13800007002");
        long bid = com.dw.btime.Babies.create("Mia");
        com.sun.net.httpserver.HttpServer host = templateHost("spring");
        try {
            String at = "http://127.0.0.1:" + host.getAddress().getPort();
            // The operator's templates: one of an older version the app still makes, one newer than it takes.
            rig.server.hold("TemplateInfo", "tmpId", "{\"tmpId\": 71, \"name\": \"Spring\", \"version\": 12, \"minFileCount\": 1, "
                    + "\"maxFileCount\": 9, \"templateUrl\": \"" + at + "/t/spring.zip\", \"musicUrl\": \"" + at + "/t/spring.mp3\"}");
            rig.server.hold("TemplateInfo", "tmpId", "{\"tmpId\": 72, \"name\": \"Future\", \"version\": 99, \"minFileCount\": 1, "
                    + "\"maxFileCount\": 9, \"templateUrl\": \"" + at + "/t/future.zip\", \"musicUrl\": \"" + at + "/t/future.mp3\"}");
            // As the album opens the story screen with two of the baby's pictures picked (their FileData); the album, opened for a story, has
            // asked it for a fresh template list (AlbumActivity sets these flags).
            BBStoryMainActivity.needRefreshThemeList = true;
            com.dw.btime.bbstory.BBStoryThemeBarFragment.needRefreshThemeList = true;
            List<FileClip> clips = new ArrayList<>();
            for (String name : new String[]{"one.jpg", "two.jpg"}) {
                FileClip clip = new FileClip();
                clip.setFile(uploaded(halves(name)));
                clip.setBid(bid);
                clips.add(clip);
            }
            BBStoryMainActivity screen = show(BBStoryMainActivity.class, BBStoryMainActivity.buildIntent(context, clips, bid, 0L, false, 0), 4000);
            save(screen, "story");
            View next = withText(screen.findViewById(R.id.title_bar), screen.getString(R.string.str_title_bar_rbtn_next));
            assertNotNull(ScreenRig.texts(screen.getWindow().getDecorView()), next);
            next.performClick();
            ScreenRig.idle(3000);

            Intent recorder = shadowOf(screen).getNextStartedActivity();
            assertNotNull("no screen after the save", recorder);
            assertEquals(com.dw.btime.AddBabyRecorder.class.getName(), recorder.getComponent().getClassName());
            File story = new File(recorder.getStringExtra("filename"));
            assertTrue(story.getPath(), story.length() > 0);
            Activity record = ScreenRig.open(recorder);
            assertFalse(record.isFinishing());
            save(record, "story-record");
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void everyScreenOpensAsItsCallerOpensIt() throws Exception {
        List<Intent> intents = new ArrayList<>();
        intents.add(PhotoEffectActivity.buildIntent(context, photo().getAbsolutePath(), "Next", false, 0L, null, 0, 0, "timeline"));
        intents.add(StickerStoreActivity.buildIntent(context));
        FileClip clip = new FileClip();
        clip.setFile(photo().getAbsolutePath());
        List<FileClip> clips = new ArrayList<>();
        clips.add(clip);
        // As AlbumActivity opens it with the chosen pictures.
        intents.add(BBStoryMainActivity.buildIntent(context, clips, 0L, 0L, false, 0));
        // Nothing in the app starts the greeting card pair; they open with no extras.
        intents.add(new Intent(context, BBStoryGreetingCardActivity.class));
        intents.add(new Intent(context, BBStoryMakeGreetingCardAcitivity.class));
        intents.add(new Intent(context, MainReactActivity.class).putExtra(IReactNative.S_KEY_PAGE_NAME, "Mall_Main")
                .putExtra(IReactNative.S_KEY_TITLE, "Shop"));
        int[] views = {R.id.title_bar, R.id.list_sticker_store_category, R.id.title_bar, R.id.tv_sure, R.id.et_des, R.id.title_bar};

        for (int i = 0; i < intents.size(); i++) {
            Intent intent = intents.get(i);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity screen = show(type, intent, 500);
            String name = type.getSimpleName();
            assertFalse(name, screen.isFinishing());
            assertNotNull(name, screen.findViewById(views[i]));
        }
    }

    @Test
    public void editorShowsThePictureAndSavingWithoutEditsHandsItBack() throws Exception {
        PhotoEffectActivity screen = openEditor();
        assertEquals("Next", ((TextView) screen.findViewById(R.id.tv_save_result)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.crop_image)).getDrawable());

        // Nothing edited: the right button closes with code 204 instead of saving a copy.
        screen.findViewById(R.id.tv_save_result).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(204, shadowOf(screen).getResultCode());
    }

    @Test
    public void filterTabAsksTheStandInForFiltersAndOffersTheOriginal() throws Exception {
        PhotoEffectActivity screen = openEditor();
        List<Bundle> replies = ScreenRig.listen("/authoring/filter/list/get");
        screen.findViewById(R.id.tv_filter).performClick();
        ScreenRig.idle(1000);

        assertEquals(1, replies.size());
        RecyclerView filters = screen.findViewById(R.id.layout_sticker_overlay).findViewById(R.id.rv_filter);
        // The stand-in holds no filters: only the unfiltered original is offered.
        assertEquals(1, filters.getAdapter().getItemCount());
    }

    @Test
    public void editorBackWithoutEditsCancels() throws Exception {
        PhotoEffectActivity screen = openEditor();
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void stickerStoreAsksForCategoriesAndShowsEmptyWhenThereAreNone() throws Exception {
        StickerStoreActivity screen = show(StickerStoreActivity.class, StickerStoreActivity.buildIntent(context), 1500);

        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }
}
