/*
 * Serializable model of one interpretation entry: its id, the field it belongs to with that
 * field's title, a level and status, an associated item described by id, type, URL and title, the
 * interpretation text, a display title, and a target given both as targetId and as an object. Each
 * member is a plain getter and setter pair with no checks, and no value is derived from another.
 */
package com.bravero.webser.parentassist.opt;

import java.io.Serializable;

public class AssistantInterpretationOpt implements Serializable {
    private Integer eid;
    /**
     * fieldId and fieldTitle are separate values; changing one leaves the other as it was.
     */
    private Integer fieldId;
    private String fieldTitle;
    private Integer level;
    private Integer status;
    /**
     * A Long, unlike the Integer ids here; narrowing it to int can lose high bits.
     */
    private Long association;
    /**
     * associationType, associationUrl and associationTitle are set apart from association, so
     * nothing here keeps them matched to the id.
     */
    private Integer associationType;
    private String associationUrl;
    private String associationTitle;
    private String interpretation;
    private String displayTitle;
    /**
     * targetId and target are independent; setTarget does not change targetId, so both have to be
     * set to stay consistent.
     */
    private Integer targetId;
    private AssistantInterpretationTargetOpt target;

    public Integer getEid() {
        return eid;
    }

    public void setEid(Integer eid) {
        this.eid = eid;
    }

    public Integer getFieldId() {
        return fieldId;
    }

    public void setFieldId(Integer fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldTitle() {
        return fieldTitle;
    }

    public void setFieldTitle(String fieldTitle) {
        this.fieldTitle = fieldTitle;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getAssociation() {
        return association;
    }

    public void setAssociation(Long association) {
        this.association = association;
    }

    public Integer getAssociationType() {
        return associationType;
    }

    public void setAssociationType(Integer associationType) {
        this.associationType = associationType;
    }

    public String getAssociationUrl() {
        return associationUrl;
    }

    public void setAssociationUrl(String associationUrl) {
        this.associationUrl = associationUrl;
    }

    public String getAssociationTitle() {
        return associationTitle;
    }

    public void setAssociationTitle(String associationTitle) {
        this.associationTitle = associationTitle;
    }

    public String getInterpretation() {
        return interpretation;
    }

    public void setInterpretation(String interpretation) {
        this.interpretation = interpretation;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public Integer getTargetId() {
        return targetId;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    public AssistantInterpretationTargetOpt getTarget() {
        return target;
    }

    public void setTarget(AssistantInterpretationTargetOpt target) {
        this.target = target;
    }
}
