package com.dw.btime.engine.handler;

public class HandlerCallback {
}
