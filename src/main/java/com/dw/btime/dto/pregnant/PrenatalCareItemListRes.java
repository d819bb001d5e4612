/*
 * Response carrying a list of PrenatalCareItem entries beside the CommonRes fields; getList
 * returns the held list or null.
 */
package com.dw.btime.dto.pregnant;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class PrenatalCareItemListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<PrenatalCareItem> list;

    public List<PrenatalCareItem> getList() {
        return list;
    }
}
