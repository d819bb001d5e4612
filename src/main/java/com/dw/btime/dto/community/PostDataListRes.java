/*
 * Response wrapper that adds a list of PostData to the fields inherited from CommonRes; the getter
 * returns the stored list itself, or null.
 */
package com.dw.btime.dto.community;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class PostDataListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<PostData> list;

    public List<PostData> getList() {
        return list;
    }
}
