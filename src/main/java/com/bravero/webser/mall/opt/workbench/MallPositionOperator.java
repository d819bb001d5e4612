/*
 * Serializable holder for the staff found under a parent operator on the workbench, split into
 * four role lists of SaleOperatorInfo: buyers, designers, shelf staff and pm staff.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.mall.opt.sale.SaleOperatorInfo;

import java.io.Serializable;
import java.util.List;

/**工作台，根据父人员，获取子人员
 */
public class MallPositionOperator implements Serializable {
    /**采购人员列表 */
    private List<SaleOperatorInfo> buyerList;
    /**设计人员列表 */
    private List<SaleOperatorInfo> designList;
    /**上架人员列表 */
    private List<SaleOperatorInfo> putawayList;
    /**pm人员列表 */
    private List<SaleOperatorInfo> pmList;

    /**
     * Each getter returns the stored list itself, which is null until its setter runs. A caller
     * that adds to or removes from a returned list changes this holder.
     */
    public List<SaleOperatorInfo> getBuyerList() {
        return buyerList;
    }

    public void setBuyerList(List<SaleOperatorInfo> buyerList) {
        this.buyerList = buyerList;
    }

    public List<SaleOperatorInfo> getDesignList() {
        return designList;
    }

    public void setDesignList(List<SaleOperatorInfo> designList) {
        this.designList = designList;
    }

    public List<SaleOperatorInfo> getPutawayList() {
        return putawayList;
    }

    public void setPutawayList(List<SaleOperatorInfo> putawayList) {
        this.putawayList = putawayList;
    }

    public List<SaleOperatorInfo> getPmList() {
        return pmList;
    }

    public void setPmList(List<SaleOperatorInfo> pmList) {
        this.pmList = pmList;
    }
}
