/*
 * Detail response for a sale directory: its items, tag sets, coupon data with a title and
 * subtitle, a share url, the MallDirectory itself and a sysDate. Every field starts null.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleSet;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.mall.api.MallDirectory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleDirectoryDetailRes extends CommonRes {
	/**
	 * items is declared as ArrayList rather than List, so setItems only accepts ArrayList
	 * instances. Any other list has to be copied into an ArrayList first.
	 */
	private ArrayList<SaleItem> items;
	private List<SaleSet> tags;
	private String shareUrl;
	/**
	 * The explicit null here is the same default Java gives every object field, so couponTitle
	 * behaves just like the fields without an initializer.
	 */
	private String couponTitle = null;
	private List<SaleCouponData> couponDatas;
	private String couponSubTitle = null;
	private MallDirectory directory;
	/**
	 * sysDate holds only what setSysDate stores, since the class never reads the clock itself.
	 */
	private Date sysDate;
	
	public Date getSysDate() {
		return sysDate;
	}
	public void setSysDate(Date sysDate) {
		this.sysDate = sysDate;
	}
	public ArrayList<SaleItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<SaleItem> items) {
		this.items = items;
	}
	public List<SaleSet> getTags() {
		return tags;
	}
	public void setTags(List<SaleSet> tags) {
		this.tags = tags;
	}
	public String getCouponTitle() {
		return couponTitle;
	}
	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}
	public List<SaleCouponData> getCouponDatas() {
		return couponDatas;
	}
	public void setCouponDatas(List<SaleCouponData> couponDatas) {
		this.couponDatas = couponDatas;
	}
	public String getCouponSubTitle() {
		return couponSubTitle;
	}
	public void setCouponSubTitle(String couponSubTitle) {
		this.couponSubTitle = couponSubTitle;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public MallDirectory getDirectory() {
		return directory;
	}
	public void setDirectory(MallDirectory directory) {
		this.directory = directory;
	}
}
