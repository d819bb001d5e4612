/*
 * CommonRes response returning a list of Comment with listId, startId, startIndex and a count.
 * count is a separate Integer that nothing here derives from the list size, so the two need not
 * match.
 */
package com.dw.btime.dto.idea;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class CommentListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private List<Comment> list;

    public List<Comment> getList() {
        return list;
    }

    private Integer count;

    public Integer getCount() {
        return count;
    }
}
