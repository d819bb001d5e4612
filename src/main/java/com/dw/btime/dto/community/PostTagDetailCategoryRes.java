/*
 * Response holding one PostTag together with a list of PostTagCategory entries, beside the fields
 * inherited from CommonRes.
 */
package com.dw.btime.dto.community;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class PostTagDetailCategoryRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    /**
     * May be null when no categories were set.
     */
    private List<PostTagCategory> list;

    public List<PostTagCategory> getList() {
        return list;
    }

    private PostTag postTag;

    public PostTag getPostTag() {
        return postTag;
    }
}
