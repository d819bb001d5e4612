/*
 * One order line as four strings: SKU, quantity, tax and price.
 */
package com.bravero.webser.mall.opt.erp.nisu;

public class NisuOrderItem {

    private String SkuNo;
    /**
     * Quantity, tax and price are all strings, so values such as "2" or "19.90" pass through as
     * text with no numeric checks or rounding.
     */
    private String BuyQuantity;
    private String Tax;
    private String BuyPrice;

    public String getSkuNo() {
        return SkuNo;
    }

    public void setSkuNo(String skuNo) {
        SkuNo = skuNo;
    }

    public String getBuyQuantity() {
        return BuyQuantity;
    }

    public void setBuyQuantity(String buyQuantity) {
        BuyQuantity = buyQuantity;
    }

    public String getTax() {
        return Tax;
    }

    public void setTax(String tax) {
        Tax = tax;
    }

    public String getBuyPrice() {
        return BuyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        BuyPrice = buyPrice;
    }

}
