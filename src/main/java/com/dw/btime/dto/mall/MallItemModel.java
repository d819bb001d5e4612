/*
 * Mutable bean for one sellable model of a mall item: identifiers, a property set, stock counts,
 * several price fields, timestamps, status, page-set templates, media references and sale figures.
 * Every instance field except memberPrice has a getter and a setter, so callers fill it one field
 * at a time. Setters store what they receive without checks. All fields are boxed or reference
 * types, so any value left unset reads as null.
 */
package com.dw.btime.dto.mall;

import com.bravero.img.ImgPageSet;
import java.util.ArrayList;
import java.util.Date;
import java.io.Serializable;

public class MallItemModel implements Serializable {

    /**
     * Fixed at 1 so Java serialization still accepts stored or sent instances after compatible
     * field changes. Changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    private Long numIId;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    private String outIId;

    public String getOutIId() {
        return outIId;
    }

    public void setOutIId(String outIId) {
        this.outIId = outIId;
    }

    private String skuId;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    private String propSet;

    public String getPropSet() {
        return propSet;
    }

    public void setPropSet(String propSet) {
        this.propSet = propSet;
    }

    /**
     * holdQuantity and quantity are separate counters. No code here keeps any relation between
     * them, such as one not exceeding the other.
     */
    private Integer holdQuantity;

    public Integer getHoldQuantity() {
        return holdQuantity;
    }

    public void setHoldQuantity(Integer holdQuantity) {
        this.holdQuantity = holdQuantity;
    }

    private Integer quantity;

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * Prices are Long values with no unit or scale given here. purchasePrice, price, pricePro,
     * salePrice and memberPrice are independent, and none is derived from another in this class.
     */
    private Long purchasePrice;

    public Long getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(Long purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    private Long price;

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    private Long pricePro;

    public Long getPricePro() {
        return pricePro;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the caller's Date object itself, and the getter returns that same object, so later
     * changes to it alter this model's timestamp.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Declared as ArrayList rather than List, so setTemplates needs that concrete class. The
     * getter hands back the stored list, not a copy.
     */
    private ArrayList<ImgPageSet> templates;

    public ArrayList<ImgPageSet> getTemplates() {
        return templates;
    }

    public void setTemplates(ArrayList<ImgPageSet> templates) {
        this.templates = templates;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private Long fid;

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    private String thumbFileData;

    public String getThumbFileData() {
        return thumbFileData;
    }

    public void setThumbFileData(String thumbFileData) {
        this.thumbFileData = thumbFileData;
    }

    private String linkModels;

    public String getLinkModels() {
        return linkModels;
    }

    public void setLinkModels(String linkModels) {
        this.linkModels = linkModels;
    }

    private Long salePrice;

    public Long getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Long salePrice) {
        this.salePrice = salePrice;
    }

    /**
     * saleQuantity and salePurchase are Strings, unlike quantity and holdQuantity, so callers must
     * parse them before any arithmetic.
     */
    private String saleQuantity;

    public String getSaleQuantity() {
        return saleQuantity;
    }

    public void setSaleQuantity(String saleQuantity) {
        this.saleQuantity = saleQuantity;
    }

    private String salePurchase;

    public String getSalePurchase() {
        return salePurchase;
    }

    public void setSalePurchase(String salePurchase) {
        this.salePurchase = salePurchase;
    }

    /**
     * Has a getter but no setter, so unlike every other field it cannot be filled through this
     * class's public methods.
     */
    private Long memberPrice;

    public Long getMemberPrice() {
        return memberPrice;
    }
}
