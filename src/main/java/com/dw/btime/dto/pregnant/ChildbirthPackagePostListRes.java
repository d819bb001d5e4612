/*
 * A CommonRes subclass that returns a list of Post entries with a Long startId, a Long listId and
 * an Integer startIndex; each has a getter only and is null when absent.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.community.Post;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ChildbirthPackagePostListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private List<Post> posts;

    public List<Post> getPosts() {
        return posts;
    }
}
