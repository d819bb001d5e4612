package com.dw.btime.lib_monitor.monitor.fps;

import android.util.Printer;

/**
 * The main looper's message log: it prints ">>>>> Dispatching" before and "<<<<< Finished"
 * after each message, which marks the start and end of the message's work.
 */
public class FpsPrinter implements Printer {
    private FpsPrinterCallback callback;

    public void setFpsPrinterCallback(FpsPrinterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void println(String x) {
        if (callback == null || x == null) {
            return;
        }
        if (x.startsWith(">>>>> Dispatching")) {
            callback.onPrinterStart();
        } else if (x.startsWith("<<<<< Finished")) {
            callback.onPrinterEnd();
        }
    }
}
