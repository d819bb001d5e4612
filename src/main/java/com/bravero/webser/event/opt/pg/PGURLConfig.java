/*
 * Plain holder for the PG endpoint strings: one serverUrl plus four separate trailOrder values for
 * apply, status, detail and qualification. The class only stores them, so joining each path onto
 * serverUrl is left to whoever reads it, and it is not Serializable, unlike its neighbour
 * PGConfigInternalItem.
 */
package com.bravero.webser.event.opt.pg;

public class PGURLConfig {
    /**
     * Kept apart from the four trailOrder strings so that the host can change without editing
     * every path.
     */
    private String serverUrl;

    /**
     * Each trailOrder field has its own getter and setter, and an unset field reads as null.
     */
    private String trailOrderApply;

    private String trailOrderStatus;

    private String trailOrderDetail;

    private String trailOrderQualification;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getTrailOrderApply() {
        return trailOrderApply;
    }

    public void setTrailOrderApply(String trailOrderApply) {
        this.trailOrderApply = trailOrderApply;
    }

    public String getTrailOrderDetail() {
        return trailOrderDetail;
    }

    public void setTrailOrderDetail(String trailOrderDetail) {
        this.trailOrderDetail = trailOrderDetail;
    }

    public String getTrailOrderQualification() {
        return trailOrderQualification;
    }

    public void setTrailOrderQualification(String trailOrderQualification) {
        this.trailOrderQualification = trailOrderQualification;
    }

    public String getTrailOrderStatus() {
        return trailOrderStatus;
    }

    public void setTrailOrderStatus(String trailOrderStatus) {
        this.trailOrderStatus = trailOrderStatus;
    }
}
