/*
 * A serializable carrier for one ad conversion record. It holds the callback target, the ad type,
 * activity id, timestamp, device identifier, client IP, OS code and a signature. The class only
 * stores these values: it checks no signature and does no hashing. All fields are boxed types, so
 * any of them can be null when a sender leaves it out.
 */
package com.bravero.webser.market.ad;

import java.io.Serializable;

public class AdTransformData implements Serializable {

    /**
     * This is the only address held in the record. It is stored as given, and nothing in this
     * class checks or calls it.
     */
    private String callbackUrl;
    private Integer adType;
    private Long aid; //activity id
    private Long ts; //timestamp

    /**
     * Whether this value is raw or already hashed is given by muidMD5. Readers must check that
     * flag before comparing two muid values.
     */
    private String muid;
    private Boolean muidMD5; //值是否已经MD5了
    private String ip;
    private Integer os;
    private String sign;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public String getMuid() {
        return muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public Boolean getMuidMD5() {
        return muidMD5;
    }

    public void setMuidMD5(Boolean muidMD5) {
        this.muidMD5 = muidMD5;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getOs() {
        return os;
    }

    public void setOs(Integer os) {
        this.os = os;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Leaves out callbackUrl and muidMD5, so log lines built from this cannot tell a hashed muid
     * from a raw one. String fields are shown in single quotes, and a null shows as 'null', for
     * example muid='null'.
     */
    @Override
    public String toString(){
        return "AdTransformData{" +
                "adType=" + adType +
                ", aid=" + aid +
                ", ts=" + ts +
                ", muid='" + muid + '\'' +
                ", ip='" + ip + '\'' +
                ", os=" + os +
                ", sign='" + sign + '\'' +
                '}';
    }
}
