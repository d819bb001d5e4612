/*
 * Response extending CommonRes with a list of ReactNativeBundleVersion entries, returned as the
 * stored reference.
 */
package com.dw.btime.dto.commons;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ReactNativeBundleVersionRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<ReactNativeBundleVersion> list;

    public List<ReactNativeBundleVersion> getList() {
        return list;
    }
}
