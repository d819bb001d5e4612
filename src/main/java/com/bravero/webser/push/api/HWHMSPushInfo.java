/*
 * Outer wrapper holding one HWHMSPushSerials, which in turn holds the message.
 */
package com.bravero.webser.push.api;

public class HWHMSPushInfo {
    private HWHMSPushSerials hps;       //push消息，名字固定

    public HWHMSPushSerials getHps() {
        return hps;
    }

    public void setHps(HWHMSPushSerials hps) {
        this.hps = hps;
    }
}
