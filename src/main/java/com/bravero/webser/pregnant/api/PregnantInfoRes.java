/*
 * Response body for pregnancy info: on top of CommonRes it carries baby and user data, fetus data,
 * a forum address, a list of entry cells, an invitation status and a list of parenting tools.
 * Fields are set one by one through setters and read back unchanged. Any field not set stays null,
 * so readers must allow for a missing baby, fetus or list.
 */
package com.bravero.webser.pregnant.api;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.cell.MCellItem;
import com.dw.btime.dto.parenting.ParentingTool;

import java.util.List;

public class PregnantInfoRes extends CommonRes {

    private BabyData baby; //用户信息和宝宝信息
    private FetusInfo fetusinfo; //胎儿信息
    private String forumUrl; //孕期论坛地址
    private List<MCellItem> list; //孕期相关入口数据
    private Integer invStatus; //邀请状态信息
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
