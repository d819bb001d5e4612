package com.dw.btime.engine.MsgHandlingCenter;

public class ServiceMsgRunnable {
}
