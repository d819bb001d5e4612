/*
 * Serializable holder pairing an item id with a count; both fields are boxed, so an unset value
 * reads as null rather than zero.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;

public class StaticItemVisit implements Serializable {
    private Long numIId;
    private Integer count;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }


}
