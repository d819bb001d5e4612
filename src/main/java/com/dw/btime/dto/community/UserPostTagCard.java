/*
 * Serializable card holding a title and a list of PostTagDetailSimple summaries.
 */
package com.dw.btime.dto.community;

import java.util.List;
import java.io.Serializable;

public class UserPostTagCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * The getter returns the stored list itself, or null.
     */
    private List<PostTagDetailSimple> list;

    public List<PostTagDetailSimple> getList() {
        return list;
    }
}
