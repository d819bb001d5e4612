/*
 * Holds the form values for editing one article as a plain mutable bean. Each setter stores its
 * argument and each getter returns it, with no validation, defaults or conversion between fields,
 * so every field is null until set. It implements Serializable with no declared serialVersionUID,
 * so the JVM derives the version from the class shape, and adding, removing or retyping a field
 * changes it.
 */
package com.bravero.webser.library.opt;

import java.io.Serializable;
import java.util.Date;

public class ArticleEditBean implements Serializable {
	
	/**
	 * Boxed Integer, so an unset id is null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer articleId;
	private String articleSecret;
	private String articlePicture;
	
	private String articleUrl;
	
	private String articleTitle;
	private String articleDes;
	private String editorValue;
	
	private Integer status;
	
	private String htmlTitle;
	private String htmlKeywords;
	private String htmlDescription;
	private String htmlHeader;
	
	/**
	 * Publish time is kept as text and never parsed here, unlike the two Date fields below, so its
	 * format is whatever the caller put in.
	 */
	private String publishTime;
	/**
	 * The setters for these Date fields store the given object itself, and Date is mutable, so
	 * changing that object after the call also changes what the getter returns.
	 */
	private Date assoStartTime;
	private Date assoEndTime;
	/**
	 * The month range is two independent nullable values; nothing here checks that startMonth is
	 * at most endMonth or that either one is set.
	 */
	private Integer startMonth;
	private Integer endMonth;
	private Long assoId;
	
	private String picture;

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

	public String getHtmlHeader() {
		return htmlHeader;
	}

	public void setHtmlHeader(String htmlHeader) {
		this.htmlHeader = htmlHeader;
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

	public Integer getArticleId() {
		return articleId;
	}

	public void setArticleId(Integer articleId) {
		this.articleId = articleId;
	}

	public String getArticleSecret() {
		return articleSecret;
	}

	public void setArticleSecret(String articleSecret) {
		this.articleSecret = articleSecret;
	}

	public String getArticlePicture() {
		return articlePicture;
	}

	public void setArticlePicture(String articlePicture) {
		this.articlePicture = articlePicture;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleDes() {
		return articleDes;
	}

	public void setArticleDes(String articleDes) {
		this.articleDes = articleDes;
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

	public Long getAssoId() {
		return assoId;
	}

	public void setAssoId(Long assoId) {
		this.assoId = assoId;
	}

	public Date getAssoStartTime() {
		return assoStartTime;
	}

	public void setAssoStartTime(Date assoStartTime) {
		this.assoStartTime = assoStartTime;
	}

	public Date getAssoEndTime() {
		return assoEndTime;
	}

	public void setAssoEndTime(Date assoEndTime) {
		this.assoEndTime = assoEndTime;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
	
}
