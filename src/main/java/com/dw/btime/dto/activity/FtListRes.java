/*
 * Response that adds a readable list of FirstTimeData records to what CommonRes carries.
 */
package com.dw.btime.dto.activity;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class FtListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<FirstTimeData> list;

    public List<FirstTimeData> getList() {
        return list;
    }
}
