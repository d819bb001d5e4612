/*
 * Wraps one shared Aliyun HttpDns service behind static methods. initHttpDNS creates the service
 * once and sets expired IPs off, cached IPs and HTTPS on, and logging as asked. Every other setter
 * throws until that happens. Lookups also need enableDNS(true); otherwise they return null without
 * touching the service. Two atomic counters track lookups and those that returned an address.
 */
package com.dw.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 阿里云 HTTP DNS
 */
public class BTHttpDNS {
    private static HttpDnsService httpDnsService;
    static boolean logEnabled;
    /**
     * False by default and not set by initHttpDNS, so lookups return null until enableDNS(true) is
     * called.
     */
    private static boolean enabled;

    /**
     * These counters are shared by all threads and can be read or reset at any time.
     */
    private static AtomicLong requestCount = new AtomicLong(0);
    private static AtomicLong successCount = new AtomicLong(0);

    public static void enableDNS(boolean value){
        enabled = value;
    }


    /**
     * Only the first call of either overload takes effect; a later call with another account or
     * log flag is ignored.
     */
    public static void initHttpDNS(Context context,String accountId,boolean enable) {
        if (httpDnsService == null) {
            httpDnsService = HttpDns.getService(context.getApplicationContext(), accountId);
            httpDnsService.setExpiredIPEnabled(false);

            httpDnsService.setCachedIPEnabled(true);
            httpDnsService.setHTTPSRequestEnabled(true);

            logEnabled = enable;
            setLogEnabled(enable);
        }
    }

    /**
     * Same as the other overload, but the service is created with a secret as well.
     */
    public static void initHttpDNS(Context context,String accountId, String secretId, boolean enable) {
        if (httpDnsService == null) {
            httpDnsService = HttpDns.getService(context.getApplicationContext(), accountId, secretId);
            httpDnsService.setExpiredIPEnabled(false);

            httpDnsService.setCachedIPEnabled(true);
            httpDnsService.setHTTPSRequestEnabled(true);

            logEnabled = enable;
            setLogEnabled(enable);
        }
    }

    public static boolean isInitialized() {
        return httpDnsService != null;
    }

    public static void setHTTPSRequestEnable(boolean enable) {
        checkInitialized();
        httpDnsService.setHTTPSRequestEnabled(enable);
    }

    public static void setLogEnabled(boolean enable) {
        checkInitialized();
        httpDnsService.setLogEnabled(enable);
    }

    /**
     * When lookups are disabled this returns before the init check, so it never throws then.
     */
    public static void setPreResolveHosts(ArrayList<String> hostnamesList) {
        if(!enabled){
            return;
        }
        checkInitialized();
        httpDnsService.setPreResolveHosts(hostnamesList);
    }


    /**
     * Order matters: the disabled check comes first, then the init check, and the request is
     * counted before the lookup. Success counts only a non-empty address. Example: three calls,
     * one returning empty, give requests 3 and successes 2.
     */
    public static String getIpByHostAsync(String hostname) {
        if(!enabled){
            return null;
        }

        checkInitialized();
        incrementRequestCount();
        String ip =  httpDnsService.getIpByHostAsync(hostname);
        if (!TextUtils.isEmpty(ip)) {
            incrementSuccessCount();
        }

        return  ip;

    }

    public static String[] getIpsByHostAsync(String hostname) {
        if(!enabled){
            return null;
        }
        checkInitialized();
        incrementRequestCount();

        // DNS解析成功的请求
        String[] ips = httpDnsService.getIpsByHostAsync(hostname);
        // Any non-null array counts as a success, even an empty one.
        if (ips != null) {
            incrementSuccessCount();
        }
        return ips;
    }

    /**
     * 过期的IP是否仍然返回给调用者。
     */
    public static void setExpiredIPEnabled(boolean enable) {
        checkInitialized();
        httpDnsService.setExpiredIPEnabled(enable);
    }



    public static void setCachedIPEnabled(boolean enable) {
        checkInitialized();
        httpDnsService.setCachedIPEnabled(enable);
    }

    public static void setAuthCurrentTime(long authCurrentTime) {
        checkInitialized();
        httpDnsService.setAuthCurrentTime(authCurrentTime);
    }

    public static void setDegradationFilter(DegradationFilter filter) {
        checkInitialized();
        httpDnsService.setDegradationFilter(filter);
    }

    public static void setPreResolveAfterNetworkChanged(boolean enable) {
        checkInitialized();
        httpDnsService.setPreResolveAfterNetworkChanged(enable);
    }

    public static void setTimeoutInterval(int second) {
        checkInitialized();
        httpDnsService.setTimeoutInterval(second);
    }

    /**
     * Does the same as setHTTPSRequestEnable.
     */
    public static void setHTTPSRequestEnabled(boolean enable) {
        checkInitialized();
        httpDnsService.setHTTPSRequestEnabled(enable);
    }

    public static void setIPProbeList(List<IPProbeItem> ipProbeItems) {
        checkInitialized();
        httpDnsService.setIPProbeList(ipProbeItems);
    }


    public static long getRequestCount() {
        return requestCount != null ? requestCount.get() : 0;
    }

    public static long getSuccessCount() {
        return successCount != null ? successCount.get() : 0;
    }

    /**
     * Zeroes both counters one after the other, and creates a counter that is null.
     */
    public static void resetCount() {
        if (requestCount != null) {
            requestCount.set(0);
        } else {
            requestCount = new AtomicLong(0);
        }

        if (successCount != null) {
            successCount.set(0);
        } else {
            successCount = new AtomicLong(0);
        }
    }


    private static void incrementRequestCount() {
        if (requestCount != null) {
            requestCount.incrementAndGet();
        }
    }


    private static void incrementSuccessCount() {
        if (successCount != null) {
            successCount.incrementAndGet();
        }
    }

    /**
     * Thrown as an unchecked exception, so callers of the setters need no throws clause.
     */
    private static void checkInitialized() {
        if (httpDnsService == null) {
            throw new RuntimeException("HttpDNS has not been initialized, please call BTHttpDNS.initHttpDNS() to init");
        }
    }

}
