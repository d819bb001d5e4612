// Stand-in for a class of the maker's HTTPDNS library (com.dw.httpdns) that is not in this repository: counts failed requests per host and sends a host that failed too often back to plain DNS.
package com.dw.httpdns;

import com.alibaba.sdk.android.httpdns.DegradationFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FailCountDegradationFilter implements DegradationFilter {
    /** Failures after which a host is no longer resolved through HTTPDNS. */
    public static final int MAX_FAIL_COUNT = 5;

    private static final FailCountDegradationFilter INSTANCE = new FailCountDegradationFilter();

    private final Map<String, AtomicInteger> failCounts = new ConcurrentHashMap<>();

    public static FailCountDegradationFilter getInstance() {
        return INSTANCE;
    }

    public void reportFail(String host) {
        if (host == null) {
            return;
        }
        AtomicInteger count = failCounts.get(host);
        if (count == null) {
            AtomicInteger fresh = new AtomicInteger();
            count = failCounts.putIfAbsent(host, fresh);
            if (count == null) {
                count = fresh;
            }
        }
        count.incrementAndGet();
    }

    public int getFailCount(String host) {
        AtomicInteger count = host == null ? null : failCounts.get(host);
        return count == null ? 0 : count.get();
    }

    @Override
    public boolean shouldDegradeHttpDNS(String hostName) {
        return getFailCount(hostName) >= MAX_FAIL_COUNT;
    }
}
