/*
 * Serializable group of Comment entries with a title and a startId. Question uses it for both
 * hotCommentList and commentList.
 */
package com.dw.btime.dto.idea;

import java.util.List;
import java.io.Serializable;

public class CommentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Comment> list;

    public List<Comment> getList() {
        return list;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }
}
