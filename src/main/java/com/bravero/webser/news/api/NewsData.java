/*
 * Extends LibArticle with a message description, an attachment list and an attachment URL, and can
 * build an instance from an existing article.
 */
package com.bravero.webser.news.api;

import com.dw.btime.dto.news.NewsAttach;
import com.dw.btime.dto.library.LibArticle;

import java.util.List;

public class NewsData extends LibArticle {
	private String msgDes;
	private List<NewsAttach> attachs;
	private String attachUrl;

	public NewsData() {
		super();
	}
	
	public void setAttachUrl(String attachUrl) {
		this.attachUrl = attachUrl;
	}

	public String getAttachUrl() {
		return attachUrl;
	}

	public void setAttachs(List<NewsAttach> attachs) {
		this.attachs = attachs;
	}

	public List<NewsAttach> getAttachs() {
		return attachs;
	}

	public String getMsgDes() {
		return msgDes;
	}
	public void setMsgDes(String msgDes) {
		this.msgDes = msgDes;
	}
	
	/**
	 * Copies twenty article fields one by one, through their getters and setters, into a fresh
	 * NewsData. The three extra fields stay null, and any LibArticle field not listed here is left
	 * at the default of a new NewsData. A null article throws NullPointerException at the first
	 * getter call.
	 */
	public static NewsData makeNewsData(LibArticle article) {
		NewsData newsData = new NewsData();
		newsData.setCategories(article.getCategories());
		newsData.setCommentNum(article.getCommentNum());
		newsData.setDes(article.getDes());
		newsData.setEndMonth(article.getEndMonth());
		newsData.setId(article.getId());
		newsData.setKey(article.getKey());
		newsData.setLiked(article.getLiked());
		newsData.setLikeNum(article.getLikeNum());
		newsData.setPicture(article.getPicture());
		newsData.setPublishTime(article.getPublishTime());
		newsData.setSecret(article.getSecret());
		newsData.setShowTag(article.getShowTag());
		newsData.setStartMonth(article.getStartMonth());
		newsData.setStatus(article.getStatus());
		newsData.setTitle(article.getTitle());
		newsData.setType(article.getType());
		newsData.setUrl(article.getUrl());
		newsData.setVisitNum(article.getVisitNum());
		newsData.setShareUrl(article.getShareUrl());
		newsData.setInnerUrl(article.getInnerUrl());
		return newsData;
	}
}
