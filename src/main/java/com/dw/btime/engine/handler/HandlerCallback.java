package com.dw.btime.engine.handler;

/** Receives the messages of a BTHandler; returning true lets the message be recycled. */
public interface HandlerCallback {
    boolean handleCallback(BTMessage msg);
}
