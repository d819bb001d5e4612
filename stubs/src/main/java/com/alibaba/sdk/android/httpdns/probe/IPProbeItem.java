// Stand-in for Aliyun HTTPDNS (com.alibaba.sdk.android.httpdns), which can't be had here: a host and port to probe.
package com.alibaba.sdk.android.httpdns.probe;

public class IPProbeItem {
    private final String hostName;
    private final int port;

    public IPProbeItem(String hostName, int port) {
        this.hostName = hostName;
        this.port = port;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }
}
