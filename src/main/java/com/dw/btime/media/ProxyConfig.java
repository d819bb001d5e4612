package com.dw.btime.media;

public class ProxyConfig {
}
