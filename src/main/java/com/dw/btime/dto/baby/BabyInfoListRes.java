/*
 * Response that adds an Integer type and a readable list of BabyInfo entries to CommonRes; both
 * may be null when unset.
 */
package com.dw.btime.dto.baby;

import com.bravero.webser.baby.api.BabyInfo;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class BabyInfoListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private List<BabyInfo> list;

    public List<BabyInfo> getList() {
        return list;
    }
}
