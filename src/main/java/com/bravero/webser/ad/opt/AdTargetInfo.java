/*
 * Extends TargetInfo with one aid value, exposed through a plain getter and setter.
 */
package com.bravero.webser.ad.opt;

public class AdTargetInfo extends TargetInfo {
    private Long aid;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }
}
