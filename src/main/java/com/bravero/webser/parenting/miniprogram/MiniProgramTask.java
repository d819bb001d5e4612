/*
 * Describes one task: its ids, text, a jump target, completion state with a time, an emotion
 * value, an expiry stamp, type and source codes, a participating Relative and two icons. It
 * extends BaseObject and adds only fields with getters and setters. Any rule linking the fields
 * must be kept by the code that fills it. MiniProgramTaskCard and MiniProgramTaskListRes carry
 * lists of this type.
 */
package com.bravero.webser.parenting.miniprogram;

import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.base.BaseObject;

import java.util.Date;

public class MiniProgramTask extends BaseObject {

    /**
     * 宝宝Id
     */
    private Long bid;

    private Long taskId;

    private String title;

    private String des;

    private String recoString;

    /**
     * 跳转路由
     */
    private String url;

    /**
     * 跳转扩展
     */
    private String extendKey;

    /**
     * Free-form string held alongside des; no format is enforced.
     */
    private String moreInfo;

    /**
     * complete and completedTime are set separately; nothing here clears completedTime when
     * complete is false or requires it when complete is true.
     */
    private Boolean complete;

    /**
     * Date is mutable and kept by reference, so later changes to the passed object show through
     * getCompletedTime.
     */
    private Date completedTime;

    /**
     * 情绪指数
     */
    private Integer emotion;

    /**
     * 有效时间
     */
    private Long expirationTimeStamp;

    /**
     * 类型
     */
    private Integer type;

    /**
     * 类型内容
     */
    private String typeContent;

    /**
     * 来源
     */
    private Integer source;

    /**
     * 参与人信息
     */
    private Relative participator;

    /**
     * icon and incompleteIcon are two separate strings; the task does not pick between them based
     * on complete, so a reader must do that.
     */
    private String icon;

    private String incompleteIcon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Boolean getComplete() {
        return complete;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    public Date getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(Date completedTime) {
        this.completedTime = completedTime;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public Integer getEmotion() {
        return emotion;
    }

    public void setEmotion(Integer emotion) {
        this.emotion = emotion;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns the boxed Long as stored, so it is null when never set, and unboxing it into a long
     * would throw.
     */
    public Long getExpirationTimeStamp() {
        return expirationTimeStamp;
    }

    public void setExpirationTimeStamp(Long expirationTimeStamp) {
        this.expirationTimeStamp = expirationTimeStamp;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeContent() {
        return typeContent;
    }

    public void setTypeContent(String typeContent) {
        this.typeContent = typeContent;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getRecoString() {
        return recoString;
    }

    public void setRecoString(String recoString) {
        this.recoString = recoString;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtendKey() {
        return extendKey;
    }

    public void setExtendKey(String extendKey) {
        this.extendKey = extendKey;
    }

    /**
     * Returns the same Relative instance that was set, not a copy.
     */
    public Relative getParticipator() {
        return participator;
    }

    public void setParticipator(Relative participator) {
        this.participator = participator;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIncompleteIcon() {
        return incompleteIcon;
    }

    public void setIncompleteIcon(String incompleteIcon) {
        this.incompleteIcon = incompleteIcon;
    }

}
