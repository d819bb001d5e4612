/*
 * Response that adds a list of PostWithEditLog entries and an Integer size to CommonRes.
 */
package com.bravero.webser.community.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class PostWithEditLogListRes extends CommonRes {

    private List<PostWithEditLog> postWithEditLogs;
    /**
     * size is set separately and is not derived from postWithEditLogs, so the two can disagree.
     * For example, a list of three entries with size never set reports null.
     */
    private Integer size;

    public List<PostWithEditLog> getPostWithEditLogs() {
        return postWithEditLogs;
    }

    public void setPostWithEditLogs(List<PostWithEditLog> postWithEditLogs) {
        this.postWithEditLogs = postWithEditLogs;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
