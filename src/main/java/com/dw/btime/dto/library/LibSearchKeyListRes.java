/*
 * Extends CommonRes with a defaultKey string, a single libSearchKey and a list of LibSearchKey
 * entries, all readable through getters only.
 */
package com.dw.btime.dto.library;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LibSearchKeyListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private String defaultKey;

    public String getDefaultKey() {
        return defaultKey;
    }

    private LibSearchKey libSearchKey;

    public LibSearchKey getLibSearchKey() {
        return libSearchKey;
    }

    private List<LibSearchKey> list;

    /**
     * A null list and an empty list are distinct states here, so callers check for null before
     * iterating.
     */
    public List<LibSearchKey> getList() {
        return list;
    }
}
