/*
 * Serializable bean for a share tag: a title, an inner URL and Integer source and target codes,
 * with plain accessors.
 */
package com.bravero.webser.share.api;

import java.io.Serializable;

public class ShareTag implements Serializable {
    /**
     * These fields have package access, so classes in this package can read and write them without
     * going through the setters. The codes are Integer, so they read as null when unset.
     */
    String title;
    String innerUrl;
    Integer shareFrom;
    Integer shareTo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Integer getShareFrom() {
        return shareFrom;
    }

    public void setShareFrom(Integer shareFrom) {
        this.shareFrom = shareFrom;
    }

    public Integer getShareTo() {
        return shareTo;
    }

    public void setShareTo(Integer shareTo) {
        this.shareTo = shareTo;
    }
}
