/*
 * Describes one virtual-currency item: a title, three identifiers (numIId, mid, outIId), two Long
 * prices and a quantity. Each field has a plain getter and setter that apply no checks, and all
 * fields start as null.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.base.BaseObject;

public class MallItemVirtualCurrency extends BaseObject {
    private String title;
    private Long numIId;
    private Long mid;
    /**
     * The outIId identifier is a String, while numIId and mid are Long. Code that reads this id
     * cannot assume it is numeric.
     */
    private String outIId;
    private Long price;
    private Long pricePro;
    private Integer quantity;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public String getOutIId() {
        return outIId;
    }

    public void setOutIId(String outIId) {
        this.outIId = outIId;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getPricePro() {
        return pricePro;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
