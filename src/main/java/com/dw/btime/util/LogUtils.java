/*
 * Formats stack traces and upload log lines, and hands them to the engine's common manager to
 * send, prefixed with the kind of log.
 */
package com.dw.btime.util;

import com.dw.btime.engine.BTEngine;

/** Builds diagnostic log lines and sends them to the server's client-error report. */
public class LogUtils {

    public static String getErrorMsg(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                // One frame per line; a null trace gives an empty string.
                sb.append(element.toString()).append('\n');
            }
        }
        return sb.toString();
    }

    public static String makeFileUploadLogTag(String action, String path, int index, long fid, int code,
                                              String info, long value) {
        // For example, ("add", "/a.jpg", 2, 42, 0, null, 5) gives "action=add, path=/a.jpg,
        // index=2, fid=42, code=0, info=null, value=5".
        return "action=" + action + ", path=" + path + ", index=" + index + ", fid=" + fid
                + ", code=" + code + ", info=" + info + ", value=" + value;
    }

    public static void sendUploadLogToServer(String log) {
        send("upload", log);
    }

    public static void sendVideoLogToServer(String log) {
        send("video", log);
    }

    public static void sendPingLogToServer(String log) {
        send("ping", log);
    }

    public static void sendTracertLogToServer(String log) {
        send("tracert", log);
    }

    private static void send(String kind, String log) {
        // For example, sendPingLogToServer("timeout") sends "ping: timeout".
        BTEngine.singleton().getCommonMgr().sendErrorLog2Server(kind + ": " + log);
    }
}
