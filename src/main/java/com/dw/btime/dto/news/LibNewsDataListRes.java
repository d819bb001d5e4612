/*
 * Response that adds a list of NewsData to CommonRes. The list is returned as stored, without
 * copying.
 */
package com.dw.btime.dto.news;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LibNewsDataListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<NewsData> list;

    public List<NewsData> getList() {
        return list;
    }
}
