/*
 * Holds an untyped List of navigation entries, so callers cast each element when reading it.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;
import java.io.Serializable;

public class HDHomeNavigationCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private List navigationItems;

    public List getNavigationItems() {
        return navigationItems;
    }
}
