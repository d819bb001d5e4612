/*
 * Response extending CommonRes that carries a list of MallOrderGroup. getGroups returns the stored
 * list itself, or null.
 */
package com.dw.btime.dto.mall;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class MallOrderGroupRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<MallOrderGroup> groups;

    public List<MallOrderGroup> getGroups() {
        return groups;
    }
}
