/*
 * CommonRes response listing IMContactCommunity entries with an overall Date updateTime. This
 * value is separate from each entry's own updateTime and is not computed from them here.
 */
package com.dw.btime.dto.im;

import java.util.Date;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class IMContactCommunityListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<IMContactCommunity> list;

    public List<IMContactCommunity> getList() {
        return list;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }
}
