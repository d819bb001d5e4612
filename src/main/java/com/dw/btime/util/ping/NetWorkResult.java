package com.dw.btime.util.ping;

/** One network check as it is reported to the server (serialised with Gson). */
public class NetWorkResult {
    public String host;
    public String type;
    public String result;
    public int count;

    public NetWorkResult(String host, String type, String result, int count) {
        this.host = host;
        this.type = type;
        this.result = result;
        this.count = count;
    }
}
