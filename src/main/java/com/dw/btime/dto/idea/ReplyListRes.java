/*
 * CommonRes response carrying a list of Reply, which getList returns as the stored reference.
 */
package com.dw.btime.dto.idea;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ReplyListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Reply> list;

    public List<Reply> getList() {
        return list;
    }

}
