/*
 * Serializable read-only topic record: tid, title, postNum, ownerPost text, owner uid, receiveMsg
 * and groupid. It declares no setters.
 */
package com.bravero.webser.forum.api;

import java.io.Serializable;

public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tid;

    public Long getTid() {
        return tid;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * Boxed Integer, so a missing count reads as null; unboxing it without a check throws.
     */
    private Integer postNum;

    public Integer getPostNum() {
        return postNum;
    }

    private String ownerPost;

    public String getOwnerPost() {
        return ownerPost;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private String receiveMsg;

    public String getReceiveMsg() {
        return receiveMsg;
    }

    private Long groupid;

    public Long getGroupid() {
        return groupid;
    }
}
