/*
 * CommonRes response listing IMMessageCollection entries with a Date updateTime. Each entry stores
 * its own updateTime as a Long instead.
 */
package com.dw.btime.dto.im;

import java.util.Date;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class IMMessageCollectionListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<IMMessageCollection> list;

    public List<IMMessageCollection> getList() {
        return list;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }
}
