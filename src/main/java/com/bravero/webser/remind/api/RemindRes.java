/*
 * Response bean that carries a per-category unread count for a user, plus operations strings such
 * as mode switches, mode flags and a search keyword. It builds on the common response fields of
 * CommonRes. Each getter returns its field as stored and each setter overwrites it, with no
 * checks.
 */
package com.bravero.webser.remind.api;

import com.bravero.webser.commons.api.CommonRes;

public class RemindRes extends CommonRes {
    /**
     * Each counter is a boxed Integer that stays null until it is set, so "not supplied" differs
     * from zero. A caller that unboxes a getter's result into an int gets a NullPointerException
     * when that category was never filled.
     */
    private Integer message;
    private Integer news;
    private Integer notification;
    private Integer forum;
    /**
     * relativeRecom is a String, unlike the numeric counters around it, so no arithmetic can be
     * done on it without parsing. saleTip, below, is likewise free text.
     */
    private String relativeRecom;
    private Integer library;
    private Integer event;
    private String saleTip;
    private Integer mall;
    /**
     * modSwitch and modUpdate are stored as raw strings. Nothing in this class parses or validates
     * them, so their format is decided entirely by whoever writes them.
     */
    private String modSwitch;
    private String modUpdate;
    private Integer coupon;
    private Integer community;
    private Integer maimai;
    private Integer im;
    private Integer parenting;
    
    
    
    //普通运营活动功能开关信息
    private String modFlag;
	//来自运营的搜索关键字
    private String searchKey;
    
    public void setMessage(Integer message) {
        this.message = message;
    }

    public Integer getMessage() {
        return message;
    }

    public void setNotification(Integer notification) {
        this.notification = notification;
    }

    public Integer getNotification() {
        return notification;
    }

    public void setNews(Integer news) {
        this.news = news;
    }

    public Integer getNews() {
        return news;
    }

    public void setForum(Integer forum) {
        this.forum = forum;
    }

    public Integer getForum() {
        return forum;
    }

    public void setRelativeRecom(String relativeRecom) {
        this.relativeRecom = relativeRecom;
    }

    public String getRelativeRecom() {
        return relativeRecom;
    }
    
    public void setLibrary(Integer library) {
		this.library = library;
	}

	public Integer getLibrary() {
		return library;
	}

	public void setEvent(Integer event) {
		this.event = event;
	}

	public Integer getEvent() {
		return event;
	}

	public void setMall(Integer mall) {
		this.mall = mall;
	}

	public Integer getMall() {
		return mall;
	}

	public void setModSwitch(String modSwitch) {
		this.modSwitch = modSwitch;
	}

	public String getModSwitch() {
		return modSwitch;
	}

	public void setModUpdate(String modUpdate) {
		this.modUpdate = modUpdate;
	}

	public String getModUpdate() {
		return modUpdate;
	}

	public void setCoupon(Integer coupon) {
		this.coupon = coupon;
	}

	public Integer getCoupon() {
		return coupon;
	}

	/**
	 * The getter comes before the setter from here on, which is the reverse of the order above;
	 * the accessors behave the same either way.
	 */
	public String getModFlag() {
		return modFlag;
	}

	public void setModFlag(String modFlag) {
		this.modFlag = modFlag;
	}

	public String getSaleTip() {
		return saleTip;
	}

	public void setSaleTip(String saleTip) {
		this.saleTip = saleTip;
	}
	
	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public Integer getCommunity() {
		return community;
	}

	public void setCommunity(Integer community) {
		this.community = community;
	}

	public Integer getMaimai() {
		return maimai;
	}

	public void setMaimai(Integer maimai) {
		this.maimai = maimai;
	}

	public Integer getIm() {
		return im;
	}

	public void setIm(Integer im) {
		this.im = im;
	}

	public Integer getParenting() {
		return parenting;
	}

	public void setParenting(Integer parenting) {
		this.parenting = parenting;
	}

}
