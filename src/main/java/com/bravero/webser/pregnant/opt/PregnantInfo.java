/*
 * Serializable entity with base pregnancy info: a due date, fetus length and weight, a tip, two
 * photo strings, and reminder and assist item strings. Its static factory builds an instance from
 * a PregnantBaseInfo, so that type must keep a matching getter for each of the nine fields read
 * here.
 */
package com.bravero.webser.pregnant.opt;

import java.io.Serializable;

/**
 * 孕期基础信息实体类
 */


@SuppressWarnings("serial")
public class PregnantInfo implements Serializable {

    private Integer id;
    private Integer preDate;//预产期
    private Integer crLength;//身长cm
    private Integer weight;//体重
    private String tip;//胎儿信息小贴士
    /**
     * remindItems and assistItems are plain strings; this class does not split or parse them.
     */
    private String remindItems;//检查提醒项目
    private String assistItems;//帮助项目
    private String avatar;//胎儿照片
	private String tinyAvatar;//小图

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPreDate() {
        return preDate;
    }

    public void setPreDate(Integer preDate) {
        this.preDate = preDate;
    }

    public Integer getCrLength() {
        return crLength;
    }

    public void setCrLength(Integer crLength) {
        this.crLength = crLength;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getRemindItems() {
        return remindItems;
    }

    public void setRemindItems(String remindItems) {
        this.remindItems = remindItems;
    }

    public String getAssistItems() {
        return assistItems;
    }

    public void setAssistItems(String assistItems) {
        this.assistItems = assistItems;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    /**
     * Never returns null. For a null base it returns a new instance with every field null;
     * otherwise it copies each of the nine fields from base, so a field added to this class needs
     * a matching copy line below.
     */
    public static PregnantInfo makePregnantInfo(PregnantBaseInfo base){
    	PregnantInfo  info = new PregnantInfo ();
    	if(base != null){
    		info.setAssistItems(base.getAssistItems());
    		info.setAvatar(base.getAvatar());
	    	info.setTinyAvatar(base.getTinyAvatar());
	    	info.setCrLength(base.getCrLength());
	    	info.setId(base.getId());
	    	// preDate is unboxed only when set; a null preDate is copied
	    	// through like every other field.
	    	info.setPreDate(base.getPreDate() == null ? null : base.getPreDate().intValue());
	    	info.setRemindItems(base.getRemindItems());
	    	info.setTip(base.getTip());
	    	info.setWeight(base.getWeight());
    	}
    	return info;
    }

	public String getTinyAvatar() {
		return tinyAvatar;
	}

	public void setTinyAvatar(String tinyAvatar) {
		this.tinyAvatar = tinyAvatar;
	}

}
