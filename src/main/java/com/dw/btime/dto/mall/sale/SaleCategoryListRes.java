/*
 * Response carrying a category list together with settings for a search entry: a URL, a title, a
 * default search key and a flag for whether search is offered. All fields except searchSupport
 * start as null.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleCategoryListRes extends CommonRes {

    private List<SaleCategory> categories;

    private String url;

    /**
     * Starts as true, so a response reports search as supported unless setSearchSupport changes
     * it. Passing null clears the flag, and a caller that unboxes it would then throw
     * NullPointerException.
     */
    private Boolean searchSupport = true;

    private String defaultSearchKey;

    private String title;

    /**
     * Returns the stored list reference, so changes made through it alter this response.
     */
    public List<SaleCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<SaleCategory> categories) {
        this.categories = categories;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getSearchSupport() {
        return searchSupport;
    }

    public void setSearchSupport(Boolean searchSupport) {
        this.searchSupport = searchSupport;
    }

    public String getDefaultSearchKey() {
        return defaultSearchKey;
    }

    public void setDefaultSearchKey(String defaultSearchKey) {
        this.defaultSearchKey = defaultSearchKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
