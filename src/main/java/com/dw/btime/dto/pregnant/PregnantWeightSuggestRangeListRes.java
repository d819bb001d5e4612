/*
 * Wraps a list of PregnantWeightSuggestRange in a CommonRes response; getRanges returns the held
 * list itself, or null.
 */
package com.dw.btime.dto.pregnant;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class PregnantWeightSuggestRangeListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<PregnantWeightSuggestRange> ranges;

    public List<PregnantWeightSuggestRange> getRanges() {
        return ranges;
    }
}
