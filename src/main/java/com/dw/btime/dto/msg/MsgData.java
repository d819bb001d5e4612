/*
 * Serializable message body holding a file, content, title, detail and url, creation and display
 * dates, and a list of MsgAttach attachments. Only file, local and content have setters; every
 * other field is read-only.
 */
package com.dw.btime.dto.msg;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class MsgData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * local can be set, but this class provides no getter for it, so it cannot be read back
     * through MsgData's own accessors.
     */
    private Integer local;

    public void setLocal(Integer local) {
        this.local = local;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private Date createDate;

    public Date getCreateDate() {
        return createDate;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Date displayDate;

    public Date getDisplayDate() {
        return displayDate;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String detail;

    public String getDetail() {
        return detail;
    }

    /**
     * The list is returned without copying and is null when no attachments were provided, so check
     * for null before iterating.
     */
    private List<MsgAttach> attachList;

    public List<MsgAttach> getAttachList() {
        return attachList;
    }
}
