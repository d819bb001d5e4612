package com.bravero.webser.forum.opt;

import java.io.Serializable;

/**
 * Per-user forum figures: topic, reply and favor counts, plus uid, groups and certInfo. Every
 * field is boxed or a String, so each one may be null, and the object serializes with no extra
 * work.
 */
public class ForumUserStatis  implements Serializable {
    /**
     * The counts start as null, not 0, until they are set, so unboxing an unset count throws.
     */
    private Integer  topic;
    private Integer  reply;
    private Integer  favor;
    private Long  uid;
    private String  groups;
    private String  certInfo;

    /**
     * Return the topic count
     */
    public final Integer getTopic() {
        return this.topic;
    }

    /**
     * Set the topic count
     */
    public final void setTopic(Integer topic) {
        this.topic = topic;
    }


    /**
     * Return the reply count
     */
    public final Integer getReply() {
        return this.reply;
    }

    /**
     * Set the reply count
     */
    public final void setReply(Integer reply) {
        this.reply = reply;
    }


    /**
     * Return the favor count
     */
    public final Integer getFavor() {
        return this.favor;
    }

    /**
     * Set the favor count
     */
    public final void setFavor(Integer favor) {
        this.favor = favor;
    }

    /**
     * Return the user id
     */
    public final Long getUid() {
        return this.uid;
    }

    /**
     * Set the user id
     */
    public final void setUid(Long uid) {
        this.uid = uid;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getGroups() {
        return groups;
    }


    public void setCertInfo(String certInfo) {
        this.certInfo = certInfo;
    }

    public String getCertInfo() {
        return certInfo;
    }
}
