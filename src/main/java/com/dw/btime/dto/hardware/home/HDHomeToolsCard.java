/*
 * Home card holding a typed list of HDHomeToolsItem entries, returned as is by its getter.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;
import java.io.Serializable;

public class HDHomeToolsCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<HDHomeToolsItem> toolsItems;

    public List<HDHomeToolsItem> getToolsItems() {
        return toolsItems;
    }
}
