/*
 * Response that adds a list of HDBindInfo entries to CommonRes; the getter returns that list
 * itself, which may be null.
 */
package com.dw.btime.dto.hardware.bind;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class HDBindInfoDetailRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<HDBindInfo> list;

    public List<HDBindInfo> getList() {
        return list;
    }
}
