/*
 * Dad-invite event post with the EventPost fields, five boolean flags and a BabyData, all filled
 * through setters; init copies the base fields from another post.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.baby.api.BabyData;

public class InviteDadPost extends EventPost {
    /**
     * These flags are primitive, so an unset one reads false, never null, unlike the Boolean flag
     * in IntegralTurntablePost.
     */
    private boolean hasBaby;//是否有宝宝
    private boolean hasCoupon;//是否领取到优惠券
    private boolean dad;
    private boolean hasAddQinRight;
    private boolean relativeHasDad;//是否亲人有爸爸
    private BabyData babyData;

    public boolean isHasBaby() {
        return hasBaby;
    }

    public void setHasBaby(boolean hasBaby) {
        this.hasBaby = hasBaby;
    }

    public boolean isHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public boolean isDad() {
        return dad;
    }

    public void setDad(boolean dad) {
        this.dad = dad;
    }

    public boolean isHasAddQinRight() {
        return hasAddQinRight;
    }

    public void setHasAddQinRight(boolean hasAddQinRight) {
        this.hasAddQinRight = hasAddQinRight;
    }

    public boolean isRelativeHasDad() {
        return relativeHasDad;
    }

    public void setRelativeHasDad(boolean relativeHasDad) {
        this.relativeHasDad = relativeHasDad;
    }

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    /**
     * Copies pid, uid, eventCode, userType, bid and postData from post, leaving the flags and
     * babyData untouched; a null post throws NullPointerException.
     */
    public void init(EventPost post){
        super.init(post.getPid(), post.getUid(), post.getEventCode(), post.getUserType(), post.getBid(), post.getPostData());
    }
}
