/*
 * Tests SimpleImageLoader by loading images into a RecordingTarget that keeps whatever the loader
 * delivers. setUp initialises the loader with the application and takes a RequestManager bound to
 * a created activity. Each test builds a request and hands it the target. await then pumps the
 * main looper until the target holds a result or an error. One test fits an 80×40 PNG into 20×20;
 * the other expects an empty path to end in the supplied error drawable.
 */
package com.dw.btime.core.imageload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;

import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.target.ITarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Images loaded through SimpleImageLoader into a target. */
@RunWith(RobolectricTestRunner.class)
public class SimpleImageLoaderTest {

    private RequestManager manager;

    static class RecordingTarget implements ITarget<Bitmap> {
        Bitmap result;
        Drawable error;
        boolean errored;
        /**
         * Stays -1 until a callback stores the request's tag, so a value of 42 shows the callback
         * came from the tagged request.
         */
        int tag = -1;

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            this.result = result;
            this.tag = requestTag;
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            this.error = errorDrawable;
            this.errored = true;
            this.tag = requestTag;
        }

        /**
         * Either a bitmap or an error ends the wait; placeholders do not count.
         */
        boolean done() {
            return result != null || errored;
        }
    }

    @Before
    public void setUp() {
        SimpleImageLoader.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        manager = SimpleImageLoader.with(activity);
    }

    private static void await(RecordingTarget target) {
        // Deadline of 10000 ms on the uptime clock; after it the loop gives up and the assertions
        // report what is missing.
        long end = SystemClock.uptimeMillis() + 10000;
        while (!target.done()) {
            // Robolectric's main looper runs queued work only when idled, so each pass idles it;
            // the sleep below leaves time for work on other threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (target.done()) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, leaving the assertions to fail.
                return;
            }
            if (SystemClock.uptimeMillis() > end) {
                break;
            }
        }
    }

    @Test
    public void localFileIsLoadedFittedIntoTarget() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // An 80×40 source must shrink to fit 20×20, so the size check shows that fitIn took
        // effect.
        Bitmap source = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecordingTarget target = new RecordingTarget();
        com.dw.btime.core.imageload.request.image.BitmapRequest request = manager.load(file.getAbsolutePath()).fitIn(20, 20);
        request.setRequestTag(42);
        request.into(target);
        await(target);

        assertNotNull(target.result);
        // Only an upper bound is checked, since a fit that keeps the 2:1 shape would give 20×10,
        // not 20×20.
        assertTrue(target.result.getWidth() <= 20 && target.result.getHeight() <= 20);
        assertTrue(target.tag == 42);
    }

    @Test
    public void emptyUrlEndsInTheErrorDrawable() {
        ColorDrawable errorDrawable = new ColorDrawable(0xffff0000);
        RecordingTarget target = new RecordingTarget();
        // An empty path with an error drawable set is expected to reach loadError with that same
        // drawable instance.
        manager.load("").error(errorDrawable).into(target);
        await(target);

        assertTrue(target.errored);
        assertNull(target.result);
        assertSame(errorDrawable, target.error);
    }
}
