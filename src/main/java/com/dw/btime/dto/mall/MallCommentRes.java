/*
 * Response body that extends CommonRes with a single MallComment under the name data, null until
 * setData is called.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.MallComment;
import com.bravero.webser.commons.api.CommonRes;

public class MallCommentRes extends CommonRes {
    private MallComment data;

    public MallComment getData() {
        return data;
    }

    public void setData(MallComment data) {
        this.data = data;
    }
}
