/*
 * Serializable holder of invitation text, a qbb6Url string and the sending user's id, all settable
 * and nullable.
 */
package com.bravero.webser.baby.api;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BabyInvitationData implements Serializable {

    /**
     * The fields have package-private access, so code in the same package can read or write them
     * without the accessors.
     */
    String content;
    String qbb6Url;
    Long uidFrom;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public Long getUidFrom() {
        return uidFrom;
    }

    public void setUidFrom(Long uidFrom) {
        this.uidFrom = uidFrom;
    }
}
