package com.dw.btime.getui;

public class GetuiPushService {
}
