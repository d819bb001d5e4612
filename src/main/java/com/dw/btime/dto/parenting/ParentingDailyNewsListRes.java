/*
 * A CommonRes subclass that returns a list of ParentingDailyNewsItem entries along with listId,
 * startId, startIndex and a source value.
 */
package com.dw.btime.dto.parenting;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ParentingDailyNewsListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<ParentingDailyNewsItem> list;

    public List<ParentingDailyNewsItem> getList() {
        return list;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    /**
     * source is a boxed Integer with no values defined in this class; it is null when the response
     * leaves it out.
     */
    private Integer source;

    public Integer getSource() {
        return source;
    }
}
