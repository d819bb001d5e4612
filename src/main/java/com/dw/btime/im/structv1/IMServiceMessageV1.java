/*
 * Holds a message of the service conversation. The constructor only marks convertType SERVICE, and
 * toUid, direction, serviceType and fakeMsg are filled through setters alone.
 */
package com.dw.btime.im.structv1;

import com.dw.btime.im.struct.IMBaseMsg;

/**
 * Service conversation message. A fake message is one the app shows locally and never sends.
 */
public class IMServiceMessageV1 extends IMBaseMsgV1 {
    private long toUid;
    private int direction;
    private int serviceType;
    /**
     * Defaults to false, so only messages explicitly flagged through setFakeMsg count as fake.
     */
    private boolean fakeMsg;

    public IMServiceMessageV1() {
        this.convertType = IMBaseMsg.ConvertType.SERVICE;
    }

    public long getToUid() {
        return toUid;
    }
    public void setToUid(long toUid) {
        this.toUid = toUid;
    }
    public int getDirection() {
        return direction;
    }
    public void setDirection(int direction) {
        this.direction = direction;
    }
    public int getServiceType() {
        return serviceType;
    }
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
    public boolean isFakeMsg() {
        return fakeMsg;
    }
    public void setFakeMsg(boolean fakeMsg) {
        this.fakeMsg = fakeMsg;
    }
}
