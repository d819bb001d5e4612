/*
 * Response object for a list call that carries babies, IMLitClass groupings and an update time on
 * top of what CommonRes holds. Each field stays null until its setter runs, and the getters return
 * the stored list references as they are.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.Date;
import java.util.List;

public class IMBabyListRes extends CommonRes {

    private List<IMBaby> babyList;

    private List<IMLitClass> litClassList;

    private Date updateTime;

    public List<IMBaby> getBabyList() {

        return babyList;
    }

    public void setBabyList(List<IMBaby> babyList) {

        this.babyList = babyList;
    }

    public List<IMLitClass> getLitClassList() {

        return litClassList;
    }

    public void setLitClassList(List<IMLitClass> litClassList) {

        this.litClassList = litClassList;
    }

    public Date getUpdateTime() {

        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {

        this.updateTime = updateTime;
    }

}
