/*
 * Response that adds a BabyData, a Relative and a BindRelativeResult to CommonRes, where the
 * BindRelativeResult holds an Integer status and a des text. All three are read-only here and may
 * be null.
 */
package com.dw.btime.dto.baby;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.commons.api.CommonRes;

public class BindRelativeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private BabyData babyData;

    public BabyData getBabyData() {
        return babyData;
    }

    private Relative relative;

    public Relative getRelative() {
        return relative;
    }

    private BindRelativeResult bindRelativeResult;

    public BindRelativeResult getBindRelativeResult() {
        return bindRelativeResult;
    }
}
