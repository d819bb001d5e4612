/*
 * Response that extends CommonRes to return one item's detail data together with its category id,
 * a start and end month, a gender code, a brand id and a weight. Each field is set and read
 * directly, and unset fields stay null.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

public class MallOptItemDataRes extends CommonRes {
	
	private MallItemDetailData item;
	
	private Long did; // 母婴分类ID
	
	/**
	 * startMonth and endMonth are independent, so nothing here enforces start <= end.
	 */
	private Integer startMonth;  // 开始月份
	
	private Integer endMonth;  //结束月份
	
	/**
	 * The field is a plain String, so values other than the listed codes are stored without a
	 * check.
	 */
	private String gender;  // 性别   男 :'M',女 :'F',中:'mid'
	
	private Long brandid;  // 品牌 id 
	
	/**
	 * The weight is held as text, so it is not parsed or range-checked here.
	 */
	private String itemWeight;
	
	public void setItem(MallItemDetailData item) {
		this.item = item;
	}

	public MallItemDetailData getItem() {
		return item;
	}

	public Long getDid() {
		return did;
	}

	public void setDid(Long did) {
		this.did = did;
	}

	public Integer getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(Integer startMonth) {
		this.startMonth = startMonth;
	}

	public Integer getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(Integer endMonth) {
		this.endMonth = endMonth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Long getBrandid() {
		return brandid;
	}

	public void setBrandid(Long brandid) {
		this.brandid = brandid;
	}

	public String getItemWeight() {
		return itemWeight;
	}

	public void setItemWeight(String itemWeight) {
		this.itemWeight = itemWeight;
	}
	
}
