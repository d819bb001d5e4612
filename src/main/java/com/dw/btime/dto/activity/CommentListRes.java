/*
 * Response that adds a readable list of Comment records to the fields of CommonRes.
 */
package com.dw.btime.dto.activity;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class CommentListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Comment> list;

    public List<Comment> getList() {
        return list;
    }
}
