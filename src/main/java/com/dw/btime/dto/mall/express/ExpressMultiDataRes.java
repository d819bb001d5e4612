/*
 * Response extending CommonRes that carries a list of PackageData plus topStr and bottomStr text.
 * All three are getter-only and null until filled.
 */
package com.dw.btime.dto.mall.express;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ExpressMultiDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<PackageData> list;

    public List<PackageData> getList() {
        return list;
    }

    private String topStr;

    public String getTopStr() {
        return topStr;
    }

    private String bottomStr;

    public String getBottomStr() {
        return bottomStr;
    }

}
