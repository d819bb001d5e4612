/*
 * Serializable titled group of Post entries. The list has no default value, so it is null unless
 * filled.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.Post;
import java.util.List;
import java.io.Serializable;

public class FreshPosts implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Post> postList;

    public List<Post> getPostList() {
        return postList;
    }

    private String title;

    public String getTitle() {
        return title;
    }
}
