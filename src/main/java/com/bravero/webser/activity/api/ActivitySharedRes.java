/*
 * Response for a shared activity view: the activity, the viewer's rights code and the baby's name,
 * on top of CommonRes.
 */
package com.bravero.webser.activity.api;

import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.commons.api.CommonRes;

/**
 * 用于控制访客对宝宝成长时光轴的访问权限
 *
 */
public class ActivitySharedRes extends CommonRes {

	public ActivitySharedRes() {
		super();
	}
	
	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * accessors.
	 */
	Activity activity; //该活动实体
	Integer right; //当前用户对宝宝时光轴的使用权限：1:禁止下载，2: 禁止分享， 3: 禁止下载和分享， 4: 均可 
	String babyName; //宝宝名字
	
	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	public Integer getRight() {
		return right;
	}
	public void setRight(Integer right) {
		this.right = right;
	}
	public String getBabyName() {
		return babyName;
	}
	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}
	
}
