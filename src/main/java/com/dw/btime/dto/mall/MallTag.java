/*
 * Mutable bean for a mall tag: an Integer tagid, a name, type and status codes, a url and a
 * description. Each field has a plain getter and setter and is null until set.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallTag implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike most ids in this package, which are Long, tagid is an Integer.
     */
    private Integer tagid;

    public Integer getTagid() {
        return tagid;
    }

    public void setTagid(Integer tagid) {
        this.tagid = tagid;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
