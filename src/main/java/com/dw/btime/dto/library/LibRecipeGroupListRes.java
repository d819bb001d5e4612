/*
 * Response extending CommonRes that carries a list of LibRecipeGroup entries, returned as stored.
 */
package com.dw.btime.dto.library;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LibRecipeGroupListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<LibRecipeGroup> list;

    public List<LibRecipeGroup> getList() {
        return list;
    }
}
