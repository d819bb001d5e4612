/*
 * Serializable input for one comment, holding a gid, an Integer rate and the data text. Only
 * setters are declared, so nothing in this class reads the values back.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallCommentAddComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long gid;

    public void setGid(Long gid) {
        this.gid = gid;
    }

    private Integer rate;

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
