/*
 * Serializable pairing of a community User with a free-text introduction string, both exposed
 * through getters only.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostTagRecommendUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;

    public User getUser() {
        return user;
    }

    private String introduction;

    public String getIntroduction() {
        return introduction;
    }
}
