/*
 * Wraps a list of SearchContent together with a separate count in a CommonRes response.
 */
package com.bravero.webser.library.opt;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.library.api.SearchContent;

import java.util.List;

public class SearchContentOptListRes extends CommonRes {
    private List<SearchContent> searchContents;
    /**
     * count is set independently of searchContents, so it need not equal the list size, and either
     * value can be null.
     */
    private Integer count;

    public List<SearchContent> getSearchContents() {
        return searchContents;
    }

    public void setSearchContents(List<SearchContent> searchContents) {
        this.searchContents = searchContents;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
