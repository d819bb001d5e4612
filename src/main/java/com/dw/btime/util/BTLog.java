/*
 * Thin logging wrapper over android.util.Log. Each level is enabled by a bit in Utils.LOG_LEVEL: 1
 * for verbose, 4 for info, 8 for warn and 0x10 for error. Bit 0x1000 adds the caller's class,
 * method, file and line. It also writes debug text to files and times spans with start and cost,
 * which share one static start time.
 */
package com.dw.btime.util;

import android.util.Log;

import com.dw.btime.engine.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BTLog {

    /**
     * Directory under the cache directory; debugWriteFile creates it before writing.
     */
    public final static String LOG_PATH = Config.CACHE_DIR + "/logs";

    /**
     * Shared by start and cost, so overlapping timings overwrite each other.
     */
    private static long startTime = 0;

    public static void i(String tag, String content) {
        if ((Utils.LOG_LEVEL & 4) == 4) {
            if ((Utils.LOG_LEVEL & 0x1000) ==
                    0x1000) {
                Log.i(tag, content + getTraceInfo());
            } else {
                Log.i(tag, content);
            }
        }
    }

    /**
     * The body is empty, so debug calls, including those from cost, log nothing.
     */
    public static void d(String tag, String content) {
    }

    public static void v(String tag, String content) {
        if ((Utils.LOG_LEVEL & 1) == 1) {
            if ((Utils.LOG_LEVEL & 0x1000) ==
                    0x1000) {
                Log.v(tag, content + getTraceInfo());
            } else {
                Log.v(tag, content);
            }
        }
    }

    public static void e(String tag, String content) {
        if ((Utils.LOG_LEVEL & 0x10) == 0x10) {
            if ((Utils.LOG_LEVEL & 0x1000) ==
                    0x1000) {
                Log.e(tag, content + getTraceInfo());
            } else {
                Log.e(tag, content);
            }
        }
    }

    public static void w(String tag, String content) {
        if ((Utils.LOG_LEVEL & 8) == 8) {
            if ((Utils.LOG_LEVEL & 0x1000) ==
                    0x1000) {
                Log.w(tag, content + getTraceInfo());
            } else {
                Log.w(tag, content);
            }
        }
    }

    /**
     * The log directory is created even when path points somewhere else. FileOutputStream opens
     * without append, so existing content is replaced.
     */
    public static void debugWriteFile(String path, String content) {
        File file = new File(LOG_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            file = new File(path);
            file.createNewFile();
            BufferedOutputStream bw = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // getBytes uses the platform default charset.
                bw.write(content.getBytes());
            } finally {
                bw.close();
            }
        } catch (Exception e) {
            BTLog.e("btime", e.toString());
        }
    }

    /**
     * 获取调用方法所在类、方法及行号的信息
     */
    public static String getTraceInfo() {
        StringBuffer sb = new StringBuffer();
        // stacks[0] is getTraceInfo, stacks[1] is the BTLog method that called it and stacks[2] is
        // that method's caller, so a call from anywhere else reports the wrong frame.
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        if (stacks.length <= 2)
            return "";
        sb.append("   ")
                .append("{")
                .append("at ")
                .append(stacks[2].getClassName())
                .append(".")
                .append(stacks[2].getMethodName())
                .append("(")
                .append(stacks[2].getFileName())
                .append(":")
                .append(stacks[2].getLineNumber())
                .append(")}");
        return sb.toString();
    }

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Logs the milliseconds since the last start(); if start was never called, startTime is 0 and
     * the value is the whole epoch time.
     */
    public static void cost() {
        d("Cost", "cost time : " + (System.currentTimeMillis() - startTime));
    }

    public static void cost(String tag) {
        d(tag, "cost time : " + (System.currentTimeMillis() - startTime));
    }
}
