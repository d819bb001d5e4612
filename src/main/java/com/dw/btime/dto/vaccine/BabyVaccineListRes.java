/*
 * Response carrying a list of BabyVaccineItem entries beside the CommonRes fields; getList returns
 * the held list or null.
 */
package com.dw.btime.dto.vaccine;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class BabyVaccineListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<BabyVaccineItem> list;

    public List<BabyVaccineItem> getList() {
        return list;
    }
}
