/*
 * Read-only expert entry with a Long id, a name, an Integer tag and an Integer status; each field
 * may be null.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class Expert implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    private Integer tag;

    public Integer getTag() {
        return tag;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
