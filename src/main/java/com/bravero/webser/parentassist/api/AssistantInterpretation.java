/*
 * Holds an interpretation tied to an eid and an msId, with an icon, text, a url and an association
 * made of a title, an Integer type and a Long id. It extends BaseObject and adds only plain
 * accessors.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.base.BaseObject;

public class AssistantInterpretation extends BaseObject {
    /**
     * eid and msId are Integer, while association is a Long, so a caller moving ids between them
     * must convert the type.
     */
    private Integer eid;
    private Integer msId;
    private String icon;
    private String interpretation;
    private String associationTitle;
    /**
     * associationType, association and associationTitle are set one at a time. Nothing here keeps
     * the three consistent, so setting just one can leave the others describing an earlier
     * association.
     */
    private Integer associationType;
    private Long association;
    private String url;

    public Integer getEid() {
        return eid;
    }

    public void setEid(Integer eid) {
        this.eid = eid;
    }

    public Integer getMsId() {
        return msId;
    }

    public void setMsId(Integer msId) {
        this.msId = msId;
    }

    public String getInterpretation() {
        return interpretation;
    }

    public void setInterpretation(String interpretation) {
        this.interpretation = interpretation;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAssociationTitle() {
        return associationTitle;
    }

    public void setAssociationTitle(String associationTitle) {
        this.associationTitle = associationTitle;
    }

    public Integer getAssociationType() {
        return associationType;
    }

    public void setAssociationType(Integer associationType) {
        this.associationType = associationType;
    }

    public Long getAssociation() {
        return association;
    }

    public void setAssociation(Long association) {
        this.association = association;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
