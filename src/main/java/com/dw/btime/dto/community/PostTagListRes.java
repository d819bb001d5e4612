/*
 * Response holding a list of PostTag along with startId, startIndex and listId values.
 */
package com.dw.btime.dto.community;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class PostTagListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    /**
     * startId and listId are Long while startIndex is Integer; all three are boxed, so any may be
     * null.
     */
    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private List<PostTag> list;

    public List<PostTag> getList() {
        return list;
    }
}
