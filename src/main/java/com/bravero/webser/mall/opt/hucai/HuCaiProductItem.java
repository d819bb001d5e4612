/*
 * Bean for one product entry: two work URLs, a quantity, a product code, a goods id, postage, a
 * sale price and a folio count. The money fields are Long, so amounts are whole numbers in
 * whatever unit the caller fills them with.
 */
package com.bravero.webser.mall.opt.hucai;

public class HuCaiProductItem {
    /**
     * 商品的返回內容
     */
    private String md5WorkUrl;
    /**
     * This is kept apart from md5WorkUrl, and nothing in this class ties the two strings together;
     * its accessors sit at the end of the class.
     */
    private String worksUrl;

    /**
     * 数量
     */
    private Integer quantity;

    /**
     * 产品id
     */
    private String productCode;

    /**
     * 商品id
     */
    private Long gid;

    /**
     * 邮费
     */
    private Long postFee;

    /**
     * 售价
     */
    private Long salePrice;

    /**
     * 折数
     */
    private Integer folioNumber;

    public String getMd5WorkUrl() {
        return md5WorkUrl;
    }

    public void setMd5WorkUrl(String md5WorkUrl) {
        this.md5WorkUrl = md5WorkUrl;
    }

    /**
     * All getters here return boxed values, so an unset quantity, price, fee or folio count comes
     * back as null rather than zero.
     */
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Long getPostFee() {
        return postFee;
    }

    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    public Long getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Long salePrice) {
        this.salePrice = salePrice;
    }

    public Integer getFolioNumber() {
        return folioNumber;
    }

    public void setFolioNumber(Integer folioNumber) {
        this.folioNumber = folioNumber;
    }

    public String getWorksUrl() {
        return worksUrl;
    }

    public void setWorksUrl(String worksUrl) {
        this.worksUrl = worksUrl;
    }
}
