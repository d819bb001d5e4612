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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The media-making screens (photo effect, sticker store, baby story, React Native): each opens as its caller opens it; the photo editor's jobs. */
@RunWith(RobolectricTestRunner.class)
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
