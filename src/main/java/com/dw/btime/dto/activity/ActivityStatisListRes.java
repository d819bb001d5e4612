/*
 * A CommonRes response that carries a list of ActivityStatis entries. list stays null unless it is
 * filled when the object is built.
 */
package com.dw.btime.dto.activity;

import com.bravero.webser.commons.api.CommonRes;
import java.util.List;

public class ActivityStatisListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<ActivityStatis> list;

    public List<ActivityStatis> getList() {
        return list;
    }
}
