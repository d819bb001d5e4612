package com.dw.btime.core.net.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadUtils {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static void downloadSync(DownloadItem item) {
        if (item != null) {
            item.download();
        }
    }

    public static void downloadAsync(final DownloadItem item) {
        if (item == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                item.download();
            }
        });
    }
}
