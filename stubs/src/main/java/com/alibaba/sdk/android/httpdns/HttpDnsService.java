// Stand-in for Aliyun HTTPDNS (com.alibaba.sdk.android.httpdns), which can't be had here: host lookups, done with java.net.InetAddress. As with the real service, a lookup answers from the cache at once and resolves a missing or expired host in the background.
package com.alibaba.sdk.android.httpdns;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    /**
     * Every host gets the same fixed lifetime here, whereas the real service takes each host's TTL
     * from its HTTPDNS answer.
     */
    private static final long TTL_MS = 60_000L;

    private static final class Entry {
        final String[] ips;
        final long time;

        Entry(String[] ips, long time) {
            this.ips = ips;
            this.time = time;
        }
    }

    private final Map<String, Entry> cache = new ConcurrentHashMap<>();
    private final Map<String, Boolean> pending = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "httpdns");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean expiredIPEnabled;
    private volatile boolean cachedIPEnabled = true;
    private volatile DegradationFilter degradationFilter;
    private volatile long timeOffset;

    HttpDnsService() {}

    public void setExpiredIPEnabled(boolean enable) {
        expiredIPEnabled = enable;
    }

    /**
     * In the real service this turns on keeping resolved IPs on disk across restarts; this stub
     * has only the memory cache, which turning it off empties.
     */
    public void setCachedIPEnabled(boolean enable) {
        cachedIPEnabled = enable;
        if (!enable) {
            cache.clear();
        }
    }

    /**
     * Ignored here, since no request goes to an HTTPDNS server that could be switched to HTTPS.
     */
    public void setHTTPSRequestEnabled(boolean enable) {
    }

    public void setLogEnabled(boolean enable) {
    }

    public void setTimeoutInterval(int seconds) {
    }

    public void setAuthCurrentTime(long time) {
        timeOffset = time * 1000L - System.currentTimeMillis();
    }

    public void setDegradationFilter(DegradationFilter filter) {
        degradationFilter = filter;
    }

    public void setPreResolveAfterNetworkChanged(boolean enable) {
    }

    public void setIPProbeList(List<IPProbeItem> items) {
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        if (hosts == null) {
            return;
        }
        for (String host : hosts) {
            resolveLater(host);
        }
    }

    public String getIpByHostAsync(String host) {
        String[] ips = getIpsByHostAsync(host);
        return ips != null && ips.length > 0 ? ips[0] : null;
    }

    public String[] getIpsByHostAsync(String host) {
        if (host == null || host.isEmpty()) {
            return null;
        }
        DegradationFilter filter = degradationFilter;
        if (filter != null && filter.shouldDegradeHttpDNS(host)) {
            return null;
        }
        Entry e = cache.get(host);
        boolean expired = e == null || System.currentTimeMillis() - e.time > TTL_MS;
        if (expired) {
            resolveLater(host);
        }
        if (e == null || (expired && !expiredIPEnabled)) {
            return null;
        }
        return e.ips.clone();
    }

    private void resolveLater(final String host) {
        if (pending.putIfAbsent(host, Boolean.TRUE) != null) {
            return;
        }
        executor.execute(() -> {
            try {
                InetAddress[] all = InetAddress.getAllByName(host);
                String[] ips = new String[all.length];
                for (int i = 0; i < all.length; i++) {
                    ips[i] = all[i].getHostAddress();
                }
                if (cachedIPEnabled || ips.length > 0) {
                    cache.put(host, new Entry(ips, System.currentTimeMillis()));
                }
            } catch (Exception ex) {
                // unresolved: the host stays out of the cache
            } finally {
                pending.remove(host);
            }
        });
    }
}
