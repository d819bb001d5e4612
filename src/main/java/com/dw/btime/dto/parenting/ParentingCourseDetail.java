/*
 * Holds everything a course detail page shows: id and name, picture links, original and selling
 * price, age group and learner text, chapter counts, purchase state, speaker text, payment
 * options, display modules and a property object. It only stores values. Getters return the stored
 * references, so any list handed out is shared with this object and not copied.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.base.BaseObject;
import com.dw.btime.dto.mall.MallTradePayInfo;

import java.util.ArrayList;
import java.util.List;

public class ParentingCourseDetail extends BaseObject {
    private Long courseId;

    private String secret;

    private String name; // 名字

    private String coverPic;
    private String headPic;
    private String orderPic;
    /**
     * Both prices are Long, and no unit or relation between them is enforced here.
     */
    private Long oriPrice;
    private Long sellPrice;

    private String ageGroup;

    /**
     * A String, so sort or compare it as text; do not parse it expecting plain digits.
     */
    private String learnNum;

    /**
     * chapterNum and chapterShowCount are independent, and nothing here keeps the shown count
     * within the total.
     */
    private Integer chapterNum;

    /**
     * Boolean, so null is a third state beside true and false until it is set.
     */
    private Boolean hasBought;

    private Long numIId; //淘宝商品Id

    private Long mid; //商城Id

    private Integer source; //来源

    private Integer chapterShowCount;

    private String speaker;//老师

    private String speakerInfo;//老师介绍

    private String giftTag;

    /**
     * Unlike the other fields, this one has package access and is typed as ArrayList. The setter
     * therefore needs that concrete class, and classes in this package can reach the field
     * directly.
     */
    ArrayList<MallTradePayInfo> payInfos;

    /**
     * Held as the list given; the getter hands back the same reference.
     */
    private List<ParentingCourseDetailModule> modules;

    private ParentingCourseProperty property;

    public Integer getChapterShowCount() {
        return chapterShowCount;
    }

    public void setChapterShowCount(Integer chapterShowCount) {
        this.chapterShowCount = chapterShowCount;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getOrderPic() {
        return orderPic;
    }

    public void setOrderPic(String orderPic) {
        this.orderPic = orderPic;
    }

    public Long getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(Long oriPrice) {
        this.oriPrice = oriPrice;
    }

    public Long getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Long sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getLearnNum() {
        return learnNum;
    }

    public void setLearnNum(String learnNum) {
        this.learnNum = learnNum;
    }

    public Integer getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(Integer chapterNum) {
        this.chapterNum = chapterNum;
    }

    public Boolean getHasBought() {
        return hasBought;
    }

    public void setHasBought(Boolean hasBought) {
        this.hasBought = hasBought;
    }

    public List<ParentingCourseDetailModule> getModules() {
        return modules;
    }

    public void setModules(List<ParentingCourseDetailModule> modules) {
        this.modules = modules;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public ArrayList<MallTradePayInfo> getPayInfos() {
        return payInfos;
    }

    public void setPayInfos(ArrayList<MallTradePayInfo> payInfos) {
        this.payInfos = payInfos;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getSpeakerInfo() {
        return speakerInfo;
    }

    public void setSpeakerInfo(String speakerInfo) {
        this.speakerInfo = speakerInfo;
    }

    public String getGiftTag() {
        return giftTag;
    }

    public void setGiftTag(String giftTag) {
        this.giftTag = giftTag;
    }

    public ParentingCourseProperty getProperty() {
        return property;
    }

    public void setProperty(ParentingCourseProperty property) {
        this.property = property;
    }
}
