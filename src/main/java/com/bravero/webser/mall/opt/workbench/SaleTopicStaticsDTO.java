/*
 * Holds one row of counters for a sale topic, keyed by tid and numIId, plus two timestamps, as a
 * serializable bean. Every counter is a boxed Long, so null and zero are distinct states, and no
 * method sums, derives or validates them.
 */
package com.bravero.webser.mall.opt.workbench;

import java.io.Serializable;
import java.util.Date;

public class SaleTopicStaticsDTO implements Serializable {

	private static final long serialVersionUID = 5361094288389333568L;
	private Long id;
    private Long tid;
    private Long numIId;
    /**
     * postNum and saleVolume are independent counts with nothing relating them, so any ratio built
     * from them must guard against a null or zero denominator before dividing.
     */
    private Long postNum;
    private Long saleVolume;
    /**
     * postUv, viewUv and clickUv are separate Long counts with no ordering enforced between them,
     * and unboxing any null one in arithmetic throws NullPointerException.
     */
    private Long postUv;
    private Long viewUv;
    private Long clickUv;
    /**
     * bzTime and addTime are both mutable Date objects stored without copying, and neither is
     * filled automatically.
     */
    private Date bzTime;
    private Date addTime;
    private Long recoNum; // 推荐数，代表商品池的数据总量，对于专题是商品数
    private Integer hourNum; // 关联时间数

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getPostNum() {
        return postNum;
    }

    public void setPostNum(Long postNum) {
        this.postNum = postNum;
    }

    public Long getSaleVolume() {
        return saleVolume;
    }

    public void setSaleVolume(Long saleVolume) {
        this.saleVolume = saleVolume;
    }

    public Long getPostUv() {
        return postUv;
    }

    public void setPostUv(Long postUv) {
        this.postUv = postUv;
    }

    public Long getViewUv() {
        return viewUv;
    }

    public void setViewUv(Long viewUv) {
        this.viewUv = viewUv;
    }

    public Long getClickUv() {
        return clickUv;
    }

    public void setClickUv(Long clickUv) {
        this.clickUv = clickUv;
    }

    public Date getBzTime() {
        return bzTime;
    }

    public void setBzTime(Date bzTime) {
        this.bzTime = bzTime;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Long getRecoNum() {
        return recoNum;
    }

    public void setRecoNum(Long recoNum) {
        this.recoNum = recoNum;
    }

    public Integer getHourNum() {
        return hourNum;
    }

    public void setHourNum(Integer hourNum) {
        this.hourNum = hourNum;
    }
}
