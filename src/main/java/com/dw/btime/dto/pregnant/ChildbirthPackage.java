/*
 * Describes one package: pkgId, status, type, bid, isAdd and isCheck flags, title, amount, tags,
 * desc, prepareNum, a nested ChildbirthPackageGoods and logTrackInfo. pkgId, status, bid, isAdd,
 * isCheck and title have setters and can be changed after loading; the other fields stay as
 * deserialized.
 */
package com.dw.btime.dto.pregnant;

import java.util.List;
import java.io.Serializable;

public class ChildbirthPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pkgId;

    public Long getPkgId() {
        return pkgId;
    }

    public void setPkgId(Long pkgId) {
        this.pkgId = pkgId;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    /**
     * isAdd and isCheck are Integers rather than Booleans, so compare them with equals and handle
     * null before unboxing.
     */
    private Integer isAdd;

    public Integer getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(Integer isAdd) {
        this.isAdd = isAdd;
    }

    private Integer isCheck;

    public Integer getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(Integer isCheck) {
        this.isCheck = isCheck;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * amount is a String, not a number, so any arithmetic on it needs parsing first.
     */
    private String amount;

    public String getAmount() {
        return amount;
    }

    private List<String> tags;

    public List<String> getTags() {
        return tags;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    private Long prepareNum;

    public Long getPrepareNum() {
        return prepareNum;
    }

    /**
     * goods may be null, so check it before reading its fields.
     */
    private ChildbirthPackageGoods goods;

    public ChildbirthPackageGoods getGoods() {
        return goods;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
