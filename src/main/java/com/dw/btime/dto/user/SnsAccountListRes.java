/*
 * Response carrying a list of SnsAccount entries beside the CommonRes fields; getList returns the
 * held list or null.
 */
package com.dw.btime.dto.user;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class SnsAccountListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<SnsAccount> list;

    public List<SnsAccount> getList() {
        return list;
    }
}
