/*
 * Bean for one order: a numeric order id, an outbound tracking number string, a provider code and
 * the list of HuCaiGoodsData lines that belong to it.
 */
package com.bravero.webser.mall.opt.hucai;

import java.util.List;

public class HuCaiOrderData {

    private Long oid;

    private String outTrackNo;

    private List<HuCaiGoodsData> goodsList;

    // 第三方供应商
    private Integer provider;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getOutTrackNo() {
        return outTrackNo;
    }

    public void setOutTrackNo(String outTrackNo) {
        this.outTrackNo = outTrackNo;
    }

    public List<HuCaiGoodsData> getGoodsList() {
        return goodsList;
    }

    /**
     * The caller's list reference is stored as given, so later changes to that list also show
     * through getGoodsList.
     */
    public void setGoodsList(List<HuCaiGoodsData> goodsList) {
        this.goodsList = goodsList;
    }

    public Integer getProvider() {
        return provider;
    }

    public void setProvider(Integer provider) {
        this.provider = provider;
    }
}
