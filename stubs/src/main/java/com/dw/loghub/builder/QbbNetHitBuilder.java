// Stand-in for the maker's log hub library (com.dw.loghub), which is not in this repository: collects one network request's log fields (host, method, timing, result and extra properties).
package com.dw.loghub.builder;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

public class QbbNetHitBuilder {
    private final Map<String, String> properties = new LinkedHashMap<>();
    private long startTime;

    public QbbNetHitBuilder(String host, String method) {
        properties.put("host", host);
        properties.put("method", method);
    }

    public QbbNetHitBuilder requestStart() {
        startTime = SystemClock.elapsedRealtime();
        return this;
    }

    public QbbNetHitBuilder property(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public QbbNetHitBuilder ok(boolean ok) {
        properties.put("ok", ok ? "1" : "0");
        if (startTime > 0) {
            properties.put("duration", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        }
        return this;
    }

    public QbbNetHitBuilder errorCode(int code) {
        properties.put("errorCode", String.valueOf(code));
        return this;
    }

    public QbbNetHitBuilder statusCode(int code) {
        properties.put("statusCode", String.valueOf(code));
        return this;
    }

    public QbbNetHitBuilder loadBytes(long bytes) {
        properties.put("loadBytes", String.valueOf(bytes));
        return this;
    }

    /** The fields collected so far. */
    public Map<String, String> build() {
        return new LinkedHashMap<>(properties);
    }
}
