/*
 * Pairs a SKU string with a boxed Integer quantity; the quantity stays null until set rather than
 * defaulting to zero.
 */
package com.bravero.webser.mall.opt.erp.nisu;

public class NisuModel {
    private String SkuNo;
    private Integer Quantity;
    public String getSkuNo() {
        return SkuNo;
    }
    public void setSkuNo(String skuNo) {
        SkuNo = skuNo;
    }
    public Integer getQuantity() {
        return Quantity;
    }
    public void setQuantity(Integer quantity) {
        Quantity = quantity;
    }

}
