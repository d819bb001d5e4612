/*
 * Describes one prenatal care item by Integer id, name, status and url, each with a getter and a
 * setter; nothing is checked, so any field may be null.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class PrenatalCareItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Boxed, so unboxing a null status into an int throws a NullPointerException.
     */
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
