// Stand-in for Aliyun HTTPDNS (com.alibaba.sdk.android.httpdns), which can't be had here: decides when to fall back to plain DNS.
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}
