/*
 * Holds one recipe record as a mutable, serializable bean in which each private field has a plain
 * getter and setter that stores or returns the value with no validation, conversion or defaulting.
 * The numeric and date fields use wrapper types, so each starts as null until set, and readers
 * must handle null. Several values are held twice in different forms, such as picLWRatio and
 * lengthWidthRatio, commentNum and commentNumber, and the *Gids and *String fields. Nothing here
 * keeps those copies in step, so whoever fills one form decides whether the other is filled too.
 */
package com.bravero.webser.library.opt;

import com.dw.btime.dto.library.Category;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Instances are mutable and no method is synchronized, so one instance shared between threads
 * needs locking by its users.
 */
public class LibRecipeDataOpt implements Serializable {
    private Integer rdid;
    private Integer rid;
    private String title;
    private String thumb;
    private String qbb6url;
    private String seoTitle;
    private String url;
    private String key;
    private String thumbnail;
    private String source;
    private String des;
    private String fitAge;
    /**
     * The baby month bounds here and the pregnancy week bounds below are independent nullable
     * values. Nothing checks that a start is at most its end, so a pair such as 12 and 6 is stored
     * exactly as given.
     */
    private Integer babyStartMonth;
    private Integer babyEndMonth;
    private Integer pregStartWeek;
    private Integer pregEndWeek;
    private String mainIngredient;
    private String supIngredient;
    private String seoKeyword;
    private String seoDes;
    private String mainDes;
    private String supDes;
    private String step;
    private String tips;
    /**
     * status, type and showTag are plain Integers with no allowed range enforced here; any value,
     * including negative ones or null, is accepted.
     */
    private Integer status;
    private Integer type;
    private Integer stayAvgTime;
    /**
     * commentNum is a separate field from commentNumber further down, and neither setter touches
     * the other, so the two can hold different counts.
     */
    private Integer commentNum;
    private Integer likeNum;
    private Integer visitNum;
    /**
     * The setter keeps the caller's list reference rather than a copy, so later changes to that
     * list show through getCategories. Serializing this object also serializes the list and each
     * Category element in it.
     */
    private List<Category> categories;
    private String secret;
    private String meal;
    private String name;
    private String icon;
    /**
     * These *Gids strings and the matching *String fields below are stored independently, and
     * setting one never updates another. A record can therefore carry ids in one field and stale
     * or empty text in the other.
     */
    private String stateGids;
    private String functionGids;
    private String materialGids;
    private String stateString;
    private String functionString;
    private String materialString;
    private String mealString;
    private Integer startUnit;
    private Integer unit;
    /**
     * picLWRatio is kept as text, while lengthWidthRatio further down is a Double. Neither setter
     * parses or derives the other, so both must be set if both are read.
     */
    private String picLWRatio;
    private Integer showTag;
    private Double lengthWidthRatio;
    /**
     * Date is mutable, and the getters and setters pass these objects by reference. Changing a
     * Date obtained from getCreateTime or getUpdateTime therefore changes the value held here.
     */
    private Date createTime;
    private Date updateTime;
    /**
     * commentNumber and commentatorNumber are separate counts with no relation enforced between
     * them or to commentNum.
     */
    private Integer commentNumber;
    private Integer commentatorNumber;
    private String parentingIcon;

    public String getPicLWRatio() {
        return picLWRatio;
    }

