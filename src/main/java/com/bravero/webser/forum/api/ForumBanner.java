/*
 * Serializable banner record exposing an id and a display order through getters only.
 */
package com.bravero.webser.forum.api;

import java.io.Serializable;

public class ForumBanner implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private Integer order;

    public Integer getOrder() {
        return order;
    }
}
