/*
 * Response carrying a list of PrenatalCareIndex entries beside the CommonRes fields; getList
 * returns the held list or null.
 */
package com.dw.btime.dto.pregnant;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class PrenatalCareIndexListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<PrenatalCareIndex> list;

    public List<PrenatalCareIndex> getList() {
        return list;
    }
}
