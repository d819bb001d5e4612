/*
 * Serializable holder pairing an array of Long ids with one Double discount, built either empty or
 * through the two-argument constructor.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class BulkDisCount implements Serializable {
    private Long[] numIds;
    private Double discount;

    public Long[] getNumIds() {
        return numIds;
    }

    public void setNumIds(Long[] numIds) {
        this.numIds = numIds;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public BulkDisCount(Long[] numIds, Double discount) {
        this.numIds = numIds;
        this.discount = discount;
    }

    public BulkDisCount() {
        super();
    }

}
