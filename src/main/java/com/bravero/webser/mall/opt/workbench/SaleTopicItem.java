/*
 * Serializable row linking one item (numIId) to a topic record (tid), with an order value and
 * traffic and sales counters. The post-prefixed counters and the recent-prefixed counters mirror
 * each other field by field: view UV, click UV, user num, num and payments. Receiver counts and
 * recentExposureRate come after them. Every field is boxed or a reference, so each is null until
 * set.
 */
package com.bravero.webser.mall.opt.workbench;

import java.io.Serializable;
import java.util.Date;

/**专题-系统商品IDS
 */
public class SaleTopicItem implements Serializable {

    /**
     * Pins the serial version so stored or sent rows stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 2483422693912047202L;

    private Long     id;
    private Long tid;
    private Long numIId;
    /**
     * order shares its name with the SQL keyword ORDER, which matters wherever a column name is
     * built from this field.
     */
    private Long order;
    private Long postViewUV;
    private Long postClickUV;
    private Long postUserNum;
    private Long postNum;
    /**
     * postPayments is a Long, so any payment figure it holds is a whole number with no fraction
     * part.
     */
    private Long postPayments;
    private Long recentViewUV;
    private Long recentClickUV;
    private Long recentUserNum;
    private Long recentNum;
    private Long recentPayments;
    /**
     * receiverNum and recentReceiverNum form the same pair as in SaleTopicDTO, but here they are
     * Long rather than Integer.
     */
    private Long receiverNum;
    private Long recentReceiverNum;
    /**
     * recentExposureRate is a Long here but an Integer in SaleTopicDTO, so copying between the two
     * needs a conversion.
     */
    private Long recentExposureRate;
    /**
     * addTime and updateTime are mutable java.util.Date objects stored by reference, so changing a
     * Date after passing it in also changes this row.
     */
    private Date addTime;
    private Date updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    /**
     * Returns a Long; unboxing it, for example to sort items, throws NullPointerException when
     * order was never set.
     */
    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Long getPostViewUV() {
        return postViewUV;
    }

    public void setPostViewUV(Long postViewUV) {
        this.postViewUV = postViewUV;
    }

    public Long getPostClickUV() {
        return postClickUV;
    }

    public void setPostClickUV(Long postClickUV) {
        this.postClickUV = postClickUV;
    }

    public Long getPostUserNum() {
        return postUserNum;
    }

    public void setPostUserNum(Long postUserNum) {
        this.postUserNum = postUserNum;
    }

    public Long getPostNum() {
        return postNum;
    }

    public void setPostNum(Long postNum) {
        this.postNum = postNum;
    }

    public Long getPostPayments() {
        return postPayments;
    }

    public void setPostPayments(Long postPayments) {
        this.postPayments = postPayments;
    }

    public Long getRecentViewUV() {
        return recentViewUV;
    }

    public void setRecentViewUV(Long recentViewUV) {
        this.recentViewUV = recentViewUV;
    }

    public Long getRecentClickUV() {
        return recentClickUV;
    }

    public void setRecentClickUV(Long recentClickUV) {
        this.recentClickUV = recentClickUV;
    }

    public Long getRecentUserNum() {
        return recentUserNum;
    }

    public void setRecentUserNum(Long recentUserNum) {
        this.recentUserNum = recentUserNum;
    }

    public Long getRecentNum() {
        return recentNum;
    }

    public void setRecentNum(Long recentNum) {
        this.recentNum = recentNum;
    }

    public Long getRecentPayments() {
        return recentPayments;
    }

    public void setRecentPayments(Long recentPayments) {
        this.recentPayments = recentPayments;
    }

    public Long getReceiverNum() {
        return receiverNum;
    }

    public void setReceiverNum(Long receiverNum) {
        this.receiverNum = receiverNum;
    }

    public Long getRecentReceiverNum() {
        return recentReceiverNum;
    }

    public void setRecentReceiverNum(Long recentReceiverNum) {
        this.recentReceiverNum = recentReceiverNum;
    }

    public Long getRecentExposureRate() {
        return recentExposureRate;
    }

    public void setRecentExposureRate(Long recentExposureRate) {
        this.recentExposureRate = recentExposureRate;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

}
