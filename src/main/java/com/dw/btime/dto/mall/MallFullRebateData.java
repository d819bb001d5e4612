/*
 * Serializable triple of mid, rebate and title, built empty, from the three values, or from a
 * MallFullRebateModel.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallFullRebateData implements Serializable {
    
    private Long mid;
    private Long rebate;
    private String title;
    public MallFullRebateData() {
        super();
    }
    public MallFullRebateData(Long mid, Long rebate, String title) {
        super();
        this.mid = mid;
        this.rebate = rebate;
        this.title = title;
    }
    /**
     * Copies mid, fee as rebate, and title from the model; a null model throws
     * NullPointerException at the first getter call, and later setter calls on the model do not
     * reach this object.
     */
    public MallFullRebateData(MallFullRebateModel model) {
        this.mid = model.getMid();
        this.rebate = model.getFee();
        this.title = model.getTitle();
    }
    public Long getMid() {
        return mid;
    }
    public void setMid(Long mid) {
        this.mid = mid;
    }
    public Long getRebate() {
        return rebate;
    }
    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    
}
