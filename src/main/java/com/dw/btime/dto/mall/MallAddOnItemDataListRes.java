/*
 * Response carrying a list of MallItemData together with startIndex, startId and listId beside
 * CommonRes. All four are read-only here and null when absent.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.MallItemData;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class MallAddOnItemDataListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private List<MallItemData> itemDatas;

    public List<MallItemData> getItemDatas() {
        return itemDatas;
    }
}
