/*
 * CommonRes response returning a list of Question with startIndex, startId and listId. It has the
 * same three position fields as IdeaItemListRes but also carries the Question list itself.
 */
package com.dw.btime.dto.idea;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class UserIdeaItemListRes extends CommonRes {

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

    private List<Question> list;

    public List<Question> getList() {
        return list;
    }
}
