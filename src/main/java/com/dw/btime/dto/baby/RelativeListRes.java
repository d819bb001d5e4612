/*
 * Response that adds a list of Relative entries to CommonRes, typed as ArrayList rather than List,
 * so callers receive that concrete class.
 */
package com.dw.btime.dto.baby;

import com.bravero.webser.baby.api.Relative;
import java.util.ArrayList;
import com.bravero.webser.commons.api.CommonRes;

public class RelativeListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private ArrayList<Relative> list;

    public ArrayList<Relative> getList() {
        return list;
    }
}
