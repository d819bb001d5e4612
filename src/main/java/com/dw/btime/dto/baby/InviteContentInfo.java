/*
 * Serializable invitation content with two Integer kinds, inviteType and contentType, plus a
 * title, a description and a webpage URL string. All fields are read-only, and this class does not
 * validate the URL.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

public class InviteContentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer inviteType;

    public Integer getInviteType() {
        return inviteType;
    }

    private Integer contentType;

    public Integer getContentType() {
        return contentType;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    private String webpageUrl;

    public String getWebpageUrl() {
        return webpageUrl;
    }
}
