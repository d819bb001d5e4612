/*
 * Robolectric tests of the large photo viewer and the picker's preview. Each test writes small
 * PNGs into the app's cache folder, puts their paths in an intent and starts the activity with
 * setup(). It then idles ScreenRig so queued work runs, and reads the pager, the counter text or
 * the result intent. The rig is started before each test and stopped after it.
 */
package com.dw.btime.media;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.PickerLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.testing.ScreenRig;
import com.dw.btime.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The photo viewer: opened on a list of photos at one of them, it pages through them. */
@RunWith(RobolectricTestRunner.class)
public class LargeViewScreensTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own rig, started in
     * setUp and stopped in tearDown.
     */
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void opensOnTheTappedPhotoAndCountsThem() throws Exception {
        ArrayList<String> files = new ArrayList<>();
        ArrayList<Integer> sizes = new ArrayList<>();
        ArrayList<Integer> fits = new ArrayList<>();
        // Three 60 x 40 PNGs. The sizes and fits lists get one entry per file, so all three lists
        // stay the same length.
        for (int i = 0; i < 3; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(f.getPath());
            sizes.add(60);
            fits.add(0);
        }
        // As a post's photo list opens it on its second photo (its file data: here local paths).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseLargeViewActivity.class);
        // Index 1 picks the second of the three entries as the photo to open on.
        Utils.putIntentExtra(intent, files, 1, files, null, sizes, sizes, fits);
        BaseLargeViewActivity viewer = Robolectric.buildActivity(BaseLargeViewActivity.class, intent).setup().get();
        // Idling lets the pager and counter settle before they are read.
        ScreenRig.idle(500);

        ViewPager pager = viewer.findViewById(R.id.large_view_pager);
        TextView num = viewer.findViewById(R.id.large_view_thumb_num);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: item 1 of 3 reads "2/3", and after setCurrentItem(2) it reads
        // "3/3".
        assertEquals("2/3", num.getText().toString());
        pager.setCurrentItem(2);
        // This idle lets the page change reach the counter text before it is checked.
        ScreenRig.idle(300);
        assertEquals("3/3", num.getText().toString());
    }

    @Test
    public void anEmptyEntryAndAnHttpInAPathKeepTheTappedPhoto() throws Exception {
        ArrayList<String> files = new ArrayList<>();
        ArrayList<Integer> sizes = new ArrayList<>();
        ArrayList<Integer> fits = new ArrayList<>();
        // An empty path at index 0 precedes the two real files, so the tapped photo at index 1 is
        // "http-p1.png", whose name holds "http".
        files.add("");
        for (String name : new String[]{"http-p1.png", "p2.png"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(f.getPath());
        }
        // Three sizes and fits match the three entries, the empty one included.
        for (int i = 0; i < 3; i++) {
            sizes.add(60);
            fits.add(0);
        }
        // Opened on the local photo whose name holds "http", after an entry with no data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, 1, files, null, sizes, sizes, fits);
        BaseLargeViewActivity viewer = Robolectric.buildActivity(BaseLargeViewActivity.class, intent).setup().get();
        ScreenRig.idle(500);

        ViewPager pager = viewer.findViewById(R.id.large_view_pager);
        // Reflection reads the activity's private item list so the test can see which entry the
        // current page holds.
        java.lang.reflect.Field list = BaseLargeViewActivity.class.getDeclaredField("mFileItemList");
        list.setAccessible(true);
        FileItem shown = ((java.util.List<FileItem>) list.get(viewer)).get(pager.getCurrentItem());
        // The shown item's gsonData must be the path at index 1, so the viewer kept the tapped
        // photo rather than shifting past the empty entry.
        assertEquals(files.get(1), shown.gsonData);
        // The counter still reads "2/3", so the empty entry is counted as a page.
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.large_view_thumb_num)).getText().toString());
    }

    @Test
    public void confirmingTwiceSendsTheSelectionOnce() throws Exception {
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "s" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(f.getPath());
        }
        // The picker's preview with the first photo picked; OK is tapped twice before the page closes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerLargeViewActivity.class)
                .putStringArrayListExtra("gson_list", files)
                .putStringArrayListExtra("selected_file", new ArrayList<>(files.subList(0, 1)));
        // The picker opens on both files, with only the first of them passed as selected.
        PickerLargeViewActivity picker = Robolectric.buildActivity(PickerLargeViewActivity.class, intent).setup().get();
        ScreenRig.idle(300);
        // The two clicks run back to back with no idle between them, like a double tap before the
        // page closes.
        picker.findViewById(R.id.large_view_selected_photo_ok).performClick();
        picker.findViewById(R.id.large_view_selected_photo_ok).performClick();

        Intent result = org.robolectric.Shadows.shadowOf(picker).getResultIntent();
        // index_list must hold the first photo's index exactly once, so the second tap adds
        // nothing to the result.
        assertEquals(java.util.Collections.singletonList(0), result.getIntegerArrayListExtra("index_list"));
    }
}
