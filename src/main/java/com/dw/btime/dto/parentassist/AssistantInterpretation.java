/*
 * Interpretation text, keyed by eid and msId, with an icon and a link to one associated item. The
 * link is described by a title, a type code, a Long value and a URL. The class builds on the
 * shared base object type.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.base.BaseObject;

public class AssistantInterpretation extends BaseObject {
    private Integer eid;
    private Integer msId;

    private String interpretation;

    private String icon;

    private String associationTitle;
    //type 0:ARTICLE 1: AUDIO 2:TASK 3:COURSE 4:MALLITEM
    private Integer associationType;

    /**
     * Read this value together with associationType, which gives the kind of item it refers to. As
     * a boxed Long it is null until it is set.
     */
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
