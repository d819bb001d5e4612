/*
 * Response extending CommonRes with a list of Expert entries, null when none was assigned.
 */
package com.dw.btime.dto.community;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ExpertListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Expert> expertList;

    public List<Expert> getExpertList() {
        return expertList;
    }
}