    /**
     * Like every setter in this class, this accepts null and any string without trimming or format
     * checks.
     */
    public void setPicLWRatio(String picLWRatio) {
        this.picLWRatio = picLWRatio;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getQbb6url() {
        return qbb6url;
    }

    public void setQbb6url(String qbb6url) {
        this.qbb6url = qbb6url;
    }

    public Integer getStartUnit() {
        return startUnit;
    }

    public void setStartUnit(Integer startUnit) {
        this.startUnit = startUnit;
    }

    public Integer getUnit() {
        return unit;
    }

    public void setUnit(Integer unit) {
        this.unit = unit;
    }

    public String getMealString() {
        return mealString;
    }

    public void setMealString(String mealString) {
        this.mealString = mealString;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainDes() {
        return mainDes;
    }

    public void setMainDes(String mainDes) {
        this.mainDes = mainDes;
    }

    public String getSupDes() {
        return supDes;
    }

    public void setSupDes(String supDes) {
        this.supDes = supDes;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStateGids() {
        return stateGids;
    }

    public void setStateGids(String stateGids) {
        this.stateGids = stateGids;
    }

    public String getFunctionGids() {
        return functionGids;
    }

    public void setFunctionGids(String functionGids) {
        this.functionGids = functionGids;
    }

    public String getMaterialGids() {
        return materialGids;
    }

    public void setMaterialGids(String materialGids) {
        this.materialGids = materialGids;
    }

    public String getStateString() {
        return stateString;
    }

    public void setStateString(String stateString) {
        this.stateString = stateString;
    }

    public String getFunctionString() {
        return functionString;
    }

    public void setFunctionString(String functionString) {
        this.functionString = functionString;
    }

    public String getMaterialString() {
        return materialString;
    }

    public void setMaterialString(String materialString) {
        this.materialString = materialString;
    }

    public String getMeal() {
        return meal;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }

    public Integer getRdid() {
        return rdid;
    }

    public void setRdid(Integer rdid) {
        this.rdid = rdid;
    }

    public Integer getRid() {
        return rid;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Stores the given list as is; passing null leaves getCategories returning null rather than an
     * empty list.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getFitAge() {
        return fitAge;
    }

    public void setFitAge(String fitAge) {
        this.fitAge = fitAge;
    }

    public Integer getBabyStartMonth() {
        return babyStartMonth;
    }

    public void setBabyStartMonth(Integer babyStartMonth) {
        this.babyStartMonth = babyStartMonth;
    }

    public Integer getBabyEndMonth() {
        return babyEndMonth;
    }

    public void setBabyEndMonth(Integer babyEndMonth) {
        this.babyEndMonth = babyEndMonth;
    }

    public Integer getPregStartWeek() {
        return pregStartWeek;
    }

    public void setPregStartWeek(Integer pregStartWeek) {
        this.pregStartWeek = pregStartWeek;
    }

    public Integer getPregEndWeek() {
        return pregEndWeek;
    }

    public void setPregEndWeek(Integer pregEndWeek) {
        this.pregEndWeek = pregEndWeek;
    }

    public String getMainIngredient() {
        return mainIngredient;
    }

    public void setMainIngredient(String mainIngredient) {
        this.mainIngredient = mainIngredient;
    }

    public String getSupIngredient() {
        return supIngredient;
    }

    public void setSupIngredient(String supIngredient) {
        this.supIngredient = supIngredient;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSeoTitle() {
        return seoTitle;
    }

    public void setSeoTitle(String seoTitle) {
        this.seoTitle = seoTitle;
    }

    public String getSeoKeyword() {
        return seoKeyword;
    }

    public void setSeoKeyword(String seoKeyword) {
        this.seoKeyword = seoKeyword;
    }

    public String getSeoDes() {
        return seoDes;
    }

    public void setSeoDes(String seoDes) {
        this.seoDes = seoDes;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * updateTime only changes when this setter is called; no other method here stamps it.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getShowTag() {
        return showTag;
    }

    public void setShowTag(Integer showTag) {
        this.showTag = showTag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Double getLengthWidthRatio() {
        return lengthWidthRatio;
    }

    /**
     * A null or non-positive ratio is accepted unchanged; nothing here guards code that later
     * divides by it.
     */
    public void setLengthWidthRatio(Double lengthWidthRatio) {
        this.lengthWidthRatio = lengthWidthRatio;
    }

    public Integer getStayAvgTime() {
        return stayAvgTime;
    }

    public void setStayAvgTime(Integer stayAvgTime) {
        this.stayAvgTime = stayAvgTime;
    }

    public Integer getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(Integer commentNumber) {
        this.commentNumber = commentNumber;
    }

    public Integer getCommentatorNumber() {
        return commentatorNumber;
    }

    public void setCommentatorNumber(Integer commentatorNumber) {
        this.commentatorNumber = commentatorNumber;
    }

    public String getParentingIcon() {
        return parentingIcon;
    }

    /**
     * parentingIcon is independent of icon; setting one leaves the other as it was.
     */
    public void setParentingIcon(String parentingIcon) {
        this.parentingIcon = parentingIcon;
    }
}
