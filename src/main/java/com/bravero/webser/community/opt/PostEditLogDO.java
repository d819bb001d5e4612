/*
 * Serializable record holding two Long ids, a name, three share-related strings, an Integer and a
 * creation Date. It is filled and read only through its accessors.
 */
package com.bravero.webser.community.opt;

import java.io.Serializable;
import java.util.Date;

/**
 * The share fields look like those of PostShareTag but are spelled qbb6url and shareUrl rather
 * than qbb6Url and itemShareUrl. Copying between the two classes by property name therefore leaves
 * those two values unset.
 */
public class PostEditLogDO implements Serializable {

    private Long pid;
    private Long uid;
    private String uname;
    /**
     * postfix, qbb6url, shareUrl and shareFrom are independent values and any of them may be null.
     */
    private String postfix;
    private String qbb6url;
    private String shareUrl;
    private Integer shareFrom;
    /**
     * The Date is kept as the very instance passed in and is returned as is, so changing it
     * outside alters this record too.
     */
    private Date createTime;

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getQbb6url() {
        return qbb6url;
    }

    public void setQbb6url(String qbb6url) {
        this.qbb6url = qbb6url;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Integer getShareFrom() {
        return shareFrom;
    }

    public void setShareFrom(Integer shareFrom) {
        this.shareFrom = shareFrom;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
