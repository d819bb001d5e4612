/*
 * Samples the main thread's stack every 300 ms on a background HandlerThread while running. It
 * keeps the last 100 samples, keyed by elapsedRealtime milliseconds, which is about 30 seconds of
 * history. The sample store is static and guarded by one lock, so samples from all instances share
 * it and collectStacks reads it without an instance.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LongSparseArray;

import java.util.concurrent.atomic.AtomicBoolean;

public class FpsDumper {

    private static LongSparseArray<String>  stackSamples = new LongSparseArray<>();
    private static final Object stackSamplesLock = new Object();
    private AtomicBoolean   running = new AtomicBoolean(false);
    private Handler         samplerHandler;
    private Runnable        sampler = new Runnable() {
        @Override
        public void run() {
            sampleStack();

            if (running.get()) {
                // Re-posting only while running lets stop end the loop even if a run is already in
                // progress.
                samplerHandler.postDelayed(sampler, 300);
            }
        }
    };

    private Thread mainThread;
    public FpsDumper() {
        HandlerThread samplerThread = new HandlerThread("FpsDumper-Thread");
        samplerThread.start();
        samplerHandler = new Handler(samplerThread.getLooper());
        mainThread = Looper.getMainLooper().getThread();
    }

    private void sampleStack() {
        if (mainThread == null) {
            return;
        }

        StackTraceElement traceElem[] = mainThread.getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement elem : traceElem) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(elem.toString());
        }

        synchronized (stackSamplesLock) {
            // LongSparseArray keeps keys sorted and elapsedRealtime only grows, so index 0 is the
            // oldest sample. Two samples in the same millisecond share a key, and the later one
            // replaces the earlier.
            if (stackSamples.size() >= 100) {
                stackSamples.removeAt(0);
            }
            stackSamples.put(SystemClock.elapsedRealtime(), sb.toString());
        }
    }

    public void start() {
        if (running.get()) {
            return ;
        }
        running.set(true);
        samplerHandler.post(sampler);
    }

    public void stop() {
        if (!running.get()) {
            return;
        }

        running.set(false);
        samplerHandler.removeCallbacks(sampler);
    }

    /**
     * Joins every sample whose time lies in [start, end], both ends inclusive, in time order with
     * ", ". Returns an empty string when none match.
     */
    public static String collectStacks(long start, long end) {
        StringBuilder sb = null;
        synchronized (stackSamplesLock) {
            int count = stackSamples.size();
            if (count > 0) {
                for (int i=0; i<count; ++i) {
                    long key = stackSamples.keyAt(i);
                    if (key >= start && key <= end) {
                        if (sb == null) {
                            sb = new StringBuilder();
                        }
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(stackSamples.get(key));
                    }
                }
            }
        }
        return sb == null ? "" : sb.toString();
    }
}
