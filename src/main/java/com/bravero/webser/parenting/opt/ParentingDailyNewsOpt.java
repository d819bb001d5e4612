/*
 * Carries one daily-news item: id, status and title, cover files and their ids, and an association
 * with its title and url. It also holds type and category, a statistics list, start and end dates,
 * priority, targeting, operator tags and several Integer values. It is a Serializable bean:
 * setters store the references they receive and getters return them, so lists and Dates are shared
 * with the caller, not copied.
 */
package com.bravero.webser.parenting.opt;

import com.dw.btime.dto.file.FileData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ParentingDailyNewsOpt implements Serializable {
    /**
     * Fixed serialization id. Changing it makes instances serialized earlier fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -1442177078840000961L;
    private Long dnId;
    private Integer status;
    private String title;
    /**
     * fidList and cover are separate fields, and nothing keeps the ids in one lined up with the
     * files in the other.
     */
    private List<Long> fidList;
    /**
     * Serializing an instance also writes these lists and nested objects. Each element reached
     * must therefore be Serializable at runtime, or writeObject throws NotSerializableException.
     */
    private List<com.dw.btime.dto.file.FileData> cover;
    /**
     * association is a Long kept next to its title and url. The three are set independently.
     */
    private Long association;
    private String associationTitle;
    private String associationUrl;
    private Integer type;
    private String category;
    private List<StatisParentingCardItemOpt> statisList;
    /**
     * startDate and endDate are mutable Date objects shared by reference, so changing a Date
     * obtained from a getter also changes this item. Nothing checks that start comes before end.
     */
    private Date startDate;
    private Date endDate;
    private Integer priority;
    private ParentingTargetOpt target;
    /**
     * pregnant and showBabyName are boxed Integers, so null stays distinct from 0 and must be
     * checked before unboxing.
     */
    private Integer pregnant;
    private Integer showBabyName;
    private Integer operatorCommentCount;
    private List<ParentingOperatorTagOpt> operatorTags;

    public Long getDnId() {
        return dnId;
    }

    public void setDnId(Long dnId) {
        this.dnId = dnId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Long> getFidList() {
        return fidList;
    }

    public void setFidList(List<Long> fidList) {
        this.fidList = fidList;
    }

    public List<FileData> getCover() {
        return cover;
    }

    public void setCover(List<FileData> cover) {
        this.cover = cover;
    }

    public Long getAssociation() {
        return association;
    }

    public void setAssociation(Long association) {
        this.association = association;
    }

    public String getAssociationTitle() {
        return associationTitle;
    }

    public void setAssociationTitle(String associationTitle) {
        this.associationTitle = associationTitle;
    }

    public String getAssociationUrl() {
        return associationUrl;
    }

    public void setAssociationUrl(String associationUrl) {
        this.associationUrl = associationUrl;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<StatisParentingCardItemOpt> getStatisList() {
        return statisList;
    }

    public void setStatisList(List<StatisParentingCardItemOpt> statisList) {
        this.statisList = statisList;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public ParentingTargetOpt getTarget() {
        return target;
    }

    public void setTarget(ParentingTargetOpt target) {
        this.target = target;
    }

    public Integer getPregnant() {
        return pregnant;
    }

    public void setPregnant(Integer pregnant) {
        this.pregnant = pregnant;
    }

    public Integer getShowBabyName() {
        return showBabyName;
    }

    public void setShowBabyName(Integer showBabyName) {
        this.showBabyName = showBabyName;
    }

    public Integer getOperatorCommentCount() {
        return operatorCommentCount;
    }

    public void setOperatorCommentCount(Integer operatorCommentCount) {
        this.operatorCommentCount = operatorCommentCount;
    }

    public List<ParentingOperatorTagOpt> getOperatorTags() {
        return operatorTags;
    }

    public void setOperatorTags(List<ParentingOperatorTagOpt> operatorTags) {
        this.operatorTags = operatorTags;
    }
}
