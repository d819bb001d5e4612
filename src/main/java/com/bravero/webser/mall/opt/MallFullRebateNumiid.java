/*
 * Links an item id, numIId, to a mid and a setid, as one row of a full-rebate setup. It is a plain
 * serializable bean with no logic.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;

public class MallFullRebateNumiid implements Serializable{
	/**
	 * All three ids are boxed Longs and are null until set. Using them as map keys or in
	 * comparisons needs a null check.
	 */
	private Long numIId;
    private Long mid;
    private Long setid;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getSetid() {
        return setid;
    }

    public void setSetid(Long setid) {
        this.setid = setid;
    }
}
