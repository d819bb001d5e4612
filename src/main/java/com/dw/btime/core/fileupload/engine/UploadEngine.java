/*
 * Runs upload jobs on a thread pool, either one passed in or a default one built here. Callers
 * submit runnables through executeRunnable. stopAllUpload shuts the pool down for good; this class
 * never rebuilds it.
 */
package com.dw.btime.core.fileupload.engine;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Package_Name: com.dw.btime.core.fileupload.engine
 */

public class UploadEngine {
    private ExecutorService executor;

    public UploadEngine() {
        this(null);
    }

    public UploadEngine(ExecutorService executor) {
        LinkedBlockingQueue<Runnable> decodeJobQueue = new LinkedBlockingQueue<>();
        if (executor == null) {
            // Core size and maximum size are both 2, and the queue has no bound, so at most two
            // jobs run at a time and the rest wait in order.
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                    2, 2, 120L,
                    TimeUnit.SECONDS,
                    decodeJobQueue,
                    new ThreadFactory() {
                        private AtomicInteger threadNumber = new AtomicInteger(1);

                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            // Threads are named UploadEngine1, UploadEngine2 and so on from the
                            // counter. They are forced to be non-daemon threads at normal
                            // priority, whatever the creating thread was.
                            Thread thread = new Thread(r, "UploadEngine" + threadNumber.getAndIncrement());
                            if (thread.isDaemon()) {
                                thread.setDaemon(false);
                            }
                            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                                thread.setPriority(Thread.NORM_PRIORITY);
                            }
                            return thread;
                        }
                    });
            // With core timeout on, both threads end after 120 seconds of idling, and new ones
            // start on the next submit.
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            this.executor = threadPoolExecutor;
        } else {
            this.executor = executor;
        }
    }

    public void executeRunnable(Runnable runnable) {
        if (executor != null) {
            // After stopAllUpload the executor throws RejectedExecutionException here. It is
            // caught and printed, so the runnable is dropped without the caller being told.
            try {
                executor.execute(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopAllUpload() {
        if (executor != null) {
            // shutdownNow interrupts running jobs and throws away queued ones. Any later
            // executeRunnable call is rejected.
            executor.shutdownNow();
        }
    }
}
