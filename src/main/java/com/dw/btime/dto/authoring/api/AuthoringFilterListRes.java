/*
 * Response that adds a readable list of AuthoringFilter entries to CommonRes; the list may be null
 * when unset.
 */
package com.dw.btime.dto.authoring.api;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class AuthoringFilterListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<AuthoringFilter> filters;

    public List<AuthoringFilter> getFilters() {
        return filters;
    }
}
