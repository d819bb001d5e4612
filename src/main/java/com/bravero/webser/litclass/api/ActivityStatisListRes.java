/*
 * Response that carries a class, a list of ActivityStatis entries and three separate Activity
 * references on top of the CommonRes fields. Every field is set and read independently, with no
 * checks.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ActivityStatisListRes extends CommonRes {
    private LitClass litClass;
    private List<ActivityStatis> list;
    /**
     * latestPhotoAct, latestVideoAct and latestLikeAct are independent references that nothing
     * here derives from list or from each other. Each may be null, and the same Activity could be
     * stored in more than one of them.
     */
    private Activity latestPhotoAct;
    private Activity latestVideoAct;
    private Activity latestLikeAct;

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }

    /**
     * Returns the stored list reference itself, null until setList is called, so changes made
     * through it affect this response.
     */
    public List<ActivityStatis> getList() {
        return list;
    }

    public void setList(List<ActivityStatis> list) {
        this.list = list;
    }

    public Activity getLatestPhotoAct() {
        return latestPhotoAct;
    }

    public void setLatestPhotoAct(Activity latestPhotoAct) {
        this.latestPhotoAct = latestPhotoAct;
    }

    public Activity getLatestVideoAct() {
        return latestVideoAct;
    }

    public void setLatestVideoAct(Activity latestVideoAct) {
        this.latestVideoAct = latestVideoAct;
    }

    public Activity getLatestLikeAct() {
        return latestLikeAct;
    }

    public void setLatestLikeAct(Activity latestLikeAct) {
        this.latestLikeAct = latestLikeAct;
    }

}
