/*
 * Runs background tasks on a lazily built pool of eight named threads fed by one unbounded queue.
 * execute rebuilds the pool if it has been shut down, and shutdown drops queued work and
 * interrupts running tasks.
 */
package com.dw.btime.engine;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BTExecutorService {

    private static LinkedBlockingQueue<Runnable> taskQueue;
    private static ExecutorService executor;

    private static AtomicInteger threadCounter = new AtomicInteger();

    private static void initExecutor() {
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<>();
        }
        if (executor == null || executor.isShutdown()) {
            // Core and maximum sizes are both 8, so extra tasks wait in the unbounded queue
            // instead of adding threads. With core timeout enabled, a thread idle for 10 seconds
            // exits.
            executor = new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, taskQueue, new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    return new Thread(runnable, "BT-Thread-" + threadCounter.getAndIncrement());
                }
            });
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        }
    }

    public static synchronized void execute(Runnable runnable) {
        initExecutor();
        executor.execute(runnable);
    }

    /**
     * Clears pending tasks before shutdownNow. The queue object itself is kept and reused by the
     * next pool that execute builds.
     */
    static synchronized void shutdown() {
        if (taskQueue != null) {
            taskQueue.clear();
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
