/*
 * Response extending CommonRes with a list of SelfButtonGroupDTO groups, each holding its own
 * button list.
 */
package com.dw.btime.dto.commons;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class SelfButtonGroupRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<SelfButtonGroupDTO> groupDTOS;

    public List<SelfButtonGroupDTO> getGroupDTOS() {
        return groupDTOS;
    }
}
