/*
 * Holds the form values for editing one food entry as a plain mutable bean. Each setter stores its
 * argument unchanged and each getter returns it, with no checks and no link between fields, and
 * every field is null until set. It implements Serializable without a declared serialVersionUID,
 * so the JVM derives the version from the class shape and any field change alters it.
 */
package com.bravero.webser.library.opt;

import java.io.Serializable;

public class FoodEditBean implements Serializable{
	
	private Integer foodId;
	private String foodSecret;
	private String foodPicture;
	private String foodUrl;
	/**
	 * Publish time is a String here and is not parsed, so any date format rule lives with the
	 * caller.
	 */
	private String publishTime;
	/**
	 * Start and end months are separate nullable Integers, and no ordering between them is
	 * enforced.
	 */
	private Integer startMonth;
	private Integer endMonth;
	private String foodTitle;
	private String foodDes;
	private String editorValue;
	/**
	 * Nullable Integer status; a caller that unboxes it to int gets a NullPointerException when it
	 * was never set.
	 */
	private Integer status;
	
	private String htmlHeader;
	private String htmlTitle;
	private String htmlKeywords;
	private String htmlDescription;
	
	private String alias;
	
	/**
	 * The two eating-status values are independent Strings, each set and read on its own, so
	 * setting one leaves the other untouched.
	 */
	private String eatStatus;
	private String eatStatusBaby;
	
	
	public String getEatStatusBaby() {
		return eatStatusBaby;
	}

	public void setEatStatusBaby(String eatStatusBaby) {
		this.eatStatusBaby = eatStatusBaby;
	}

	public Integer getFoodId() {
		return foodId;
	}

	public void setFoodId(Integer foodId) {
		this.foodId = foodId;
	}

	public String getFoodSecret() {
		return foodSecret;
	}

	public void setFoodSecret(String foodSecret) {
		this.foodSecret = foodSecret;
	}

	public String getFoodPicture() {
		return foodPicture;
	}

	public void setFoodPicture(String foodPicture) {
		this.foodPicture = foodPicture;
	}

	public String getFoodUrl() {
		return foodUrl;
	}

	public void setFoodUrl(String foodUrl) {
		this.foodUrl = foodUrl;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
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

	public String getFoodTitle() {
		return foodTitle;
	}

	public void setFoodTitle(String foodTitle) {
		this.foodTitle = foodTitle;
	}

	public String getFoodDes() {
		return foodDes;
	}

	public void setFoodDes(String foodDes) {
		this.foodDes = foodDes;
	}

	public String getEditorValue() {
		return editorValue;
	}

	public void setEditorValue(String editorValue) {
		this.editorValue = editorValue;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getHtmlHeader() {
		return htmlHeader;
	}

	public void setHtmlHeader(String htmlHeader) {
		this.htmlHeader = htmlHeader;
	}

	public String getHtmlTitle() {
		return htmlTitle;
	}

	public void setHtmlTitle(String htmlTitle) {
		this.htmlTitle = htmlTitle;
	}

	public String getHtmlKeywords() {
		return htmlKeywords;
	}

	public void setHtmlKeywords(String htmlKeywords) {
		this.htmlKeywords = htmlKeywords;
	}

	public String getHtmlDescription() {
		return htmlDescription;
	}

	public void setHtmlDescription(String htmlDescription) {
		this.htmlDescription = htmlDescription;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getEatStatus() {
		return eatStatus;
	}

	public void setEatStatus(String eatStatus) {
		this.eatStatus = eatStatus;
	}
	
}
