/*
 * Serializable wrapper around one groupid, read through its single getter.
 */
package com.bravero.webser.forum.api;

import java.io.Serializable;

public class ForumGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long groupid;

    public Long getGroupid() {
        return groupid;
    }
}
