/*
 * Serializable area entry holding an Integer id, a title and an Integer supperId. Each field is
 * read-only here and null when absent.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class AreaItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Integer supperId;

    public Integer getSupperId() {
        return supperId;
    }
}
