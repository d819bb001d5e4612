/*
 * Response that wraps a list of HomeWorkSubmitType entries on top of CommonRes. The list reference
 * is kept as given and returned without copying.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class HomeWorkSubmitTypeListRes extends CommonRes {
    private List<HomeWorkSubmitType> types;

    public List<HomeWorkSubmitType> getTypes() {
        return types;
    }

    public void setTypes(List<HomeWorkSubmitType> types) {
        this.types = types;
    }

}
