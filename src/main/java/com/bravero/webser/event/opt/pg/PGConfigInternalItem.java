/*
 * Serializable record for one PG configuration entry, made of a mid, a product size and code, an
 * activity code, and a start and an end month. The fields are only stored and returned, and the
 * class validates none of them.
 */
package com.bravero.webser.event.opt.pg;

import java.io.Serializable;

public class PGConfigInternalItem implements Serializable {

    /**
     * With an explicit serialVersionUID, data written earlier still deserializes after compatible
     * field changes; changing this number makes Java serialization reject older data with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1727275957864015476L;

    private Long mid;
    private String productSize;
    private String activityCode;
    /**
     * Both month bounds are nullable Integers, and nothing in this class requires startMonth to be
     * less than or equal to endMonth.
     */
    private Integer startMonth;
    private Integer endMonth;

    private String productCode;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public String getProductSize() {
        return productSize;
    }

    public void setProductSize(String productSize) {
        this.productSize = productSize;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
