/*
 * Serializable data holder for one comment record: its text and type, the ids of its author and of
 * the activity it belongs to, and the reply target with its name. Each property is a private boxed
 * or reference field paired with accessors, so any of them can be null until set.
 */
package com.dw.btime.dto.activity;

import java.util.Date;
import java.io.Serializable;

public class Comment implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized earlier fail to
     * deserialize into this class.
     */
    private static final long serialVersionUID = 1L;

    private String replyto;

    public String getReplyto() {
        return replyto;
    }

    public void setReplyto(String replyto) {
        this.replyto = replyto;
    }

    private String replytoName;

    public String getReplytoName() {
        return replytoName;
    }

    public void setReplytoName(String replytoName) {
        this.replytoName = replytoName;
    }

    private String ownerName;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    private Long actid;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    private Long owner;

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    /**
     * Only a getter exists for this field, so nothing in this class assigns it.
     */
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
