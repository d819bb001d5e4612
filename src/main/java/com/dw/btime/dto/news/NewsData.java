/*
 * Extends the library article type with an attachment URL, a list of attachments and a message
 * description. A static factory copies an existing article into a new instance so that it can
 * carry these extra fields.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.library.LibArticle;

import java.util.List;

public class NewsData extends LibArticle {
    private String attachUrl;
    private List<NewsAttach> attachs;
    private String msgDes;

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
     * Builds a new instance by passing each listed article property through its matching setter.
     * attachUrl, attachs and msgDes are left null, so callers set them after this returns. A null
     * article throws NullPointerException at the first getter call. List and object properties
     * such as categories are handed over as the article's getters return them, so the copy and the
     * source may share those objects.
     */
    public static NewsData makeNewsData(LibArticle article){
        NewsData data = new NewsData();
        data.setCategories(article.getCategories());
        data.setCommentNum(article.getCommentNum());
        data.setDes(article.getDes());
        data.setEndMonth(article.getEndMonth());
        data.setId(article.getId());
        data.setKey(article.getKey());
        data.setLiked(article.getLiked());
        data.setLikeNum(article.getLikeNum());
        data.setPicture(article.getPicture());
        data.setPublishTime(article.getPublishTime());
        data.setSecret(article.getSecret());
        data.setShowTag(article.getShowTag());
        data.setStartMonth(article.getStartMonth());
        data.setStatus(article.getStatus());
        data.setTitle(article.getTitle());
        data.setType(article.getType());
        data.setUrl(article.getUrl());
        data.setVisitNum(article.getVisitNum());
        data.setShareUrl(article.getShareUrl());
        data.setInnerUrl(article.getInnerUrl());
        return data;
    }
}
