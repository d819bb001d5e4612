/*
 * Serializable card holding a title and a list of LibArticle objects.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.library.LibArticle;
import java.util.List;
import java.io.Serializable;

public class UserArticleCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * The getter returns the stored list itself, or null when none was set.
     */
    private List<LibArticle> list;

    public List<LibArticle> getList() {
        return list;
    }
}
