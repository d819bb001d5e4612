/*
 * Holds one row of daily per-baby activity as a Serializable bean: ids as Long, counts and codes
 * as Integer, and date, birthday and regTime as strings that are not parsed here. Every accessor
 * only stores or returns its field.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;

public class DailyUserActiveInfo implements Serializable {
	
	private String date;//时间
	private Long bid;//宝宝ID
	private Long creator;//创建宝宝用户ID
	private String birthday;//出生日期
	private Integer relativesNum;//亲友数量
	private Integer actiNum;//活动数量
	private String regTime;//宝宝注册时间
	private Long uid;
	private Integer relationship;
    /**
     * With the field named RvisitNum, the accessors getRvisitNum and setRvisitNum give the
     * JavaBeans property name rvisitNum. Code that matches on the field name and code that matches
     * on the property name therefore see different spellings, and UvisitNum behaves the same way.
     */
    private Integer RvisitNum;
    private Integer right;
    private Integer UvisitNum;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public Long getBid() {
		return bid;
	}
	public void setBid(Long bid) {
		this.bid = bid;
	}
	public Long getCreator() {
		return creator;
	}
	public void setCreator(Long creator) {
		this.creator = creator;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public Integer getRelativesNum() {
		return relativesNum;
	}
	public void setRelativesNum(Integer relativesNum) {
		this.relativesNum = relativesNum;
	}
	public Integer getActiNum() {
		return actiNum;
	}
	public void setActiNum(Integer actiNum) {
		this.actiNum = actiNum;
	}
	public Long getUid() {
        return uid;
    }
    public void setUid(Long uid) {
        this.uid = uid;
    }
    public Integer getRelationship() {
        return relationship;
    }
    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }
    public Integer getRvisitNum() {
        return RvisitNum;
    }
    /**
     * The parameter is named integer, but it is simply assigned to RvisitNum.
     */
    public void setRvisitNum(Integer integer) {
        RvisitNum = integer;
    }
    public String getRegTime() {
        return regTime;
    }
    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }
    public Integer getUvisitNum() {
        return UvisitNum;
    }
    public void setUvisitNum(Integer integer) {
        UvisitNum = integer;
    }
    public Integer getRight() {
        return right;
    }
    public void setRight(Integer right) {
        this.right = right;
    }
    
    
}
