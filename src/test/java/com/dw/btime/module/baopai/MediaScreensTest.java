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
import com.dw.btime.engine.BTVideoEngine;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
            // A slow start, as on a phone: the editor's beautify preparation (begun in onCreate) ends before onResume.
            c.create();
            java.lang.reflect.Field prep = PhotoEffectActivity.class.getDeclaredField("executor");
            prep.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) prep.get(c.get());
            for (int i = 0; i < 250 && executor.getCompletedTaskCount() == 0; i++) {
                Thread.sleep(20);
            }
            c.start().postCreate(null).resume().visible();
        } else {
            c.setup();
        }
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
        com.dw.btime.testing.ScreenRig.save(screen.getWindow().getDecorView(), new File("/tmp/devices", name + ".png"));
    }

    /** A phone's hardware renderer hands a shown TextureView its SurfaceTexture at its first frame; Robolectric draws in software and never does: hand it one as that renderer would. */
    private static void firstFrame(android.view.TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), view.getWidth(), view.getHeight());
    }

    /** A picture of my own, 320 x 240: its left half red, its right half blue. */
    private File halves(String name) throws Exception {
        return halves(context.getCacheDir(), name);
    }

    private static File halves(File dir, String name) throws Exception {
        File photo = new File(dir, name);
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

    /** The phone's media store as the picker reads it (MediaStore's "media" authority): the pictures put on the device's storage. */
    public static class PhoneMedia extends android.content.ContentProvider {
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.getPath().contains("/file") && !uri.getPath().contains("/images/media")) {
                return null; // no media scanner running
            }
            String[] columns = projection != null ? projection : new String[]{"_id", "_data", "datetaken", "title", "mime_type",
                    "date_modified", "orientation", "_size", "media_type", "bucket_id", "bucket_display_name"};
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            String one = selection != null && selection.startsWith("_id = ?") ? args[0]
                    : android.text.TextUtils.isDigitsOnly(uri.getLastPathSegment()) ? uri.getLastPathSegment() : null;
            for (int i = 0; i < FILES.size(); i++) {
                File f = FILES.get(i);
                String id = String.valueOf(i + 1);
                if (one != null && !one.equals(id)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    switch (columns[c]) {
                        case "_id": row[c] = i + 1; break;
                        case "_data": row[c] = f.getPath(); break;
                        case "datetaken": row[c] = f.lastModified(); break;
                        case "date_modified": row[c] = f.lastModified() / 1000; break;
                        case "title": row[c] = f.getName(); break;
                        case "mime_type": row[c] = "image/jpeg"; break;
                        case "_size": row[c] = f.length(); break;
                        case "media_type": row[c] = 1; break;
                        case "bucket_id": row[c] = String.valueOf(f.getParent().hashCode()); break;
                        case "bucket_display_name": row[c] = f.getParentFile().getName(); break;
                        default: row[c] = 0;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        /** A picture's bytes (the store's thumbnails are read from them). */
        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            int id = Integer.parseInt(uri.getLastPathSegment());
            return android.os.ParcelFileDescriptor.open(FILES.get(id - 1), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the selection corner of the picker's grid cell at this index (the camera cell leads the grid). */
    private static void tapCorner(Activity picker, int index) throws Exception {
        View grid = picker.findViewById(R.id.grid);
        float cell = grid.getWidth() / 4f;
        float x = index % 4 * cell + cell * 0.85f;
        float y = index / 4 * cell + cell * 0.15f;
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ScreenRig.idle(200);
    }

    /** The timeline's title-bar camera, then the add panel's photo item: the media picker the main tab opens. */
    private static Activity pickerFromPanel(Activity main) throws Exception {
        tapAddPhoto(main);
        return com.dw.btime.login.StartPath.next(main);
    }

    /** The timeline's title-bar camera, then a touch on the add panel's photo item. */
    private static void tapAddPhoto(Activity main) throws Exception {
        android.support.v4.app.Fragment page = ((com.dw.btime.MainTabActivity) main).getSupportFragmentManager().findFragmentByTag("tab_baby");
        ((android.view.ViewGroup) page.getView().findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(200);
        View item = page.getView().findViewById(R.id.add_acti_action_view).findViewById(R.id.iv_photo_and_video);
        long t = android.os.SystemClock.uptimeMillis();
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ScreenRig.idle(700);
    }

    @Test
    public void signedInUserPicksAPhotoForARecordAndTheEditorSavesItTurnedAndFlipped() throws Exception {
        // Two pictures of my own on the phone's storage, in its media store.
        File camera = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        PhoneMedia.FILES.add(halves(camera, "park.jpg"));
        PhoneMedia.FILES.add(halves(camera, "garden.jpg"));
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        // Robolectric's native runtime sets up its JNI class table on the first thread that needs it, and aborts
        // when that is a worker thread (the picker's thumbnail loader): have the main thread set it up first.
        android.graphics.ImageDecoder.decodeBitmap(android.graphics.ImageDecoder.createSource(PhoneMedia.FILES.get(0)));
        Activity main = rig.mainTab("13800007001");
        com.dw.btime.Babies.create("Leo");
        // The baby list shows Leo: tap him for his timeline.
        android.widget.ListView babies = ((com.dw.btime.MainTabActivity) main).getSupportFragmentManager()
                .findFragmentByTag("tab_baby").getView().findViewById(R.id.babylist);
        for (int i = 0; i < babies.getAdapter().getCount(); i++) {
            if (ScreenRig.texts(babies.getAdapter().getView(i, null, babies)).contains("Leo")) {
                babies.performItemClick(null, i, i);
            }
        }
        ScreenRig.idle(1000);

        // Add a photo record: the picker lists the phone's pictures; pick one, OK.
        Activity picker = pickerFromPanel(main);
        assertNotNull(picker);
        save(picker, "picker");
        // Done with nothing picked: the picker says so and stays.
        picker.findViewById(R.id.selected_photo_ok).performClick();
        ScreenRig.idle(100);
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.import_media_select_media_null), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tapCorner(picker, 1);
        save(picker, "picker-picked");
        picker.findViewById(R.id.selected_photo_ok).performClick();
        ScreenRig.idle(1000);
        assertTrue(picker.isFinishing());
        com.dw.btime.login.StartPath.returnResult(main, picker);
        Activity add = com.dw.btime.login.StartPath.next(main);
        assertEquals(com.dw.btime.AddBabyRecorder.class, add.getClass());

        // The add screen's + : the picker again; the one photo picked goes to the editor first.
        add.findViewById(R.id.camera_iv).performClick();
        picker = com.dw.btime.login.StartPath.next(add);
        tapCorner(picker, 2);
        // Opened four times in a row (the first three left with back): each editor prepares its own beautify.
        PhotoEffectActivity screen = null;
        for (int n = 0; n < 4; n++) {
            if (screen != null) {
                screen.findViewById(R.id.iv_back).performClick();
                opened.remove(opened.size() - 1).pause().stop().destroy();
                com.dw.btime.login.StartPath.returnResult(picker, screen);
            }
            picker.findViewById(R.id.selected_photo_ok).performClick();
            ScreenRig.idle(1000);
            Intent toEditor = shadowOf(picker).getNextStartedActivity();
            assertNotNull("no editor", toEditor);
            assertEquals(PhotoEffectActivity.class.getName(), toEditor.getComponent().getClassName());
            screen = show(PhotoEffectActivity.class, toEditor, 1000);
            java.lang.reflect.Field skin = PhotoEffectActivity.class.getDeclaredField("skinParam");
            skin.setAccessible(true);
            assertNotNull("open " + (n + 1), skin.get(screen));
        }
        save(screen, "editor");
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.tv_save_result)).isShown()
                && screen.findViewById(R.id.tv_save_result).getHeight() > 0);

        // Cut & rotate, Rotate, 90 degrees, then flip left to right, confirm; then Next saves the edited copy.
        screen.findViewById(R.id.tv_clipping).performClick();
        ScreenRig.idle(500);
        screen.findViewById(R.id.view_rotate_nav).performClick();
        screen.findViewById(R.id.tv_bar_rotate_90_degree).performClick();
        ScreenRig.idle(500);
        save(screen, "editor-rotated");
        screen.findViewById(R.id.tv_bar_horizontal_flip).performClick();
        ScreenRig.idle(500);
        save(screen, "editor-rotated-flipped");
        screen.findViewById(R.id.img_bar_confirm).performClick();
        ScreenRig.idle(500);
        screen.findViewById(R.id.tv_save_result).performClick();
        for (int i = 0; i < 30 && !screen.isFinishing(); i++) {
            ScreenRig.idle(100);
        }

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        com.dw.btime.login.StartPath.returnResult(picker, screen);
        assertTrue(picker.isFinishing());
        String saved = shadowOf(picker).getResultIntent().getStringArrayListExtra("filename").get(0);
        Bitmap out = BitmapFactory.decodeFile(saved);
        assertNotNull(saved, out);
        // Turned a quarter: taller than wide, and not black: the red half above or below the blue one.
        assertTrue(out.getWidth() + "x" + out.getHeight(), out.getHeight() > out.getWidth());
        int top = out.getPixel(out.getWidth() / 2, out.getHeight() / 4);
        int bottom = out.getPixel(out.getWidth() / 2, out.getHeight() * 3 / 4);
        // Turned clockwise and then mirrored left to right, as the editor shows it: the left (red) half stays on top
        // (flipped before the turn it would lie at the bottom).
        assertTrue(Integer.toHexString(top) + " " + Integer.toHexString(bottom),
                Color.red(top) > 200 && Color.blue(top) < 60 && Color.blue(bottom) > 200 && Color.red(bottom) < 60);
        // The add screen shows both photos.
        com.dw.btime.login.StartPath.returnResult(add, picker);
        save(add, "add-two-photos");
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

    /** The first view of this type under root, or null. */
    private static View find(View root, Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views of this type under root. */
    private static void collect(View root, Class<? extends View> type, List<View> found) {
        if (type.isInstance(root) && root.isShown()) {
            found.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                collect(((android.view.ViewGroup) root).getChildAt(i), type, found);
            }
        }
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

    /** A photo record of the baby through the timeline's add panel: the picker hands back a 640 x 480 JPEG of my own; Save. */
    private void addPhotoRecord(Activity main, String name, String des) throws Exception {
        tapAddPhoto(main);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        File jpeg = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + name);
        jpeg.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(name.hashCode() | 0xFF000000);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("media_type", 1)
                .putStringArrayListExtra("filename", new ArrayList<>(java.util.Collections.singletonList(jpeg.getPath())))
                .putExtra("filedate", new long[]{System.currentTimeMillis()})
                .putExtra("width", new int[]{640}).putExtra("height", new int[]{480}));
        ScreenRig.idle(300);
        Activity add = com.dw.btime.login.StartPath.next(main);
        ((android.widget.EditText) add.findViewById(R.id.et_des)).setText(des);
        ((android.view.ViewGroup) add.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(300);
        com.dw.btime.login.StartPath.returnResult(main, add);
    }

    /** The stand-in's records of the baby that hold an uploaded photo. */
    private int photoRecords(long bid) throws Exception {
        int n = 0;
        com.google.gson.JsonArray list = rig.call("GET", "/acti/get", "bid=" + bid, null).getAsJsonArray("list");
        for (com.google.gson.JsonElement act : list == null ? new com.google.gson.JsonArray() : list) {
            n += String.valueOf(act).contains("fid") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void signedInUserMakesAStoryFromTwoPhotosAndItIsSavedForTheRecord() throws Exception {
        Activity main = rig.mainTab("13800007002");
        long bid = com.dw.btime.Babies.create("Mia");
        com.sun.net.httpserver.HttpServer host = templateHost("spring");
        try {
            String at = "http://127.0.0.1:" + host.getAddress().getPort();
            // The operator's templates: one of an older version the app still makes, one newer than it takes.
            rig.server.hold("TemplateInfo", "tmpId", "{\"tmpId\": 71, \"name\": \"Spring\", \"version\": 12, \"minFileCount\": 1, "
                    + "\"maxFileCount\": 9, \"templateUrl\": \"" + at + "/t/spring.zip\", \"musicUrl\": \"" + at + "/t/spring.mp3\"}");
            rig.server.hold("TemplateInfo", "tmpId", "{\"tmpId\": 72, \"name\": \"Future\", \"version\": 99, \"minFileCount\": 1, "
                    + "\"maxFileCount\": 9, \"templateUrl\": \"" + at + "/t/future.zip\", \"musicUrl\": \"" + at + "/t/future.mp3\"}");
            // The operator's story topic, and the parenting card that links to it.
            rig.server.hold("EventTopic", "tid", "{\"tid\": 71, \"title\": \"Story week\", \"type\": 0, \"status\": 0, \"action\": 11, "
                    + "\"bbStoryTemplateSampleInfo\": {\"version\": 1, \"minFileCount\": 2, \"maxFileCount\": 9}}");
            rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":2,\"type\":1,\"data\":\"{\\\"title\\\":\\\"Today\\\",\\\"items\\\":[{\\\"dnId\\\":71,"
                    + "\\\"title\\\":\\\"Make a story of your baby\\\",\\\"url\\\":\\\"qbb6url://module?module=event&tid=71\\\"}]}\"}");

            // Two photo records of Mia, added from her timeline.
            android.widget.ListView babies = ((com.dw.btime.MainTabActivity) main).getSupportFragmentManager()
                    .findFragmentByTag("tab_baby").getView().findViewById(R.id.babylist);
            for (int i = 0; babies != null && i < babies.getAdapter().getCount(); i++) {
                if (ScreenRig.texts(babies.getAdapter().getView(i, null, babies)).contains("Mia")) {
                    babies.performItemClick(null, i, i);
                }
            }
            ScreenRig.idle(1000);
            addPhotoRecord(main, "park.jpg", "Mia in the park");
            addPhotoRecord(main, "garden.jpg", "Mia in the garden");
            for (int i = 0; i < 50 && photoRecords(bid) < 2; i++) {
                ScreenRig.idle(100);
            }
            assertEquals(2, photoRecords(bid));

            // Parenting tab, the card's item: the topic; Join; Add a story: the baby picker passes Mia on to her album.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // the pickers the panel started, answered above
            }
            main.findViewById(R.id.tab_parent).performClick();
            ScreenRig.idle(1500);
            android.view.ViewGroup rows = main.findViewById(R.id.recycler_view);
            View row = null;
            for (int i = 0; i < rows.getChildCount() && row == null; i++) {
                row = withText(rows.getChildAt(i), "Make a story of your baby") != null ? rows.getChildAt(i) : null;
            }
            assertNotNull(ScreenRig.texts(main.findViewById(R.id.recycler_view)), row);
            row.performClick();
            Activity topic = com.dw.btime.login.StartPath.next(main);
            ScreenRig.idle(1500);
            save(topic, "story-topic");
            assertEquals(com.dw.btime.event.EventPostListActivity.class, topic.getClass());
            topic.findViewById(R.id.view_join).performClick();
            Activity create = com.dw.btime.login.StartPath.next(topic);
            assertEquals(com.dw.btime.event.EventPostGameCreateActivity.class, create.getClass());
            save(create, "story-join");
            create.findViewById(R.id.iv_video_thumb).performClick();
            Activity select = com.dw.btime.login.StartPath.next(create);
            Activity album = com.dw.btime.login.StartPath.next(select);
            assertEquals(com.dw.btime.album.AlbumActivity.class, album.getClass());
            ScreenRig.idle(1000);
            save(album, "story-album");

            // The album lists this month with its two photos; open it, pick both, Make.
            android.widget.ListView months = album.findViewById(R.id.album_list_view);
            int month = -1;
            for (int i = 0; i < months.getAdapter().getCount() && month < 0; i++) {
                Object item = months.getAdapter().getItem(i);
                month = item instanceof com.dw.btime.album.help.CellItem && ((com.dw.btime.album.help.CellItem) item).itemType
                        == com.dw.btime.album.AlbumStatisListView.TYPE_MONTH ? i : -1;
            }
            assertTrue(ScreenRig.texts(album.getWindow().getDecorView()), month >= 0);
            months.performItemClick(months.getAdapter().getView(month, null, months), month, month);
            ScreenRig.idle(1000);
            save(album, "story-album-month");
            List<View> thumbs = new ArrayList<>();
            collect(album.getWindow().getDecorView(), com.dw.btime.album.AlbumThumbnailView.class, thumbs);
            assertEquals(2, thumbs.size());
            for (View thumb : thumbs) {
                long t = android.os.SystemClock.uptimeMillis();
                float x = thumb.getWidth() * 0.9f, y = thumb.getHeight() * 0.1f;
                thumb.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                thumb.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                ScreenRig.idle(200);
            }
            save(album, "story-album-picked");
            album.findViewById(R.id.tv_album_bb_story_make_btn).performClick();
            ScreenRig.idle(300);
            Intent toStory = shadowOf(album).getNextStartedActivity();
            assertNotNull("no story screen", toStory);
            BBStoryMainActivity screen = show(BBStoryMainActivity.class, toStory, 100);
            firstFrame(screen.findViewById(R.id.videoview_bbstory_preview));
            // The preview plays: "Creating..." goes, past the first frame, its play button hidden; a touch takes the
            // first-time guide off it, a tap on it pauses it.
            View cover = null;
            for (int i = 0; i < 100 && (cover == null || cover.isShown() || screen.findViewById(R.id.iv_first_frame).isShown()); i++) {
                ScreenRig.idle(100);
                cover = screen.findViewById(R.id.tv_bbstory_main_progress);
            }
            assertFalse(ScreenRig.texts(screen.getWindow().getDecorView()), cover.isShown());
            assertFalse(screen.findViewById(R.id.iv_first_frame).isShown());
            assertFalse(screen.findViewById(R.id.layout_bbstory_preview_play).isShown());
            long t = android.os.SystemClock.uptimeMillis();
            ((View) screen.findViewById(R.id.iv_photoview).getParent()).dispatchTouchEvent(
                    android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            ScreenRig.idle(200);
            save(screen, "story");
            screen.findViewById(R.id.videoview_bbstory_preview).performClick();
            ScreenRig.idle(500);
            // Paused: its Play button shows; a tap on it plays on, the bar along the bottom moving.
            View play = screen.findViewById(R.id.layout_bbstory_preview_play);
            assertTrue(play.isShown() && play.getWidth() > 0 && play.getHeight() > 0);
            save(screen, "story-paused");
            android.widget.ProgressBar bar = screen.findViewById(R.id.progress_bbstory_preview);
            int paused = bar.getProgress();
            play.performClick();
            ScreenRig.idle(800);
            save(screen, "story-playing");
            assertFalse(play.isShown());
            assertTrue(paused + " -> " + bar.getProgress(), bar.isShown() && bar.getProgress() > paused);
            View next = withText(screen.findViewById(R.id.title_bar), screen.getString(R.string.str_title_bar_rbtn_next));
            assertNotNull(ScreenRig.texts(screen.getWindow().getDecorView()), next);
            next.performClick();
            for (int i = 0; i < 60 && !screen.isFinishing(); i++) {
                ScreenRig.idle(100);
            }
            save(screen, "story-saved");

            // The story goes back, through the album and the baby picker, to the topic's post screen.
            assertTrue(screen.isFinishing());
            File story = new File(shadowOf(screen).getResultIntent().getStringExtra("filename"));
            assertTrue(story.getPath(), story.length() > 0);
            com.dw.btime.login.StartPath.returnResult(album, screen);
            com.dw.btime.login.StartPath.returnResult(select, album);
            com.dw.btime.login.StartPath.returnResult(create, select);
            assertFalse(create.isFinishing());
            // The post screen shows a frame of the story; Submit sends the post.
            ImageView shown = create.findViewById(R.id.iv_video_thumb);
            for (int i = 0; i < 50 && !(shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
                ScreenRig.idle(100);
            }
            save(create, "story-post");
            assertTrue(String.valueOf(shown.getDrawable()), shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
            create.findViewById(R.id.btn_next).performClick();
            assertTrue(create.isFinishing());
            // Back on the topic the post's story is trimmed and uploaded: the post reaches the stand-in with its video.
            com.dw.btime.login.StartPath.returnResult(topic, create);
            String posts = "";
            for (int i = 0; i < 100 && !posts.contains("fid"); i++) {
                ScreenRig.idle(100);
                posts = rig.call("GET", "/event/topic/post/list/get", "tid=71", null).toString();
            }
            ScreenRig.idle(1000);
            save(topic, "story-posted");
            assertTrue(posts, posts.contains("fid"));
            String onTopic = ScreenRig.texts(topic.getWindow().getDecorView());
            assertFalse(onTopic, onTopic.contains(topic.getString(R.string.reupload)));
        } finally {
            host.stop(0);
        }
    }

    /** A story of a baby named "Mia $" from two photos of her records: the template's text names her, and the story is made and plays. */
    @Test
    public void storyTextNamesABabyWhoseNameHoldsADollarSign() throws Exception {
        Activity main = rig.mainTab("13800007003");
        long bid = com.dw.btime.Babies.create("Mia $");
        com.sun.net.httpserver.HttpServer host = templateHost("spring");
        try {
            String at = "http://127.0.0.1:" + host.getAddress().getPort();
            rig.server.hold("TemplateInfo", "tmpId", "{\"tmpId\": 71, \"name\": \"Spring\", \"version\": 12, \"minFileCount\": 1, "
                    + "\"maxFileCount\": 9, \"templateUrl\": \"" + at + "/t/spring.zip\", \"musicUrl\": \"" + at + "/t/spring.mp3\", "
                    + "\"textInfoAndroidList\": [{\"type\": 0, \"fromPhotoIndex\": 0, \"content\": \"{babyName} in spring\", "
                    + "\"font\": {\"width\": 1, \"height\": 1, \"colorStr\": \"#FFFFFF\"}}]}");
            android.widget.ListView babies = ((com.dw.btime.MainTabActivity) main).getSupportFragmentManager()
                    .findFragmentByTag("tab_baby").getView().findViewById(R.id.babylist);
            for (int i = 0; babies != null && i < babies.getAdapter().getCount(); i++) {
                if (ScreenRig.texts(babies.getAdapter().getView(i, null, babies)).contains("Mia $")) {
                    babies.performItemClick(null, i, i);
                }
            }
            ScreenRig.idle(1000);
            addPhotoRecord(main, "park.jpg", "Mia in the park");
            addPhotoRecord(main, "garden.jpg", "Mia in the garden");
            for (int i = 0; i < 50 && photoRecords(bid) < 2; i++) {
                ScreenRig.idle(100);
            }
            // Both photos picked in her album for a story: the album hands on each record's picture as stored.
            List<FileClip> clips = new ArrayList<>();
            for (com.google.gson.JsonElement act : rig.call("GET", "/acti/get", "bid=" + bid, null).getAsJsonArray("list")) {
                for (com.google.gson.JsonElement item : act.getAsJsonObject().getAsJsonArray("itemList")) {
                    FileClip clip = new FileClip();
                    clip.setFile(item.getAsJsonObject().get("data").getAsString());
                    clip.setFileDate(new java.util.Date());
                    clip.setBid(bid);
                    clips.add(clip);
                }
            }
            assertEquals(2, clips.size());
            BBStoryMainActivity.needRefreshThemeList = true; // as the album, opened for a story, leaves it
            BBStoryMainActivity screen = show(BBStoryMainActivity.class, BBStoryMainActivity.buildIntent(context, clips, bid, 0L, false, 0), 100);
            firstFrame(screen.findViewById(R.id.videoview_bbstory_preview));
            // The preview plays: "Creating..." goes and the first frame with it.
            View cover = null;
            for (int i = 0; i < 100 && (cover == null || cover.isShown() || screen.findViewById(R.id.iv_first_frame).isShown()); i++) {
                ScreenRig.idle(100);
                cover = screen.findViewById(R.id.tv_bbstory_main_progress);
            }
            save(screen, "story-dollar-name");
            assertFalse(ScreenRig.texts(screen.getWindow().getDecorView()), cover.isShown());
            assertFalse(screen.findViewById(R.id.iv_first_frame).isShown());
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
        save(screen, "sticker-store-empty");

        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aStorySaveThatCannotStartTellsTheScreenItEnded() throws Exception {
        // A new engine has no story set, so the producer refuses to start.
        if (BTVideoEngine.isEngineValid()) {
            BTVideoEngine.getInstance().releaseEngine();
        }
        BTVideoEngine engine = BTVideoEngine.getInstance();
        final CountDownLatch told = new CountDownLatch(1);
        engine.setOnSaveProgressListener(new BTVideoEngine.OnSaveProgressListener() {
            @Override
            public void onSaveProgressChanged(int operation, int curTime, int totalTime, int index, String outputPath, boolean keyFrame) {
                if (operation == 6 && curTime < totalTime) {
                    told.countDown();
                }
            }
        });
        engine.saveVideo(true, true);
        try {
            assertTrue(told.await(10, TimeUnit.SECONDS));
        } finally {
            engine.releaseEngine();
        }
    }
}
