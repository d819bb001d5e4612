/*
 * Serializable holder for five nested lists of SaleTopicData. One field is two levels deep and the
 * other four are three levels deep. The getters return the stored list references, so callers
 * index straight into them, and any change they make is seen by every holder of this object.
 */
package com.bravero.webser.mall.opt.sale;

import java.io.Serializable;
import java.util.List;

public class SaleTopicMatchData implements Serializable {

    // 成人运营位对应的所有话题(成人)
    private List<List<SaleTopicData>> newTopicsAll;

    // 儿童类目下成人运营位对应的所有话题列表
    private List<List<List<SaleTopicData>>> oldAdultMatchList;

    // 儿童类目下儿童运营位对应的所有话题列表
    private List<List<List<SaleTopicData>>> oldChildMatchList;

    // 成人类目下成人运营位对应的所有话题列表
    private List<List<List<SaleTopicData>>> adultMatchList;

    // 成人类目下儿童运营位对应的所有话题列表
    private List<List<List<SaleTopicData>>> childMatchList;

    /**
     * This list is two levels deep; for example, getNewTopicsAll().get(0).get(1) is the second
     * topic in the first inner list.
     */
    public List<List<SaleTopicData>> getNewTopicsAll() {
        return newTopicsAll;
    }

    public void setNewTopicsAll(List<List<SaleTopicData>> newTopicsAll) {
        this.newTopicsAll = newTopicsAll;
    }

    /**
     * This list is three levels deep, so one topic takes three indexes; for example,
     * get(0).get(2).get(1). The other three match lists have the same shape.
     */
    public List<List<List<SaleTopicData>>> getOldAdultMatchList() {
        return oldAdultMatchList;
    }

    public void setOldAdultMatchList(List<List<List<SaleTopicData>>> oldAdultMatchList) {
        this.oldAdultMatchList = oldAdultMatchList;
    }

    public List<List<List<SaleTopicData>>> getOldChildMatchList() {
        return oldChildMatchList;
    }

    public void setOldChildMatchList(List<List<List<SaleTopicData>>> oldChildMatchList) {
        this.oldChildMatchList = oldChildMatchList;
    }

    public List<List<List<SaleTopicData>>> getAdultMatchList() {
        return adultMatchList;
    }

    public void setAdultMatchList(List<List<List<SaleTopicData>>> adultMatchList) {
        this.adultMatchList = adultMatchList;
    }

    public List<List<List<SaleTopicData>>> getChildMatchList() {
        return childMatchList;
    }

    public void setChildMatchList(List<List<List<SaleTopicData>>> childMatchList) {
        this.childMatchList = childMatchList;
    }
}
