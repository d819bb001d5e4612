/*
 * Response that extends the common response with baby data, fetus info, a forum URL string, a list
 * of cell items, an invStatus value and a list of parenting tools. Every field is a nullable
 * reference with plain accessors and no validation.
 */
package com.dw.btime.dto.pregnant;

import com.bravero.webser.pregnant.api.FetusInfo;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.cell.MCellItem;
import com.dw.btime.dto.parenting.ParentingTool;

import java.util.List;

public class PregnantInfoRes extends CommonRes {
    private BabyData baby;
    /**
     * The field and its accessors use the lowercase spelling fetusinfo, so getFetusinfo and
     * setFetusinfo are the property names that bean-based mapping derives.
     */
    private FetusInfo fetusinfo;
    private String forumUrl;
    private List<MCellItem> list;
    private Integer invStatus;
    private List<ParentingTool> tools;

    public BabyData getBaby() {
        return baby;
    }

    public void setBaby(BabyData baby) {
        this.baby = baby;
    }

    public FetusInfo getFetusinfo() {
        return fetusinfo;
    }

    public void setFetusinfo(FetusInfo fetusinfo) {
        this.fetusinfo = fetusinfo;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public void setForumUrl(String forumUrl) {
        this.forumUrl = forumUrl;
    }

    public List<MCellItem> getList() {
        return list;
    }

    public void setList(List<MCellItem> list) {
        this.list = list;
    }

    public Integer getInvStatus() {
        return invStatus;
    }

    public void setInvStatus(Integer invStatus) {
        this.invStatus = invStatus;
    }

    public List<ParentingTool> getTools() {
        return tools;
    }

    public void setTools(List<ParentingTool> tools) {
        this.tools = tools;
    }
}
