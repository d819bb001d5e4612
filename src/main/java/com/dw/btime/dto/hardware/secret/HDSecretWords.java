/*
 * Serializable record of an id and content text, exposed only through getters. Each getter returns
 * null when its field has not been assigned.
 */
package com.dw.btime.dto.hardware.secret;

import java.io.Serializable;

public class HDSecretWords implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private String content;

    public String getContent() {
        return content;
    }
}
