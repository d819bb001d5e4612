/*
 * Pairs a content string with an avatar string; both have getters only and stay null unless
 * deserialization fills them.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingAssociationCardMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
