/*
 * Response carrying a list of UserIdentityOpt choices together with the fields inherited from
 * CommonRes.
 */
package com.dw.btime.dto.community.opt;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class UserIdentityOptListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<UserIdentityOpt> list;

    public List<UserIdentityOpt> getList() {
        return list;
    }
}
