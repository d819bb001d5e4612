/*
 * Extends MallSpu with a comment count, combined item-title and seller-name strings, a list of
 * MallOptSpuItemData and a CategoryOpt, all read and written through plain accessors.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.mall.opt.CategoryOpt;
import com.bravero.webser.mall.opt.MallOptSpuItemData;

import java.util.List;

public class MallSpuData extends MallSpu {
	
	private Integer commentCount; //评论数
	
	private String allItemTitle; //所有商品标题 组合
	
	private String allSellerName; //所有卖家名字 组合
	
	/**
	 * This is the only field here without private, so classes in this package can reach it
	 * directly; setSpuItemDataList stores the caller's list reference rather than a copy, and the
	 * list is null until that setter runs.
	 */
	List<MallOptSpuItemData> spuItemDataList;
		
	private CategoryOpt category; //分类
	
	public Integer getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}
	
	public String getAllItemTitle() {
		return allItemTitle;
	}
	public void setAllItemTitle(String allItemTitle) {
		this.allItemTitle = allItemTitle;
	}
	public String getAllSellerName() {
		return allSellerName;
	}
	public void setAllSellerName(String allSellerName) {
		this.allSellerName = allSellerName;
	}
	
	public List<MallOptSpuItemData> getSpuItemDataList() {
		return spuItemDataList;
	}
	public void setSpuItemDataList(List<MallOptSpuItemData> spuItemDataList) {
		this.spuItemDataList = spuItemDataList;
	}
	public CategoryOpt getCategory() {
		return category;
	}
	public void setCategory(CategoryOpt category) {
		this.category = category;
	}
	
	
}
