/*
 * Generic CommonRes response carrying one list of T; T is erased at runtime, so anything
 * rebuilding this from serialized text must supply the element type itself.
 */
package com.dw.btime.dto.commons;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ListRes<T> extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
