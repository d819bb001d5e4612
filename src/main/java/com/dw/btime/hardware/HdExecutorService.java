/*
 * Runs hardware tasks on a shared pool of at most 8 threads named "Hd-Thread-N", fed by an
 * unbounded queue. execute builds the pool on first use and again after shutDown. shutDown clears
 * queued tasks, calls shutdownNow and drops the pool reference. Both methods lock the class. Core
 * threads time out after 10 idle seconds, so an idle pool holds no threads.
 */
package com.dw.btime.hardware;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HdExecutorService {
    private static ExecutorService executor;
    private static AtomicInteger threadIndex = new AtomicInteger();
    /**
     * The queue outlives shutDown, which only clears it, and is handed to the next pool that is
     * built.
     */
    private static LinkedBlockingQueue<Runnable> taskQueue;

    private static void initExecutor() {
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<>();
        }
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, taskQueue,
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            // threadIndex is never reset, so thread names stay unique across
                            // rebuilt pools.
                            return new Thread(r, "Hd-Thread-" + threadIndex.getAndIncrement());

                        }
                    });
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        }
    }

    public static synchronized void execute(Runnable runnable) {
        initExecutor();
        executor.execute(runnable);
    }

    public static synchronized void shutDown() {
        if (taskQueue != null) {
            taskQueue.clear();
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
