/*
 * A CommonRes subclass wrapping one ChildbirthPackage, read through a getter and null when absent.
 */
package com.dw.btime.dto.pregnant;

import com.bravero.webser.commons.api.CommonRes;

public class ChildbirthPackageRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private ChildbirthPackage childbirthPackage;

    public ChildbirthPackage getChildbirthPackage() {
        return childbirthPackage;
    }
}
