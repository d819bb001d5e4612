/*
 * Cart response that extends CommonRes with the cart contents and summary text. Goods are nested
 * three levels deep: sellerGoodsList holds SaleSellerGoods, each SaleSellerGoods holds a list of
 * SaleRebateGoods, and each SaleRebateGoods holds its own MallGoods list. Every field is an object
 * type that stays null until its setter runs, so a client must treat any of them as possibly
 * absent.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.mall.MallRecommendDTO;

import java.util.List;

public class SaleCartRes extends CommonRes {
    /**
     * Fixed so that serialized responses stay compatible; changing it breaks deserialization of
     * instances written before the change.
     */
    private static final long serialVersionUID = -1320976933984619958L;
    private Integer count;
    private List<SaleSellerGoods> sellerGoodsList;
    /**
     * The amount is a boxed Long, so it reads null rather than zero until setAmount is called, and
     * unboxing it unchecked throws NullPointerException.
     */
    private Long amount;
    private String affixTitle;
    private String amountDes;
    private SaleCartFootTip footTip;
    private String membershipTip;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<SaleSellerGoods> getSellerGoodsList() {
        // Returns the stored list itself rather than a copy, so edits made through it change this
        // response.
        return sellerGoodsList;
    }

    public void setSellerGoodsList(List<SaleSellerGoods> sellerGoodsList) {
        this.sellerGoodsList = sellerGoodsList;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getAffixTitle() {
        return affixTitle;
    }

    public void setAffixTitle(String affixTitle) {
        this.affixTitle = affixTitle;
    }

    public String getAmountDes() {
        return amountDes;
    }

    public void setAmountDes(String amountDes) {
        this.amountDes = amountDes;
    }

    public SaleCartFootTip getFootTip() {
        return footTip;
    }

    public void setFootTip(SaleCartFootTip footTip) {
        this.footTip = footTip;
    }

    public String getMembershipTip() {
        return membershipTip;
    }

    public void setMembershipTip(String membershipTip) {
        this.membershipTip = membershipTip;
    }
}
