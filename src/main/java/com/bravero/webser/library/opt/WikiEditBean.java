/*
 * Carries the values of a wiki entry edit as a mutable, serializable bean with the same shape as
 * the recipe edit bean, one private field per value behind a plain getter and setter. Nothing is
 * validated, trimmed or converted, and the wrapper-typed fields start as null.
 */
package com.bravero.webser.library.opt;

import java.io.Serializable;

public class WikiEditBean implements Serializable {

    /**
     * wikiId is only ever set through setWikiId, so it stays null unless a caller supplies it.
     */
    private Integer wikiId;
    private String wikiTitle;
    private String wikiDes;
    private String wikiSecret;
    private String wikiPicture;
    private String wikiUrl;
    private String editorValue;
    /**
     * publishTime stays a String, and no date parsing or format check happens here.
     */
    private String publishTime;
    /**
     * The month bounds are stored separately; a start greater than the end, or either bound
     * missing, is accepted without complaint.
     */
    private Integer startMonth;
    private Integer endMonth;
    private Integer status;
    /**
     * These html* strings are kept exactly as passed in, with no escaping or length check applied
     * by this class.
     */
    private String htmlHeader;
    private String htmlTitle;
    private String htmlKeywords;
    private String htmlDescription;

    public Integer getWikiId() {
        return wikiId;
    }

    public void setWikiId(Integer wikiId) {
        this.wikiId = wikiId;
    }

    public String getWikiSecret() {
        return wikiSecret;
    }

    public void setWikiSecret(String wikiSecret) {
        this.wikiSecret = wikiSecret;
    }

    public String getWikiPicture() {
        return wikiPicture;
    }

    public void setWikiPicture(String wikiPicture) {
        this.wikiPicture = wikiPicture;
    }

    public String getWikiUrl() {
        return wikiUrl;
    }

    public void setWikiUrl(String wikiUrl) {
        this.wikiUrl = wikiUrl;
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

    public String getWikiTitle() {
        return wikiTitle;
    }

    public void setWikiTitle(String wikiTitle) {
        this.wikiTitle = wikiTitle;
    }

    public String getWikiDes() {
        return wikiDes;
    }

    public void setWikiDes(String wikiDes) {
        this.wikiDes = wikiDes;
    }

    public String getEditorValue() {
        return editorValue;
    }

    /**
     * The editor content is stored as received, and any sanitizing of it belongs to the code that
     * fills or reads this bean.
     */
    public void setEditorValue(String editorValue) {
        this.editorValue = editorValue;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * status accepts any Integer or null, since no range is enforced here.
     */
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
}
