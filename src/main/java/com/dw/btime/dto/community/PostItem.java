/*
 * Serializable pairing of one User with one Post; both fields have getters only and either may be
 * null.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;

    public User getUser() {
        return user;
    }

    private Post post;

    public Post getPost() {
        return post;
    }
}
