package com.dw.btime.util.ping;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traces the route to a host by pinging it with a growing TTL: each hop that answers "time to
 * live exceeded" is reported, until the host itself replies or the hop limit is reached.
 */
public class LDNetTraceRoute {
    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([^\\s:]+)");
    private static final Pattern TIME = Pattern.compile("time=([\\d.]+ ?ms)");
    private static LDNetTraceRoute instance;

    public interface OnNetTraceUpdatedListener {
        void OnNetTraceUpdated(String log);

        void OnNetTraceFinished();
    }

    private OnNetTraceUpdatedListener listener;

    public static synchronized LDNetTraceRoute getInstance() {
        if (instance == null) {
            instance = new LDNetTraceRoute();
        }
        return instance;
    }

    public void setOnNetTraceUpdatedListener(OnNetTraceUpdatedListener listener) {
        this.listener = listener;
    }

    /** Runs on the calling thread. */
    public void startTraceRoute(String host) {
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            String out = LDNetPing.run("ping -c 1 -W 1 -t " + ttl + " " + host);
            Matcher from = FROM.matcher(out);
            Matcher time = TIME.matcher(out);
            boolean reached = out.contains("bytes from");
            String hop = from.find() ? from.group(1) : "*";
            update(ttl + "\t" + hop + (time.find() ? "\t" + time.group(1) : ""));
            if (reached) {
                break;
            }
        }
        if (listener != null) {
            listener.OnNetTraceFinished();
        }
    }

    private void update(String log) {
        if (listener != null) {
            listener.OnNetTraceUpdated(log);
        }
    }
}
