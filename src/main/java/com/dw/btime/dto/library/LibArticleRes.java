/*
 * Response extending CommonRes that wraps a single LibArticle, returned by getData and null when
 * unset.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.commons.api.CommonRes;

public class LibArticleRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private LibArticle data;

    public LibArticle getData() {
        return data;
    }
}
