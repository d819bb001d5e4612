/*
 * A CommonRes subclass that returns a list of PregnantCareInfo entries, which its getter returns
 * by reference.
 */
package com.dw.btime.dto.pregnant;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class PregnantCareInfoListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<PregnantCareInfo> list;

    public List<PregnantCareInfo> getList() {
        return list;
    }
}
