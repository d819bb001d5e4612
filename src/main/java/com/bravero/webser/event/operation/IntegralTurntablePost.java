/*
 * Turntable event post holding the base EventPost fields plus a bean count and a first-draw notice
 * flag, both boxed and null until set.
 */
package com.bravero.webser.event.operation;

public class IntegralTurntablePost extends EventPost{
    private Integer integralBeanCount;
    private Boolean noticeFirstDraw;

    public Boolean getNoticeFirstDraw() {
        return noticeFirstDraw;
    }

    public void setNoticeFirstDraw(Boolean noticeFirstDraw) {
        this.noticeFirstDraw = noticeFirstDraw;
    }

    public Integer getIntegralBeanCount() {
        return integralBeanCount;
    }

    public void setIntegralBeanCount(Integer integralBeanCount) {
        this.integralBeanCount = integralBeanCount;
    }

    /**
     * Copies only the six base fields from post, leaving integralBeanCount and noticeFirstDraw as
     * they were; a null post throws NullPointerException.
     */
    public void init(EventPost post){
        super.init(post.getPid(), post.getUid(), post.getEventCode(), post.getUserType(), post.getBid(), post.getPostData());
    }
}
