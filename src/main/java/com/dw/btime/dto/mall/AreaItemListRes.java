/*
 * Response with a list of AreaItem and a separate Integer count. The count is stored apart from
 * the list, so it need not equal list.size().
 */
package com.dw.btime.dto.mall;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class AreaItemListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<AreaItem> list;

    public List<AreaItem> getList() {
        return list;
    }

    private Integer count;

    public Integer getCount() {
        return count;
    }
}
