package com.dw.btime.engine;

/**
 * Result codes of requests, uploads and downloads: 0 is success, any other code a failure.
 */
public class ErrorCode {

    public static boolean isOK(int code) {
        return code == 0;
    }

    public static boolean isError(int code) {
        return code != 0;
    }
}
