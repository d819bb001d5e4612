/*
 * Describes one task as a mutable bean holding text and link fields, completion state, an expiry
 * value, several Integer codes, a Relative as participator, and an associated item. Each accessor
 * reads or writes one field directly, so no field is derived from another and no rule between
 * fields is enforced here.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.base.BaseObject;

import java.util.Date;

public class ParentingTask extends BaseObject{

    private Long taskId;
    private Long bid;
    private String title;
    private String des;
    private String recoString;
    private String url;
    private String extendKey;
    private String moreInfo;
    /**
     * complete and completedTime are independent: setting complete to true does not stamp
     * completedTime, and clearing it does not clear the time, so callers must keep the two
     * consistent.
     */
    private Boolean complete;
    /**
     * Date is mutable, and the getter returns the stored object itself, so changing the returned
     * Date changes this task.
     */
    private Date completedTime;
    /**
     * The expiry is a Long timestamp while completedTime is a Date, so the two times are held in
     * different forms and are never compared here.
     */
    private Long expirationTimeStamp;
    /**
     * type, source, emotion and associatedType are bare Integer codes with no allowed values
     * checked, so any number or null is stored.
     */
    private Integer type;
    private Integer source;
    /**
     * participator reuses the Relative type from the baby API and is stored by reference.
     */
    private Relative participator;
    /**
     * icon and incompleteIcon are separate fields, and nothing here picks one based on complete,
     * so any such choice is made by the reader.
     */
    private String icon;
    private Integer emotion;
    private String typeContent;
    private String incompleteIcon;
    /**
     * The associated type, icon and item are set one by one, so the type code is never checked
     * against the item held.
     */
    private Integer associatedType;
    private String associatedIcon;
    private ParentingAssociatedItem associatedItem;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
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

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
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

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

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

    public Integer getEmotion() {
        return emotion;
    }

    public void setEmotion(Integer emotion) {
        this.emotion = emotion;
    }

    public String getTypeContent() {
        return typeContent;
    }

    public void setTypeContent(String typeContent) {
        this.typeContent = typeContent;
    }

    public String getIncompleteIcon() {
        return incompleteIcon;
    }

    public void setIncompleteIcon(String incompleteIcon) {
        this.incompleteIcon = incompleteIcon;
    }

    public Integer getAssociatedType() {
        return associatedType;
    }

    public void setAssociatedType(Integer associatedType) {
        this.associatedType = associatedType;
    }

    public String getAssociatedIcon() {
        return associatedIcon;
    }

    public void setAssociatedIcon(String associatedIcon) {
        this.associatedIcon = associatedIcon;
    }

    public ParentingAssociatedItem getAssociatedItem() {
        return associatedItem;
    }

    public void setAssociatedItem(ParentingAssociatedItem associatedItem) {
        this.associatedItem = associatedItem;
    }
}
