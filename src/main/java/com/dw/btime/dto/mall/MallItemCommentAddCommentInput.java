package com.dw.btime.dto.mall;

import java.util.List;
import java.io.Serializable;

/**
 * Serializable input holding a list of MallCommentAddComment. The setter keeps the given list
 * itself, not a copy.
 */
public class MallItemCommentAddCommentInput implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MallCommentAddComment> list;

    public void setList(List<MallCommentAddComment> list) {
        this.list = list;
    }
}
