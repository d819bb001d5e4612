/*
 * A CommonRes subclass that returns a list of MItemData entries with startId, startIndex and
 * listId, all three declared as Integer.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.cell.MItemData;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ParentingPregPostItemDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<MItemData> itemDataList;

    public List<MItemData> getItemDataList() {
        return itemDataList;
    }

    /**
     * startId and listId hold Integer values, so they are limited to the range up to 2147483647.
     */
    private Integer startId;

    public Integer getStartId() {
        return startId;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private Integer listId;

    public Integer getListId() {
        return listId;
    }
}
