package com.dw.btime.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the managers' start-up work (filling caches from the database), so
 * that these loads run in order and off the main thread.
 */
public class BTInitExecutor {
    private static ExecutorService executor;

    public static synchronized void execute(Runnable runnable) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(runnable);
    }
}
